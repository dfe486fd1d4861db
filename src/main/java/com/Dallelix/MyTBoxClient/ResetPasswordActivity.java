/*
 * Handles the first step of a password reset. The owner's name, ID number and VIN must be
 * non-empty; they are then sent with the phone number, device IMEI and current time through the
 * shared client held by VeichleFormActivity, which requests a phone verification code. A
 * successful request enables the approve button and disables the request button. Once a code of at
 * least four characters is entered, approve starts NewPasswordActivity with the code and phone as
 * extras. All error messages appear in a modal one-button dialog.
 */
package com.Dallelix.MyTBoxClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.Dallelix.MyTBox.iTBoxUtilClient;

public class ResetPasswordActivity extends Activity {
	private ViewPager mPager = null;
	private EditText edt_id = null;
	private EditText edt_phone = null;
	private EditText edt_aprcode = null;
	private EditText edt_name = null;
	private EditText edt_vin = null;
	private Button bt_updateinfo = null;
	private Button bt_getaprcode = null;
	private Button bt_approve = null;
	private Button bt_cancel = null;
	private iTBoxUtilClient client = null;
	private LinearLayout ll_pwd = null;
	private LinearLayout ll_retrypwd = null;
	private Button bt_rest = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this activity to the singleton MyActivityManager before the layout is set.
		MyActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.resetpassword);
		// Must follow setContentView, because InitViewPager looks up every widget in the
		// resetpassword layout.
		InitViewPager();
	}

	// 检查车主身份证信息、车架号相符后获取手机验证码
	private View.OnClickListener getapprovelistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Fields are checked in the order name, ID, VIN, and only the first empty one is
			// reported. The phone field, prefilled in InitViewPager, is sent as it stands.
			if (edt_name.getText().toString().equals("")) {
				showDialog2("车主姓名必填!");
			} else if (edt_id.getText().toString().equals("")) {
				showDialog2("车主身证件号码必填!");
			} else if (edt_vin.getText().toString().equals("")) {
				showDialog2("车架号码必填!");
			} else {
				iTBoxUtilClient.GetIdentityCodeInfo res = VeichleFormActivity.iTBoxClient.new GetIdentityCodeInfo();
				// A return of 0 means success; on any other value the failure text is read from
				// res.err.
				int ret = VeichleFormActivity.iTBoxClient.TboxGetIdentityCode(edt_phone.getText().toString(),
						iTBoxUtilClient.getImei(), edt_name.getText().toString(), edt_id.getText().toString(),
						edt_vin.getText().toString(), iTBoxUtilClient.getNowDateTime(), res);
				if (ret == 0) {
					// 获取成功
					bt_approve.setEnabled(true);
					// Disabling the request button prevents a second code request from this
					// screen, while approve becomes usable even before any code is typed.
					bt_getaprcode.setEnabled(false);
				} else {
					showDialog2("获取验证码失败:" + res.err);
				}
			}
		}
	};
	// 按手机验证码提交并跳转到重设密码界面
	private View.OnClickListener approvelistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// EditText.length() is the text length, so "123" is rejected and "1234" is accepted.
			// The code is not checked here; it is passed on to NewPasswordActivity for submission.
			if (edt_aprcode.length() < 4) {
				showDialog2("请输入完整手机验证码!");
			} else {
				Intent intent = new Intent(ResetPasswordActivity.this, NewPasswordActivity.class);
				intent.putExtra("code", edt_aprcode.getText().toString());
				intent.putExtra("phone", edt_phone.getText().toString());
				startActivity(intent);
			}
		}
	};
	private View.OnClickListener cancellistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private void InitViewPager() {
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_phone.setText(iTBoxUtilClient.getPhoneNumber());
		edt_id = (EditText) findViewById(R.id.edt_id);
		edt_vin = (EditText) findViewById(R.id.edt_vin);
		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_aprcode = (EditText) findViewById(R.id.edt_aprcode);
		// The watcher only ever enables approve once four characters are typed and never disables
		// it again, which is why the click handler re-checks the length.
		edt_aprcode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                    if(edt_aprcode.getText().length() >= 4){
                            bt_approve.setEnabled(true);
                    }

            }
		});
		bt_getaprcode = (Button) findViewById(R.id.bt_getaprcode);
		bt_getaprcode.setOnClickListener(getapprovelistener);
		bt_approve = (Button) findViewById(R.id.bt_approve);
		bt_approve.setOnClickListener(approvelistener);
		// Approve starts disabled until a code has been requested or typed.
		bt_approve.setEnabled(false);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(cancellistener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Home is consumed by sending the whole task to the background and returning true. Every
		// other key gets the default Activity handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			moveTaskToBack(true);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * The dialog cannot be dismissed with back or an outside tap, so the user must press the
	 * single button, which only closes it.
	 */
	private void showDialog2(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						return;
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
