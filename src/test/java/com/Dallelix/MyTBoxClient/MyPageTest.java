/*
 * Tests for the "my page" screen and the screens it opens, driven from a logged-in home screen.
 * Each test logs in with App.loggedIn, opens MyHomeFormActivity through myPage, and follows the
 * screen transitions with App.click, App.type and App.next. It then checks what the screens show
 * and what App.server holds afterwards. Most flows end in a dialog answered with App.confirm, or
 * in a wait on asynchronous work with App.waitFor.
 */
package com.Dallelix.MyTBoxClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My page and the screens it opens. */
@RunWith(HostRunner.class)
public class MyPageTest {

	/**
	 * Clicks the home screen's button and returns the activity that the click started, as
	 * MyHomeFormActivity; every test starts here.
	 */
	static MyHomeFormActivity myPage(App app) {
		App.click(app.home, R.id.bt_myhome);
		return App.next(app.home, MyHomeFormActivity.class);
	}

	/**
	 * Reads a view's current text; the id must resolve to a TextView, or the cast throws
	 * ClassCastException.
	 */
	static String text(Object screen, int id) {
		return ((TextView) App.find(screen, id)).getText().toString();
	}

	@Test
	public void nicknameIsEditedButNotTheOwnersName() throws Exception {
		App app = App.loggedIn();
		MyHomeFormActivity myHome = myPage(app);
		App.click(myHome, R.id.tv_myinfo);
		UserInfoFormActivity info = App.next(myHome, UserInfoFormActivity.class);
		assertEquals("张三", text(info, R.id.tv_nickname));
		// The name view adds a role suffix in parentheses to the owner's name, while the nickname
		// view shows the plain nickname.
		assertEquals("张三(车主)", text(info, R.id.tv_name));

		// Tapping the name only raises a toast and opens no screen, so no App.next follows.
		App.click(info, R.id.tv_name);
		assertEquals("车主姓名不允许修改", ShadowToast.getTextOfLatestToast());
		App.click(info, R.id.tv_nickname);
		UpdateFieldActivity field = App.next(info, UpdateFieldActivity.class);
		assertEquals("请输昵称:", text(field, R.id.tv_fielddesc));
		App.type(field, R.id.edt_fieldvalue, "老张");
		App.click(field, R.id.bt_save);
		// The nickname view changes only after the edit screen's result is handed back to info,
		// and then asynchronously, hence the wait on the next line.
		App.returnResult(field, info);
		App.waitFor(() -> text(info, R.id.tv_nickname).equals("老张"));
		// On the server only the nickname changed, not the owner's name.
		assertEquals("老张", App.server.account(app.phone).nickname);
		assertEquals("张三", App.server.account(app.phone).name);
	}

	@Test
	public void balanceAndTrafficOfTheSim() throws Exception {
		App app = App.loggedIn();
		MyHomeFormActivity myHome = myPage(app);
		App.click(myHome, R.id.btmybalance);
		BalanceFormActivity balance = App.next(myHome, BalanceFormActivity.class);
		// The balance arrives asynchronously; once it ends with the currency unit, the traffic
		// figures are filled too.
		App.waitFor(() -> text(balance, R.id.tv_balance).endsWith("元"));
		int used = App.server.car(app.vin).usedKb;
		assertEquals("30.00元", text(balance, R.id.tv_balance));
		assertEquals("500MB", text(balance, R.id.tv_flow_total));
		assertEquals(used + "KB", text(balance, R.id.tv_flow));
		// The amount left is 500 MB in KB minus the used amount: with 1024 KB used, 512000 - 1024
		// = 510976KB.
		assertEquals((500 * 1024 - used) + "KB", text(balance, R.id.tv_flow_left));
		assertEquals(LoginActivity.loginfo.mp, text(balance, R.id.tv_phone));
	}

