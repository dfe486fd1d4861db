/*
 * Handles the final step of setting a password. It reads the "type" and "cp" extras, validates a
 * password entered twice, hashes it with MD5 through SignatureUtil, and sends it with cp, IMEI,
 * the phone code, type and current time through the client shared from VeichleFormActivity. The
 * outcome is shown as a toast. On success the activity returns RESULT_OK, and it closes whether
 * the server accepts or rejects; a network IOException leaves it open so the user can retry.
 * Cancel returns RESULT_CANCELED. While the user types, spaces are removed and a strength label is
 * recomputed with LoginActivity's helpers.
 */
package com.Dallelix.MyTBoxClient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Dallelix.MyTBox.Sign.SignatureUtil;
import com.Dallelix.MyTBox.iTBoxUtilClient;

import java.io.IOException;

public class SetPasswordActivity extends Activity {
	private ViewPager mPager = null;
	private EditText edt_pwd = null;
	private EditText edt_aprcode = null;
	private EditText edt_retrypwd = null;
	private ProgressBar progressBar = null;
	private Button bt_updateinfo = null;
	private Button bt_getaprcode = null;
	private Button bt_approve = null;
	private iTBoxUtilClient client = null;
	private LinearLayout ll_pwd = null;
	private LinearLayout ll_retrypwd = null;
	private TextView tv_pwdlevel = null;
	private Button bt_rest = null;
	private Button bt_cancel = null;
	private String type = "";
	private String cp = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpassword);
		InitViewPager();

		// Either extra is null if the caller omitted it, and that value is passed unchanged to
		// TboxSavePwd.
		type = getIntent().getStringExtra("type");
		cp = getIntent().getStringExtra("cp");
	}

	private View.OnClickListener resetlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String p1 = edt_pwd.getText().toString();
			String p2 = edt_retrypwd.getText().toString();
			// Checks run in order: empty, mismatch, shorter than 8, then one repeated word
			// character. Only the first failure is shown.
			if (edt_pwd.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "密码不能为空！", Toast.LENGTH_SHORT).show();
			} else if (!p1.equals(p2)) {
				Toast.makeText(getApplicationContext(), "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
			} else if (p1.length() < 8) {
				Toast.makeText(getApplicationContext(), "密码长度不能小于8！", Toast.LENGTH_SHORT).show();
			} else if (p1.matches("(\\w)(\\1)+")) {
				Toast.makeText(getApplicationContext(), "密码不能是相同的字母或者数字！", Toast.LENGTH_SHORT).show();
			} else {
				int ret = 0;
				iTBoxUtilClient.GetResultInfo res = VeichleFormActivity.iTBoxClient.new GetResultInfo();
				try {
					// Only the MD5 digest of the password leaves the device. ret 0 means success,
					// and otherwise res.err holds the server's message.
					ret = VeichleFormActivity.iTBoxClient.TboxSavePwd(cp,
							iTBoxUtilClient.getImei(), SignatureUtil.MD5(p1),
							edt_aprcode.getText().toString(), type, iTBoxUtilClient.getNowDateTime(),
							res);
					if (ret == 0) {
						Toast.makeText(getApplicationContext(), "注册成功！", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(SetPasswordActivity.this, RegisterActivity.class);
						// The RegisterActivity target is only carried as result data; the caller
						// receives RESULT_OK in onActivityResult.
						SetPasswordActivity.this.setResult(Activity.RESULT_OK, intent);
					} else {
						Toast.makeText(getApplicationContext(), "注册失败！" + res.err, Toast.LENGTH_SHORT).show();
					}
					// Runs after both success and failure replies, so a rejected password closes
					// the screen; only the IOException path keeps it open.
					finish();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "注册失败！" + iTBoxUtilClient.NETERROR, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private View.OnClickListener cancellistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SetPasswordActivity.this, RegisterActivity.class);
			SetPasswordActivity.this.setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
	};

	private void InitViewPager() {
		edt_pwd = (EditText) findViewById(R.id.edt_newpwd);
		tv_pwdlevel = (TextView) findViewById(R.id.tv_pwdlevel);
		// Sets the static LoginActivity.GRADE_SCORE to 20 before any strength check on this screen
		// runs.
		LoginActivity.GRADE_SCORE = 20;
		edt_pwd = (EditText) findViewById(R.id.edt_newpwd);
		edt_pwd.addTextChangedListener(new TextWatcher() {
			// 密码框输入文本控制：去掉空格
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Removes every space by splitting on " " and rejoining the pieces, so "ab c"
				// becomes "abc". Calling setText fires the watcher again, but the new text has no
				// spaces and the branch is skipped. setSelection(start) puts the cursor back where
				// the edit began.
				if (s.toString().contains(" ")) {
					String[] str = s.toString().split(" ");
					String str1 = "";
					for (int i = 0; i < str.length; i++) {
						str1 += str[i];
					}
					edt_pwd.setText(str1);
					edt_pwd.setSelection(start);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// 显示密码强度
			public void afterTextChanged(Editable s) {
				// Recomputed after every change so the label always reflects the full current
				// text.
				String temp = LoginActivity.passwordStrong(edt_pwd.getText().toString());
				LoginActivity.setTextColor(tv_pwdlevel, SetPasswordActivity.this, temp);
			}
		});
		edt_aprcode = (EditText) findViewById(R.id.edt_phonecode);
		edt_retrypwd = (EditText) findViewById(R.id.edt_retrypwd);
		bt_rest = (Button) findViewById(R.id.bt_reset);
		bt_rest.setOnClickListener(resetlistener);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(cancellistener);
	}
	
}
