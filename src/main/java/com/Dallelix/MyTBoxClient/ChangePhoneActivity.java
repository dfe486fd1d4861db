/*
 * Form for replacing the handset directly. The user enters an IMEI, a phone number and a
 * verification code, and the next button is enabled once the code reaches four characters. Next
 * opens a non-cancelable confirm dialog whose OK handler calls TboxChangeCellphone with the
 * login's vIn, num and name plus the typed values. Each outcome is reported through showDialog2
 * and the form stays open: success, a server error with res.err, or an IOException with NETERROR.
 * Only the negative button or cancel finishes it.
 */
package com.Dallelix.MyTBoxClient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.Dallelix.MyTBox.iTBoxUtilClient;

import java.io.IOException;
import java.util.ArrayList;

public class ChangePhoneActivity extends BaseFormActivity{
	private Button btAlarmOil;
    private ViewPager mPager = null;
	private View view1,view2,view3; 	
	//Views in the viewPages
	private EditText edt_imei=null;
		private EditText edt_phone=null;
		private EditText edt_aprcode=null;
		private Button bt_getaprcode=null;
		private Button bt_updateinfo=null;
		
		private Button bt_next=null;
		//核对成功后的按钮
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainbody);
        InitViewPager();
        InitMainFormBtns();
        ShowHomePageBtn();
    }
    
    
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.mViewPager);
		listViews = new ArrayList<View>();
		view1 = getLayoutInflater().inflate(R.layout.changephone, null);
		listViews.add(view1);
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);	
		
		//信息编辑部分
		edt_imei=(EditText) view1.findViewById(R.id.edt_imei);
		edt_phone=(EditText) view1.findViewById(R.id.edt_phone);
		edt_aprcode=(EditText) view1.findViewById(R.id.edt_aprcode);
		// The watcher reads bt_next, which is assigned further down in this method. This works
		// because the callback runs only when the text changes, after initialisation has finished.
		edt_aprcode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The check only ever enables the button. Typing "123" leaves it as it was, "1234"
				// enables it, and deleting back to "12" does not disable it again.
				if(edt_aprcode.getText().length()>=4)
				{
					bt_next.setEnabled(true);//验证码输入足额，点击动作开放
				}
			}
		});
		
		bt_getaprcode=(Button) view1.findViewById(R.id.bt_getaprcode);
		bt_getaprcode.setOnClickListener(getapcodelistener);
			
		bt_next=(Button) view1.findViewById(R.id.bt_next);
		bt_next.setOnClickListener(nextlistener);
		
		Button bt_cancel=(Button) view1.findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(cancellistener);
		
	}
	
					
	private Button.OnClickListener getapcodelistener=new Button.OnClickListener(){
    	public void onClick(View v)
    	{
    	}
    };//获取验证码
    



    private Button.OnClickListener nextlistener=new Button.OnClickListener(){
    	public void onClick(View v)
    	{
    		showDialog("确认要更换手机?");
    	}
    };//点击确认

    private Button.OnClickListener cancellistener=new Button.OnClickListener(){
    	public void onClick(View v)
    	{
    		finish();
    	}
    };//取消
    
    
    private void showDialog(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("确认", 
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
			iTBoxUtilClient.GetResultInfo res=VeichleFormActivity.iTBoxClient.new GetResultInfo();
			
			try {
				// vIn, num and name come from the login info. The three typed fields are read when
				// OK is pressed, and getNowDateTime stamps the request at that moment.
				int result = VeichleFormActivity.iTBoxClient.TboxChangeCellphone(LoginActivity.loginfo.vIn, LoginActivity.loginfo.num, LoginActivity.loginfo.name, "", edt_phone.getText().toString(), edt_imei.getText().toString(), edt_aprcode.getText().toString(), iTBoxUtilClient.getNowDateTime(), res);
				if(result==0)
				{
					// Success only shows a message. Unlike ChangePhone2Activity, this does not
					// close the form or clear the saved login.
					showDialog2("更换手机成功，请用新的机器或者新的号码登陆！");
				}
				
				else
				{
					showDialog2("更换手机失败:" +res.err);
				}
				
			} catch (IOException e) {
				e.printStackTrace();
				showDialog2("更换手机失败:" +iTBoxUtilClient.NETERROR);
			}
				
				
			}
		}).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Declining finishes the whole form, not just the dialog.
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
    
    
    
    /**
     * Plain message box with a single OK that only dismisses it. Because of setCancelable(false),
     * pressing back or tapping outside will not close it.
     */
    private void showDialog2(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("确认", 
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
    
}
