/*
 * Registers a user and vehicle, then hands over to password setup. validate requires VIN, phone
 * and name. radio0 (type "0") also shows and requires the code field, while radio1 (type "1")
 * hides it. Submitting runs TboxUserReg on a worker thread and posts REG_OK or REG_FAIL to
 * mHandler. REG_OK opens SetPasswordActivity for a result, and a RESULT_OK from it finishes this
 * screen; REG_FAIL shows a retry or exit dialog.
 */
package com.Dallelix.MyTBoxClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.Dallelix.MyTBox.iTBoxUtilClient;
import com.Dallelix.MyTBox.tools.MyDiaLog;

import java.io.IOException;

public class RegisterActivity extends Activity implements View.OnClickListener{
	private ViewPager mPager=null;
	private EditText edt_aprcode=null;
	private EditText edt_retrypwd=null;
	private Button bt_updateinfo=null;
	private Button bt_getaprcode=null;
	private Button bt_approve=null;
	private Button bt_cancel=null;
	private iTBoxUtilClient client=null;
	private LinearLayout ll_pwd=null;
	private LinearLayout ll_retrypwd=null;
	private RadioButton radio0=null;
	private RadioButton radio1=null;
	private Button bt_rest=null;
	private TableRow tb6=null;
	private TableRow tb61=null;
	public MyDiaLog dialog=null;
	
	private TextView tv_pwd=null;
	private View view_pwd=null;
	
	private Button bt_reg=null;
	private EditText edt_vin=null;
	private EditText edt_mail=null;
	private EditText edt_phone=null;
	private EditText edt_vli=null;
	private EditText edt_name=null;
	private EditText edt_pwd=null;
	
