/*
 * The login screen fills its fields from shared preferences, signs in on a worker thread and takes
 * the result back through a main-thread Handler. On success it stores the login info and the
 * password's MD5 in static fields that other screens read, saves or clears the remembered
 * password, and finishes with RESULT_OK. Back press finishes with RESULT_CANCELED. Static helpers
 * look up car fields by plate number in vInfo, grade password strength and convert GPS points to
 * Baidu coordinates.
 */
package com.Dallelix.MyTBoxClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Dallelix.MyTBox.Sign.SignatureUtil;
import com.Dallelix.MyTBox.iTBoxUtilClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The login screen. Its statics hold the logged-in user for the other screens.
 */
public class LoginActivity extends Activity {
	/**
	 * Assigned by mHandler when the login result is 0.
	 */
	public static iTBoxUtilClient.GetTBoxLoginInfo loginfo = null;
	/** The MD5 text of the login password. */
	public static String password = "";
	/** Points a password earns a grade: below 2 grades it is weak, below 3 medium. */
	public static int GRADE_SCORE = 20;
	public static int cur_index = 0;
	public static String cur_carId = "";
	public static String cur_TermId = "";
	public static String cur_carnum = "";
	public static double gascap = 0;
	public static VeichleInfo vInfo = new VeichleInfo();

	private EditText userEditText;
	private EditText pwdEditText;
	private CheckBox cbRemePwd;
	private CheckBox cbAutoLogin;
	private Button ibtLogin;

	/**
	 * The user's cars, a row of named fields each.
	 */
	public static class VeichleInfo {
		public List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		public String getFieldbyName(int index, String name) {
			// An index out of range or an absent field gives "", never null, so callers can use
			// equals without a null check.
			if (index < 0 || index >= rows.size() || rows.get(index).get(name) == null) {
				return "";
			}
			return rows.get(index).get(name);
		}
	}

	public static String getCarIdByCarNum(String carnum) {
		return getFieldByCarNum(carnum, "CarId");
	}

	public static String getTermIdByCarNum(String carnum) {
		return getFieldByCarNum(carnum, "TermId");
	}

	private static String getFieldByCarNum(String carnum, String name) {
		for (int i = 0; i < vInfo.rows.size(); i++) {
			// The first row whose CarNum matches wins. No match, or an empty vInfo, gives "".
			if (vInfo.getFieldbyName(i, "CarNum").equals(carnum)) {
				return vInfo.getFieldbyName(i, name);
			}
		}
		return "";
	}

	/**
	 * Grades a password by its length, digits, small and capital letters and other signs.
	 */
	public static String passwordStrong(String pwd) {
		// Null or empty gets no grade, and setTextColor then shows empty text in green.
		if (pwd == null || pwd.equals("")) {
			return "";
		}
		int score = 0;
		// Each check passed adds 10 points, up to a maximum of 60.
		if (pwd.length() >= 8) {
			score += 10;
		}
		if (pwd.length() >= 12) {
			score += 10;
		}
		if (pwd.matches(".*[0-9].*")) {
			score += 10;
		}
		if (pwd.matches(".*[a-z].*")) {
			score += 10;
		}
		if (pwd.matches(".*[A-Z].*")) {
			score += 10;
		}
		if (pwd.matches(".*[^0-9a-zA-Z].*")) {
			score += 10;
		}
		// With GRADE_SCORE 20, a score below 40 is 弱, 40 to 59 is 中 and 60 is 强. Example:
		// "Newpass2024" has length 11 (+10) plus a digit, a small and a capital letter (+30),
		// which makes 40 and so 中.
		if (score < GRADE_SCORE * 2) {
			return "弱";
		} else if (score < GRADE_SCORE * 3) {
			return "中";
		}
		return "强";
	}

	public static void setTextColor(TextView tv, Context context, String grade) {
		// Any grade other than 弱 or 中, "" included, stays green.
		int color = R.color.green;
		if (grade.equals("弱")) {
			color = R.color.red;
		} else if (grade.equals("中")) {
			color = R.color.yellow;
		}
		tv.setText(grade);
		tv.setTextColor(context.getResources().getColor(color));
	}

