/*
 * Robolectric tests that drive the account screens through the App helper against a test server.
 * They cover registering and then setting a password, resetting a forgotten password with an SMS
 * code, and changing the password from my page. Each test checks the messages shown and the
 * server's stored state, then logs in with the new password.
 */
package com.Dallelix.MyTBoxClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.TextView;

import com.Dallelix.MyTBox.Sign.SignatureUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Register, reset a forgotten password, change the password. */
@RunWith(HostRunner.class)
public class AccountTest {

	@Test
	public void registerThenSetThePasswordThenLogIn() throws Exception {
		App app = App.start();
		LoginActivity login = App.next(app.home, LoginActivity.class);
		App.click(login, R.id.btReg);
		RegisterActivity register = App.next(login, RegisterActivity.class);
		App.type(register, R.id.register_name, "李四");
		App.type(register, R.id.register_phone, app.phone);
		App.type(register, R.id.register_pwd, "SAFE42");
		App.click(register, R.id.bt_register);
		// With the VIN left empty, registration stops at an alert.
		assertEquals("车架号必填！", App.alert());

		App.type(register, R.id.register_car_num, app.vin);
		App.click(register, R.id.bt_register);
		// Registration answers asynchronously, so the test waits until a next screen has been
		// started.
		App.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		SetPasswordActivity set = App.next(register, SetPasswordActivity.class);
		App.type(set, R.id.edt_newpwd, "Newpass2024");
		// Length 11, a digit, and small and capital letters score 40, which
		// LoginActivity.passwordStrong grades as 中.
		assertEquals("中", ((TextView) set.findViewById(R.id.tv_pwdlevel)).getText().toString());
		App.type(set, R.id.edt_retrypwd, "Newpass2024");
		App.type(set, R.id.edt_phonecode, App.sms(app.phone));
		App.click(set, R.id.bt_reset);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		App.returnResult(set, register);
		assertTrue(register.isFinishing());
		// The server keeps the password typed on the register screen in sp, while login uses the
		// one set afterwards.
		assertEquals("SAFE42", App.server.car(app.vin).sp);

		app.login(login, "Newpass2024");
		assertEquals("李四", LoginActivity.loginfo.name);
		assertEquals("1", LoginActivity.loginfo.p);
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		App app = App.start().register();
		LoginActivity login = App.next(app.home, LoginActivity.class);
		App.click(login, R.id.btforgetpwd);
		ResetPasswordActivity reset = App.next(login, ResetPasswordActivity.class);
		App.type(reset, R.id.edt_name, "张三");
		App.type(reset, R.id.edt_id, "310101199001011234");
		App.type(reset, R.id.edt_vin, "NOT-MY-VIN");
		App.click(reset, R.id.bt_getaprcode);
		// A VIN that does not match the name and ID gets no SMS code.
		assertEquals("获取验证码失败:姓名、证件号码或车架号不符", App.alert());

		App.type(reset, R.id.edt_vin, app.vin);
		App.click(reset, R.id.bt_getaprcode);
		App.type(reset, R.id.edt_aprcode, App.sms(app.phone));
		App.click(reset, R.id.bt_approve);
		NewPasswordActivity fresh = App.next(reset, NewPasswordActivity.class);
		App.type(fresh, R.id.edt_newpwd, "Another#2025");
		App.type(fresh, R.id.edt_retrypwd, "Another#2025");
		App.click(fresh, R.id.bt_reset);
		assertEquals("密码修改成功，请重新登录！", ShadowToast.getTextOfLatestToast());
		// A reset also finishes the home screen and schedules an alarm that relaunches
		// VeichleFormActivity, the restart that relaunch then simulates.
		assertTrue(reset.isFinishing() && app.home.isFinishing());
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(VeichleFormActivity.class.getName(),
				shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
		// The server stores the MD5 of the new password, the same digest that login sends.
		assertEquals(SignatureUtil.MD5("Another#2025"), App.server.account(app.phone).pw);

		app.relaunch().login("Another#2025");
	}

	@Test
	public void changePasswordChecksTheOldOneThenLogsInAgain() throws Exception {
		App app = App.loggedIn();
		App.click(app.home, R.id.bt_myhome);
		MyHomeFormActivity myHome = App.next(app.home, MyHomeFormActivity.class);
		App.click(myHome, R.id.btpwd);
		ChangePasswordActivity change = App.next(myHome, ChangePasswordActivity.class);
		App.type(change, R.id.edt_oldpwd, "wrong");
		App.type(change, R.id.edt_newpwd, "Changed2026!");
		App.type(change, R.id.edt_retrypwd, "Changed2026!");
		App.click(change, R.id.bt_enter);
		// A wrong old password is refused, and the same screen is reused for the retry.
		assertEquals("原密码不正确！", ShadowToast.getTextOfLatestToast());

		App.type(change, R.id.edt_oldpwd, App.PASSWORD);
		App.click(change, R.id.bt_enter);
		assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing() && myHome.isFinishing());
		// Unlike a reset, a change keeps the home screen, so login follows without a relaunch.
		assertTrue(!app.home.isFinishing());
		app.login("Changed2026!");
	}
}