	/**
	 * Set on submit from the checked radio and read by the worker and by REG_OK; if neither radio
	 * is checked it keeps its last value, starting at "0".
	 */
	private String type="0";	//注册类型 0或1
	private Activity mActivity=null;
	private LayoutInflater inflaters=null;//弹出框	
	/**
	 * Message codes that the worker thread posts to mHandler.
	 */
	public static final int REG_OK=107;
	public static final int REG_FAIL=108;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		InitViewPager();//ViewPager初始化
		dialog=new MyDiaLog(this);
		mActivity=this;
		inflaters=getLayoutInflater();
		

	}

	/**
	 * Binds the radios, the code label and separator, the register button and the six input
	 * fields; only the radios and the register button get this activity as click listener.
	 */
	private void InitViewPager(){
		radio0=(RadioButton)findViewById(R.id.radio0);
		radio0.setOnClickListener(this);
		radio1=(RadioButton)findViewById(R.id.radio1);
		radio1.setOnClickListener(this);
		tv_pwd=(TextView)findViewById(R.id.textView6);
		view_pwd=findViewById(R.id.view_pwd);	
		
		bt_reg=(Button)findViewById(R.id.bt_register);
		bt_reg.setOnClickListener(this);
		edt_vin=(EditText)findViewById(R.id.register_car_num);
		edt_mail=(EditText)findViewById(R.id.register_mail);
		edt_phone=(EditText)findViewById(R.id.register_phone);
		edt_vli=(EditText)findViewById(R.id.register_platenumber);
		edt_name=(EditText)findViewById(R.id.register_name);
		edt_pwd=(EditText)findViewById(R.id.register_pwd);
	}
	
	private View.OnClickListener approvelistener=new View.OnClickListener(){
		public void onClick(View v){
			Intent intent=new Intent(RegisterActivity.this,NewPasswordActivity.class);
			intent.putExtra("code",edt_aprcode.getText().toString());
			intent.putExtra("phone", edt_phone.getText().toString());
			startActivity(intent);
		}
	};
	private View.OnClickListener cancellistener=new View.OnClickListener(){
		public void onClick(View v){
			RegisterActivity.this.finish();
		}
	};
	
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // HOME moves the task to the back and reports the key as handled; every other key gets the
        // default handling.
        boolean flag = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME)
        {
            this.moveTaskToBack(true);
        }
        else
        {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
	
	@Override 
	public void onBackPressed() 
	{
		// The whole task goes to the background before the default back handling runs.
		moveTaskToBack(true);
		super.onBackPressed();
	}


	private boolean  validate()
    {
    	// Checks run in order and stop at the first empty field, so empty VIN and empty name show
    	// only the VIN message; a field holding spaces counts as filled.
    	boolean valid = false;
    	if(edt_vin.getText().toString().equals("")){
    		showDialog2("车架号必填！");
    	}
    	else if(edt_phone.getText().toString().equals("")){
    		showDialog2("手机号必填！且必须是本机号码.");
    	}
    	else if(edt_name.getText().toString().equals("")){
    		showDialog2("姓名必填！");
    	}
        else
        {
            valid = true;
        }
        return valid;
    }
	
	private void showDialog2(String msg){
		
		// Cannot be dismissed by tapping outside; the one button only closes it.
		AlertDialog.Builder builder=new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("确认", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id){
			}
	    });
		AlertDialog alert=builder.create();
		alert.show();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.radio0:
			edt_pwd.setVisibility(View.VISIBLE);
			tv_pwd.setVisibility(View.VISIBLE);
			view_pwd.setVisibility(View.VISIBLE);

			break;
		case R.id.radio1:
			// INVISIBLE hides the code row but keeps its space in the layout.
			edt_pwd.setVisibility(View.INVISIBLE);
			tv_pwd.setVisibility(View.INVISIBLE);
			view_pwd.setVisibility(View.INVISIBLE);
			break;
		case R.id.bt_register:
			
			if(validate())
	        {
				if (radio0.isChecked()) {
					type="0";
					// This break leaves the switch before any dialog or thread starts, so nothing
					// is sent.
					if (edt_pwd.getText().toString().equals("")) {
						showDialog2("验证码必填！");
						break;
					}
				}
				else if (radio1.isChecked()) {
					type="1";
				}
				// mHandler dismisses this waiting dialog on both REG_OK and REG_FAIL.
				dialog.showWaitingDiaLog(mActivity, inflaters, "正在注册,请稍等...");		
				new Thread(){
					public void run(){
						iTBoxUtilClient.GetResultInfo res = VeichleFormActivity.iTBoxClient.new GetResultInfo();
						try {
							int result=VeichleFormActivity.iTBoxClient.TboxUserReg(edt_vin.getText().toString(), edt_vli.getText().toString(), edt_phone.getText().toString(), edt_name.getText().toString(), "", iTBoxUtilClient.getImei(), edt_mail.getText().toString(),iTBoxUtilClient.getNowDateTime(), type, edt_pwd.getText().toString(),res);
							// A non-zero result sends res.err as the failure text; zero sends
							// REG_OK with no payload.
							if (result!=0)
							{
								Message msg=new Message();
								msg.what=REG_FAIL;
								msg.obj=res.err;
								RegisterActivity.this.mHandler.sendMessage(msg);
							}
							else
							{
								Message msg=new Message();
								msg.what=REG_OK;
								RegisterActivity.this.mHandler.sendMessage(msg);
							}
							
							
							} 
						catch (IOException e) 
						{
							e.printStackTrace();
							Message msg=new Message();
							msg.what=REG_FAIL;
							// A network failure reuses REG_FAIL with NETERROR as the text.
							msg.obj=iTBoxUtilClient.NETERROR;
							RegisterActivity.this.mHandler.sendMessage(msg);
						} 
						 
					}
				}.start();
			}
			break;
		}
	}
	/**
	 * Created during field setup, so its messages run on the main thread, where the dialogs and
	 * the new activity are handled.
	 */
	public Handler mHandler = new Handler() 
    {
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what){
			case REG_OK:
				dialog.dismiss();
				// The phone number and registration type go to password setup under the keys "cp"
				// and "type".
				Intent intent=new Intent(RegisterActivity.this,SetPasswordActivity.class);
				intent.putExtra("cp", edt_phone.getText().toString());
				intent.putExtra("type", type);
				// Request code 0; its result comes back through onActivityResult below.
				startActivityForResult(intent, 0);
				break;
			case REG_FAIL:
				dialog.dismiss();
				// The failure text is appended after a fixed prefix; a null payload would appear
				// as "null".
				showDialog("登录失败:"+msg.obj);
				break;
			default:
				break;
			}
	            super.handleMessage(msg);
	    }
    };
	/**
	 * "Retry" only closes the dialog so the form can be submitted again. "Exit" returns
	 * RESULT_CANCELED with a result extra of -1 and finishes.
	 */
	private void showDialog(String msg){
		AlertDialog.Builder builder=new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("重试", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) { 
					}
				}).setNegativeButton("退出", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int id) { 
						Intent intent = new Intent(RegisterActivity.this, VeichleFormActivity.class);
						intent.putExtra("result", -1);
						RegisterActivity.this.setResult(RESULT_CANCELED, intent);
						RegisterActivity.this.finish();
					} 
				}); 
			AlertDialog alert=builder.create();
			alert.show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK closes this screen, and any other code leaves it open.
		switch (resultCode) {
		case RESULT_OK:
			this.finish();
			break;
		}

	}	
	
	
}