	/**
	 * A GPS (WGS-84) point in Baidu's BD-09 coordinates; null when there is none to convert.
	 */
	public static LatLng GpsToBaiduLatLng(LatLng gps) {
		if (gps == null) {
			return null;
		}
		return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(gps).convert();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		userEditText = (EditText) findViewById(R.id.userEditText);
		pwdEditText = (EditText) findViewById(R.id.pwdEditText);
		cbRemePwd = (CheckBox) findViewById(R.id.cbRemePwd);
		cbAutoLogin = (CheckBox) findViewById(R.id.cbAutoLogin);
		ibtLogin = (Button) findViewById(R.id.ibtLogin);
		ibtLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.btReg).setOnClickListener(open(RegisterActivity.class));
		findViewById(R.id.btforgetpwd).setOnClickListener(open(ResetPasswordActivity.class));
		findViewById(R.id.btHelp).setOnClickListener(open(HelpActivity.class));

		// The same preferences file that mHandler writes after a successful login.
		SharedPreferences ReBox = getApplicationContext().getSharedPreferences("ReSTTBoxUtilClient", MODE_PRIVATE);
		String uid = ReBox.getString("uid", "");
		String pwd = ReBox.getString("pwd", "");
		// With no saved user, the field is prefilled with the phone number from iTBoxUtilClient.
		userEditText.setText(uid.equals("") ? iTBoxUtilClient.getPhoneNumber() : uid);
		pwdEditText.setText(pwd);
		// The remember box reflects whether a password was saved; no separate flag is stored for
		// it.
		cbRemePwd.setChecked(!pwd.equals(""));
		cbAutoLogin.setChecked(ReBox.getBoolean("autologin", false));
		// Auto login runs only when the launching intent asks for it and both a user and a
		// password are saved. The stored autologin flag only sets the checkbox.
		if (getIntent().getBooleanExtra("autologin", false) && !uid.equals("") && !pwd.equals("")) {
			login();
		}
	}

	private View.OnClickListener open(final Class<?> screen) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, screen));
			}
		};
	}

	/**
	 * Checks the input on the UI thread, then disables the button until the handler answers, so a
	 * second tap cannot start another request while one is running.
	 */
	private void login() {
		final String phone = userEditText.getText().toString().trim();
		final String pwd = pwdEditText.getText().toString();
		if (phone.equals("")) {
			Toast.makeText(this, "请输入手机号码!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (pwd.equals("")) {
			Toast.makeText(this, "请输入密码!", Toast.LENGTH_SHORT).show();
			return;
		}
		ibtLogin.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				iTBoxUtilClient.GetTBoxLoginInfo info = VeichleFormActivity.iTBoxClient.new GetTBoxLoginInfo();
				int r;
				try {
					// Sends the phone, the IMEI, the password's MD5, the client key modulus in hex
					// and the current time, and info is filled with the reply.
					r = VeichleFormActivity.iTBoxClient.TboxLogin(phone, iTBoxUtilClient.getImei(),
							SignatureUtil.MD5(pwd), iTBoxUtilClient.cPrivateKey.getModulus().toString(16),
							iTBoxUtilClient.getNowDateTime(), info);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception becomes result -1 with the network-error text, so the handler
					// still gets an info to show.
					info.err = iTBoxUtilClient.NETERROR;
					r = -1;
				}
				Message msg = new Message();
				msg.what = r;
				msg.obj = info;
				// UI work is left to mHandler because this code runs off the main thread.
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			iTBoxUtilClient.GetTBoxLoginInfo info = (iTBoxUtilClient.GetTBoxLoginInfo) msg.obj;
			ibtLogin.setEnabled(true);
			// A nonzero result shows info.err and leaves the screen open with the button enabled
			// again.
			if (msg.what != 0) {
				Toast.makeText(LoginActivity.this, info.err, Toast.LENGTH_LONG).show();
				return;
			}
			loginfo = info;
			password = SignatureUtil.MD5(pwdEditText.getText().toString());
			// Auto login implies remembering, so either box keeps the typed password. Otherwise ""
			// is stored, which onCreate reads as not remembered.
			boolean keep = cbRemePwd.isChecked() || cbAutoLogin.isChecked();
			SharedPreferences.Editor editor = getApplicationContext()
					.getSharedPreferences("ReSTTBoxUtilClient", MODE_PRIVATE).edit();
			editor.putString("uid", userEditText.getText().toString().trim());
			editor.putString("pwd", keep ? pwdEditText.getText().toString() : "");
			editor.putBoolean("autologin", cbAutoLogin.isChecked());
			editor.commit();
			Intent intent = new Intent();
			// Callers read "result": 0 here and -1 on back press.
			intent.putExtra("result", 0);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("result", -1);
		setResult(RESULT_CANCELED, intent);
		finish();
	}
}
