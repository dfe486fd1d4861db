/*
 * Final step of a phone-number change. It receives cp, name and id as extras from
 * ChangePhone2Activity, asks for the SMS verification code, and sends all of them with
 * TboxChangePhoneConfirm. An empty code field is rejected with a message before any confirm
 * dialog; otherwise a non-cancelable confirm dialog makes the call on OK. A zero result shows a
 * toast, calls retryLogin on the shared client and finishes. A non-zero result shows res.err and
 * an IOException shows NETERROR; both leave the screen open for another try.
 */
package com.Dallelix.MyTBoxClient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Dallelix.MyTBox.iTBoxUtilClient;

import java.io.IOException;
import java.util.ArrayList;

public class ChangePhone4Activity extends BaseFormActivity{
	private Button btAlarmOil;
    private ViewPager mPager = null;
	private View view1,view2,view3; 	
	//Views in the viewPages
	private EditText edt_name=null;
	private EditText edt_id=null;
	private EditText edt_aprcode=null;
	private TextView tv_ok=null;
	private TextView tv_desc=null;
	
	private Button bt_getaprcode=null;
	private Button bt_updateinfo=null;
	private Button bt_next=null;
	private String mand="";
	
	private String cp="";//仅限与确认时使用
	private String myid="";//仅限与确认时使用
	private String name="";//仅限与确认时使用
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainbody);
        InitViewPager();
        InitMainFormBtns();
        ShowHomePageBtn();
        
        Bundle bundle = this.getIntent().getExtras();
        // The keys "cp", "name" and "id" must match the ones ChangePhone2Activity puts. The values
        // are kept in fields because the confirm handler runs later, after this method has
        // returned.
        cp=bundle.getString("cp");
        name=bundle.getString("name");
        myid=bundle.getString("id");
    }
    
    
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.mViewPager);
		listViews = new ArrayList<View>();
		view1 = getLayoutInflater().inflate(R.layout.changephone4, null);
		listViews.add(view1);
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);	
		
		//信息编辑部分
		edt_aprcode=(EditText) view1.findViewById(R.id.edt_smscode);
		
		Button bt_ok=(Button) view1.findViewById(R.id.bt_ok);
		// bt_ok drives the whole flow here through nextlistener: first the empty-code check, then
		// the confirm dialog.
		bt_ok.setOnClickListener(nextlistener);
		
					
	}
   
			
	private Button.OnClickListener getapcodelistener=new Button.OnClickListener(){
    	public void onClick(View v)
    	{
    	}
    };//获取验证码

    private Button.OnClickListener nextlistener=new Button.OnClickListener(){
    	public void onClick(View v)
    	{
    		// Only an exactly empty string is rejected; a code of two spaces, for example, passes
    		// this check and is sent as typed.
    		if(edt_aprcode.getText().toString().equals(""))
    		{
    		showDialog2("请输入短信验证码!");}    		
    		else
    		{
    		showDialog("确认要更换手机号码?");
    		}
    	}
    };//点击确认

    private Button.OnClickListener cancellistener=new Button.OnClickListener(){
    	public void onClick(View v)
    	{
    		MyActivityManager.getInstance().exit3();
    	}
    };//取消
    
    
    private void showDialog(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("确认", 
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
			iTBoxUtilClient.GetResultInfo res=VeichleFormActivity.iTBoxClient.new GetResultInfo();
	    	try {
				int result;
				// Phone, name and id come from the stored extras, not from editable fields. They
				// are therefore the values TboxChangePhone already accepted on the previous
				// screen, since that screen opens this one only on a zero result.
				result = VeichleFormActivity.iTBoxClient.TboxChangePhoneConfirm(cp, LoginActivity.loginfo.vIn,  name, myid, iTBoxUtilClient.getImei(), edt_aprcode.getText().toString(), iTBoxUtilClient.getNowDateTime(), res);
				if(result==0){
					Toast.makeText(getApplicationContext(), "更换手机号码成功，请重新登陆!", Toast.LENGTH_LONG).show();
					// After success the client logs in again and this screen closes. The user is
					// told to log in again by a toast, which outlives the screen.
					VeichleFormActivity.iTBoxClient.retryLogin();
					finish();					
				}
				else
				{
					showDialog2(res.err);
				}
				
			} catch (IOException e) {
				e.printStackTrace();
				showDialog2(iTBoxUtilClient.NETERROR);
			}
			}
		}).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Declining closes this screen and abandons the confirmation.
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
    
    
    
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
