package com.Dallelix.MyTBoxClient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.Dallelix.MyTBox.Sign.SignatureUtil;
import com.Dallelix.MyTBox.iTBoxUtilClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tboxserver.TBoxServer;

/**
 * Starts the app as a user does, against the server stand-in, and logs in.
 */
public final class App {
	public static final String PASSWORD = "Secret2024";
	public static TBoxServer server;
	private static final StringBuffer console = new StringBuffer();
	private static final AtomicInteger users = new AtomicInteger();

	public final String phone;
	public final String vin;
	public VeichleFormActivity home;

	private App(String phone, String vin) {
		this.phone = phone;
		this.vin = vin;
	}

	/** A new phone of its own, with the app started on it: the login screen is open. */
	public static App start() throws Exception {
		int n = users.incrementAndGet();
		App app = new App(String.format("139%08d", (System.nanoTime() / 1000 + n) % 100000000), "LVIN" + System.nanoTime() + n);
		if (server == null) {
			System.setOut(new PrintStream(System.out, true) {
				@Override
				public void println(String line) {
					super.println(line);
					console.append(line).append('\n');
				}
			});
			server = new TBoxServer(0);
			server.start();
			System.setProperty("javax.net.ssl.trustStore", server.getKeyStore().getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", TBoxServer.KEYSTORE_PASSWORD);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		}
		// The app's own address, its scheme and path, with this machine's stand-in as the host.
		iTBoxUtilClient.BaseURI = iTBoxUtilClient.BaseURI.replaceFirst("//[^/]+", "//127.0.0.1:" + server.getPort());
		reset();
		Application context = RuntimeEnvironment.getApplication();
		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number("+86" + app.phone);
		shadowOf(tm).setDeviceId("86" + app.phone.substring(3) + "12345");
		app.home = Robolectric.buildActivity(VeichleFormActivity.class).setup().get();
		return app;
	}

	/** The app's statics outlive a test in the host; a new start begins without them. */
	private static void reset() throws Exception {
		BaseFormActivity.currentActivity = null;
		MyPushMessageReceiver.mHandler = null;
		LoginActivity.loginfo = null;
		LoginActivity.password = "";
		for (Object[] f : new Object[][] {{MyActivityManager.class, "instance"}, {LocalBroadcastManager.class, "mInstance"}}) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** Registers this phone as the owner of its car, as the register screens do it. */
	public App register() throws Exception {
		iTBoxUtilClient client = VeichleFormActivity.iTBoxClient;
		iTBoxUtilClient.GetResultInfo res = client.new GetResultInfo();
		assertTrue(res.err, client.TboxUserReg(vin, "沪A12345", phone, "张三", "", iTBoxUtilClient.getImei(), "a@b.cn",
				iTBoxUtilClient.getNowDateTime(), "0", securityCode(), res) == 0);
		assertTrue(res.err, client.TboxSavePwd(phone, iTBoxUtilClient.getImei(), SignatureUtil.MD5(PASSWORD), sms(phone),
				"0", iTBoxUtilClient.getNowDateTime(), res) == 0);
		return this;
	}

	/** The car's security code, asked at the owner's registration. */
	public String securityCode() {
		return "SP" + vin.substring(4, 10);
	}

	/** The app started again on the same phone: the login screen is open. */
	public App relaunch() {
		home = Robolectric.buildActivity(VeichleFormActivity.class).setup().get();
		return this;
	}

	/** The dialog shown last. */
	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the alert dialog shown last. */
	public static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Presses the positive button of the alert dialog shown last. */
	public static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Types phone and password on the open login screen, logs in and hands the result home. */
	public App login(String password) throws Exception {
		return login(next(home, LoginActivity.class), password);
	}

	/** Logs in on the given login screen, opened from home, and hands the result home. */
	public App login(LoginActivity login, String password) throws Exception {
		type(login, R.id.userEditText, phone);
		type(login, R.id.pwdEditText, password);
		click(login, R.id.ibtLogin);
		waitFor(login::isFinishing);
		// Only the home screen's status result replaces this holder: then the status is drawn.
		iTBoxUtilClient.GetResultInfo before = VeichleFormActivity.iTBoxClient.new GetResultInfo();
		VeichleFormActivity.iTBoxClient.TboxStatus = before;
		returnResult(login, home);
		waitFor(() -> VeichleFormActivity.iTBoxClient.TboxStatus != before);
		assertTrue(VeichleFormActivity.iTBoxClient.TboxStatus.cmd == 0x0102);
		return this;
	}

	/** Registered, logged in and on the home screen with the car's status drawn. */
	public static App loggedIn() throws Exception {
		return start().register().login(PASSWORD);
	}

	/** The activity that the given one started last, created and resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started from " + from, intent != null);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands the finished activity's result to the one that started it. */
	public static void returnResult(Activity finished, Activity caller) {
		ShadowActivity shadow = shadowOf(finished);
		shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		idle();
	}

	public static void type(Object screen, int id, String text) {
		EditText edit = (EditText) find(screen, id);
		edit.setText(text);
		idle();
	}

	public static void click(Object screen, int id) {
		View v = find(screen, id);
		assertTrue("disabled: " + id, v.isEnabled());
		v.performClick();
		idle();
	}

	public static View find(Object screen, int id) {
		View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
		assertTrue("no view " + id, v != null);
		return v;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds: the app's server calls run on threads of their own. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	/** The last code the server stand-in sent to the phone by SMS, as its console shows it. */
	public static String sms(String phone) {
		Matcher m = Pattern.compile("SMS to " + phone + ": [^\\n]* (\\S+)$", Pattern.MULTILINE).matcher(console);
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		assertTrue("no SMS to " + phone, code != null);
		return code;
	}
}
