/*
 * Collects the owner's name and ID and lets the user choose, with the radio0 button, between
 * replacing the handset and changing the phone number; in the first case the phone field is
 * hidden. The next button opens a non-cancelable confirm dialog. Its OK handler sends
 * TboxChangePhone through the shared VeichleFormActivity.iTBoxClient, with type "0" and the
 * logged-in cp, or with type "1" and the typed number. On a zero result it opens
 * ChangePhone3Activity (type "0") or ChangePhone4Activity with cp, id and name extras (type "1"),
 * then wipes the saved login; any other result or an IOException shows a message dialog and leaves
 * the form in place.
 */
package com.Dallelix.MyTBoxClient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.Dallelix.MyTBox.iTBoxUtilClient;

import java.io.IOException;
import java.util.ArrayList;

public class ChangePhone2Activity extends BaseFormActivity{
	private Button btAlarmOil;
    private ViewPager mPager = null;
	private View view1,view2,view3; 	
	//Views in the viewPages
	private EditText edt_name=null;
	private EditText edt_id=null;
	private EditText edt_phone=null;
	private EditText edt_aprcode=null;
	private Button bt_getaprcode=null;
	private Button bt_updateinfo=null;
	private RadioButton radbt=null;
	/**
	 * Set to "0" or "1" in the confirm handler just before the request, then read again right
	 * after it to choose the next screen.
	 */
	private String type=null;
	
	private Button bt_next=null;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // setContentView must run before InitViewPager, because InitViewPager looks up mViewPager
        // in the mainbody layout and wires the radio, next and cancel listeners that the dialogs
        // depend on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainbody);
        InitViewPager();
        InitMainFormBtns();
        ShowHomePageBtn();
    }
    
    
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.mViewPager);
		listViews = new ArrayList<View>();
		view1 = getLayoutInflater().inflate(R.layout.changephone2, null);
		listViews.add(view1);
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);	
		
		radbt=(RadioButton) view1.findViewById(R.id.radio0);
		radbt.setOnCheckedChangeListener(checklistener);
		
		//信息编辑部分
		edt_name=(EditText) view1.findViewById(R.id.edt_name);
		edt_id=(EditText) view1.findViewById(R.id.edt_id);
		edt_phone=(EditText) view1.findViewById(R.id.edt_phone);
					
		bt_next=(Button) view1.findViewById(R.id.bt_next);
		bt_next.setOnClickListener(nextlistener);
		
		Button bt_cancel=(Button) view1.findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(cancellistener);
		
	}
	
	
	private CompoundButton.OnCheckedChangeListener checklistener
		=new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked==true)
			{
				edt_phone.setVisibility(View.INVISIBLE);
			}
			else
			{
				edt_phone.setVisibility(View.VISIBLE);
			}
		}
	};
			
	private Button.OnClickListener getapcodelistener=new Button.OnClickListener(){
    	public void onClick(View v)
    	{
    	}
    };//获取验证码

    private Button.OnClickListener nextlistener=new Button.OnClickListener(){
    	public void onClick(View v)
    	{
    		
    		if(radbt.isChecked()==true)
    		{
    			showDialog("确认要更换手机?");
    		}
    		else
    		{
    			showDialog("确认要更换手机号?");
    		}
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
			int result;
			String cp;
    		// radbt is read again here instead of reusing the state from the next click, so the
    		// request follows the radio button as it stands when OK is pressed.
    		if(radbt.isChecked()==true)
    		{
    			type="0";
    			cp=LoginActivity.loginfo.cp;	
    		}
    		else
    		{
    			type="1";
    			cp = edt_phone.getText().toString();
    		}
			result = VeichleFormActivity.iTBoxClient.TboxChangePhone(cp, LoginActivity.loginfo.vIn,edt_name.getText().toString(),edt_id.getText().toString(),
					iTBoxUtilClient.getImei(), type,iTBoxUtilClient.getNowDateTime(), res);
			// Zero means success; on any other value, res.err, filled in by the call, is appended
			// to a failure message that matches the chosen mode.
			if(result==0){		
				if(type.equals("0")){
					Intent intent = new Intent(ChangePhone2Activity.this,ChangePhone3Activity.class);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(ChangePhone2Activity.this,ChangePhone4Activity.class);
					intent.putExtra("cp", cp);
					intent.putExtra("id", edt_id.getText().toString());
					intent.putExtra("name",edt_name.getText().toString());
					startActivity(intent);
				} 
				//清除保存的登录信息，取消自动登录
				SharedPreferences settings= getApplicationContext().getSharedPreferences(
						"ReSTTBoxUtilClient", MODE_PRIVATE);
				SharedPreferences.Editor editor=settings.edit();
				editor.putString("uid",
							 "");
				editor.putString("pwd", "");
				// Both success branches reach this block, so whichever screen follows, the stored
				// uid and pwd are blanked and autologin is switched off.
				editor.putBoolean("autologin", false);
				editor.commit();
				
			}
			else
			{
				if(radbt.isChecked()==true)
				{showDialog2("更换手机失败:"+res.err);}
				else
				{showDialog2("更换手机号失败:"+res.err);}
			}
    		
		} catch (IOException e) {
			// On IOException the network error is shown, and the screen stays as it was.
			e.printStackTrace();
			showDialog2("更换手机失败:"+iTBoxUtilClient.NETERROR);
		}
			}
		}).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Declining closes the whole form rather than only the dialog, and because the
				// dialog is not cancelable this is the only way out of it besides OK.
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