	@Test
	public void changePhoneKeepingTheNumberReleasesIt() throws Exception {
		App app = App.loggedIn();
		MyHomeFormActivity myHome = myPage(app);
		App.click(myHome, R.id.btchangephone);
		ChangePhone2Activity change = App.next(myHome, ChangePhone2Activity.class);
		// With radio0 checked and no new number typed, the confirmation asks about changing the
		// handset, not the number.
		App.click(change, R.id.radio0);
		App.type(change, R.id.edt_name, "张三");
		App.type(change, R.id.edt_id, "310101199001011234");
		App.click(change, R.id.bt_next);
		assertEquals("确认要更换手机?", App.alert());
		App.confirm();
		ChangePhone3Activity done = App.next(change, ChangePhone3Activity.class);
		assertTrue(text(done, R.id.tv_ok).startsWith("该手机注册时为车主手机"));
		// The account is deleted and the app's security code is sent by SMS to the same number.
		assertNull(App.server.account(app.phone));
		assertEquals(app.securityCode(), App.sms(app.phone));
		App.click(done, R.id.bt_cancel);
		// Cancel on the last screen finishes the whole chain, back through the home screen.
		assertTrue(done.isFinishing() && myHome.isFinishing() && app.home.isFinishing());
	}

	@Test
	public void changeToANewNumberWithItsSmsCode() throws Exception {
		App app = App.loggedIn();
		// The same number with its first three digits replaced, e.g. 13912345678 gives
		// 13812345678.
		String newPhone = "138" + app.phone.substring(3);
		MyHomeFormActivity myHome = myPage(app);
		App.click(myHome, R.id.btchangephone);
		ChangePhone2Activity change = App.next(myHome, ChangePhone2Activity.class);
		App.type(change, R.id.edt_name, "张三");
		App.type(change, R.id.edt_id, "310101199001011234");
		App.type(change, R.id.edt_phone, newPhone);
		App.click(change, R.id.bt_next);
		assertEquals("确认要更换手机号?", App.alert());
		App.confirm();
		ChangePhone4Activity confirm = App.next(change, ChangePhone4Activity.class);
		App.click(confirm, R.id.bt_ok);
		// OK with an empty SMS code only raises an alert.
		assertEquals("请输入短信验证码!", App.alert());
		// Types the code that the server sent to the new number.
		App.type(confirm, R.id.edt_smscode, App.sms(newPhone));
		App.click(confirm, R.id.bt_ok);
		App.confirm();
		assertEquals("更换手机号码成功，请重新登陆!", ShadowToast.getTextOfLatestToast());
		assertTrue(confirm.isFinishing());
		// The account moves: the old number has none, the new one has the car's vin, and the car's
		// owner is the new number.
		assertNull(App.server.account(app.phone));
		assertEquals(app.vin, App.server.account(newPhone).vin);
		assertEquals(newPhone, App.server.car(app.vin).owner);
	}

	@Test
	public void unbindThisPhoneAsksForThePassword() throws Exception {
		App app = App.loggedIn();
		MyHomeFormActivity myHome = myPage(app);
		// This button asks for the password in a dialog whose view is an EditText.
		App.click(myHome, R.id.btcontrolpannel);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("wrong");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the pending work, so the toast checked next is the result of the password check.
		App.idle();
		assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());

		App.click(myHome, R.id.btcontrolpannel);
		ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(App.PASSWORD);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals("该手机已经解除绑定!", App.alert());
		// A correct password removes the account and the car's owner, and the home screen starts
		// the login screen.
		assertNull(App.server.account(app.phone));
		assertNull(App.server.car(app.vin).owner);
		assertTrue(myHome.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(app.home).peekNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpShowsTheBundledPage() throws Exception {
		App app = App.loggedIn();
		MyHomeFormActivity myHome = myPage(app);
		App.click(myHome, R.id.bthelp);
		HelpActivity help = App.next(myHome, HelpActivity.class);
		WebView web = (WebView) help.findViewById(R.id.help_web);
		assertEquals("file:///android_asset/myhelp.html", shadowOf(web).getLastLoadedUrl());
		// Reads the asset itself to check that the bundled page has the expected content.
		String page = new String(help.getAssets().open("myhelp.html").readAllBytes(), "UTF-8");
		assertTrue(page.contains("远程遥控"));
	}

	@Test
	public void logOutReturnsToTheLoginScreen() throws Exception {
		App app = App.loggedIn();
		MyHomeFormActivity myHome = myPage(app);
		App.click(myHome, R.id.btlogout);
		assertEquals("真的要退出登录吗？", App.alert());
		App.confirm();
		// Logout finishes asynchronously; its toast marks the end.
		App.waitFor(() -> "成功退出登录!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(myHome.isFinishing());
		// Logging in again with the same password shows that logout kept the account.
		app.login(App.PASSWORD);
	}
}
