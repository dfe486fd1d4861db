/*
 * Sets a new password after verification, using the code and phone number passed in the launching
 * intent. As the user types, it rates password strength and strips spaces. On reset it checks both
 * fields, then sends the MD5 of the password along with the code. On success it clears the saved
 * credentials and relaunches the app at VeichleFormActivity through an alarm. A server error shows
 * a toast and closes the page; a network error shows a toast and keeps it open.
 */
package com.Dallelix.MyTBoxClient;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Dallelix.MyTBox.Sign.SignatureUtil;
import com.Dallelix.MyTBox.iTBoxUtilClient;

import java.io.IOException;

public class NewPasswordActivity extends Activity {

	private ViewPager mPager = null;
	private EditText edt_pwd = null;
	private EditText edt_aprcode = null;
	private EditText edt_retrypwd = null;
	private TextView tv_pwdlevel = null;
	private Button bt_updateinfo = null;
	private Button bt_getaprcode = null;
	private Button bt_approve = null;
	private iTBoxUtilClient client = null;
	private LinearLayout ll_pwd = null;
	private LinearLayout ll_retrypwd = null;
	private Button bt_rest = null;
	private Button bt_cancel = null;

	/**
	 * These empty defaults are replaced in onCreate by the intent extras, which are null if the
	 * launching intent did not supply them.
	 */
	private String code = "";
	private String phone = "";

	private OnClickListener resetlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in order: empty, mismatch, shorter than 8, then the regex (\w)(\1)+.
			// Because String.matches must match the whole string, that regex rejects only a run of
			// one repeated word character: "aaaaaaaa" fails, "aaaaaaab" passes.
			String p1 = edt_pwd.getText().toString();
			String p2 = edt_retrypwd.getText().toString();
			if (edt_pwd.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "密码不能为空！",
						Toast.LENGTH_SHORT).show();
			} else if (!(p1.equals(p2))) {
				Toast.makeText(getApplicationContext(), "两次密码输入不一致！",
						Toast.LENGTH_SHORT).show();
			} else if (p1.length() < 8) {
				Toast.makeText(getApplicationContext(), "密码长度不能小于8！",
						Toast.LENGTH_SHORT).show();
			} else if (p1.matches("(\\w)(\\1)+")) {
				Toast.makeText(getApplicationContext(), "密码不能是相同的字母或者数字！",
						Toast.LENGTH_SHORT).show();
			} else {

				iTBoxUtilClient.GetResultInfo err = VeichleFormActivity.iTBoxClient
						.new GetResultInfo();

				try {
					// Sends phone, IMEI, the MD5 of the password, the verification code and the
					// current time. Zero means success; otherwise err holds the server's message.
					if (VeichleFormActivity.iTBoxClient.TboxResetPwd(phone,
							iTBoxUtilClient.getImei(), SignatureUtil
									.MD5(edt_pwd.getText().toString()), code,
							iTBoxUtilClient.getNowDateTime(), err) == 0) {
						Toast.makeText(getApplicationContext(), "密码修改成功，请重新登录！",
								Toast.LENGTH_SHORT).show();

						// 清空用户名密码，强制重新登录
						SharedPreferences preferences = getApplicationContext()
								.getSharedPreferences("ReSTTBoxUtilClient",
										MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("uid", "");
						editor.putString("pwd", "");
						editor.putBoolean("autologin", false);
						editor.commit();
						restartApp();
					} else {
						Toast.makeText(getApplicationContext(),
								"密码修改失败:" + err.err, Toast.LENGTH_SHORT)
								.show();
					}

					// Reached after both success and a server failure, so a rejected reset closes
					// this page. Only an IOException keeps it open.
					finish();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"密码修改失败:" + iTBoxUtilClient.NETERROR, Toast.LENGTH_SHORT).show();
				}
			}
		}

	};

	private OnClickListener cancellistener = new OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newpassword);
		InitViewPager();

		code = getIntent().getStringExtra("code");
		phone = getIntent().getStringExtra("phone");
	}

	private void InitViewPager() {
		edt_pwd = (EditText) findViewById(R.id.edt_newpwd);

		tv_pwdlevel = (TextView) findViewById(R.id.tv_pwdlevel);

		// GRADE_SCORE is static, so setting it to 20 here, before rating starts, also affects any
		// other screen that reads it later.
		LoginActivity.GRADE_SCORE = 20;
		edt_pwd = (EditText) findViewById(R.id.edt_newpwd);
		edt_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String temp = LoginActivity.passwordStrong(edt_pwd.getText()
						.toString());
				LoginActivity.setTextColor(tv_pwdlevel,
						NewPasswordActivity.this, temp);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Splitting on " " and joining again removes every space, so "ab c" becomes "abc".
				// setText fires this watcher again, but the new text has no spaces, so it stops
				// there; the cursor goes back to where the edit began.
				if (s.toString().contains(" ")) {
					String[] str = s.toString().split(" ");
					String str2 = "";
					for (int i = 0; i < str.length; i++) {
						str2 += str[i];
					}
					edt_pwd.setText(str2);
					edt_pwd.setSelection(start);
				}
			}
		});

		edt_retrypwd = (EditText) findViewById(R.id.edt_retrypwd);

		bt_rest = (Button) findViewById(R.id.bt_reset);
		bt_rest.setOnClickListener(resetlistener);

		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(cancellistener);
	}

	/**
	 * Closes the app's screens through MyActivityManager, then uses an RTC alarm to relaunch
	 * VeichleFormActivity. NEW_TASK is needed because the alarm starts it from outside an
	 * activity. RTC does not wake a sleeping device, so the relaunch may wait until the device
	 * wakes.
	 */
	public void restartApp() {
		MyActivityManager.getInstance().exit4();
		Intent intent = new Intent(this, VeichleFormActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent restartIntent = PendingIntent.getActivity(this, 1,
				intent, 0);
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
				restartIntent); // 1秒钟后重启应用
		finish();
	}
}
