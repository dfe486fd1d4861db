/*
 * Tests the login screen that the home screen opens at start. The phone field is filled from the
 * phone's own number. A wrong or empty password keeps the user on the login screen. A successful
 * login reaches home with the car's status drawn. A saved auto-login lets a relaunch log in with
 * no typing. The wrong and empty password cases wait differently: the wrong password waits for the
 * server's reply toast, while the empty password is rejected before any server call, so its toast
 * can be read at once.
 */
package com.Dallelix.MyTBoxClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.Dallelix.MyTBox.iTBoxUtilClient;

@RunWith(HostRunner.class)
public class LoginTest {

	@Test
	public void startOpensTheLoginScreenForAResult() throws Exception {
		App app = App.start();
		// peekNextStartedActivity leaves the intent in place, so App.next can still take it and
		// build the login screen afterwards.
		Intent intent = shadowOf(app.home).peekNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// Using true as the default means the extra must be present and false, since a missing
		// extra would make the check fail.
		assertFalse(intent.getBooleanExtra("autologin", true));
		LoginActivity login = App.next(app.home, LoginActivity.class);
		// App.start gives the telephony line number with a +86 prefix, and the field shows the
		// bare phone number without it.
		assertEquals(app.phone, ((android.widget.EditText) login.findViewById(R.id.userEditText)).getText().toString());
	}

	@Test
	public void loginReachesHomeWithTheCarsStatus() throws Exception {
		App app = App.loggedIn();
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(app.vin, LoginActivity.loginfo.vIn);
		Button lock = (Button) app.home.findViewById(R.id.btnLock);
		// Both icons are compared by the resource id they were created from, so after login the
		// lock shows the closed icon.
		assertEquals(shadowOf(app.home.getResources().getDrawable(R.drawable.home_lock_close)).getCreatedFromResId(),
				shadowOf(lock.getCompoundDrawables()[1]).getCreatedFromResId());
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndStays() throws Exception {
		App app = App.start().register();
		LoginActivity login = App.next(app.home, LoginActivity.class);
		App.type(login, R.id.pwdEditText, "wrong-password");
		App.click(login, R.id.ibtLogin);
		App.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// App.start resets loginfo to null, so it staying null shows that the failed login stored
		// nothing.
		assertTrue(LoginActivity.loginfo == null);
	}

	@Test
	public void emptyPasswordAsksForItWithoutCallingTheServer() throws Exception {
		App app = App.start().register();
		LoginActivity login = App.next(app.home, LoginActivity.class);
		App.type(login, R.id.pwdEditText, "");
		App.click(login, R.id.ibtLogin);
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		// The button stays enabled, so the user can try again straight away.
		assertTrue(login.findViewById(R.id.ibtLogin).isEnabled());
	}

	@Test
	public void savedAutoLoginLogsInWithoutTyping() throws Exception {
		App app = App.start().register();
		LoginActivity login = App.next(app.home, LoginActivity.class);
		App.type(login, R.id.pwdEditText, App.PASSWORD);
		// Ticking auto-login before the login is what makes the relaunch below log in by itself.
		App.click(login, R.id.cbAutoLogin);
		App.click(login, R.id.ibtLogin);
		App.waitFor(login::isFinishing);

		// A second home screen stands in for a relaunch and has to start its login screen with
		// autologin set.
		VeichleFormActivity again = Robolectric.buildActivity(VeichleFormActivity.class).setup().get();
		Intent intent = shadowOf(again).peekNextStartedActivity();
		assertTrue(intent.getBooleanExtra("autologin", false));
		LoginActivity auto = App.next(again, LoginActivity.class);
		App.waitFor(auto::isFinishing);
		// The auto-login screen finishes with RESULT_OK without anything typed, and the phone and
		// the logged-in flag are set as after a typed login.
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(auto).getResultCode());
		assertEquals(app.phone, LoginActivity.loginfo.cp);
		assertTrue(iTBoxUtilClient.logined);
	}
}
