package com.Dallelix.MyTBoxClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.Dallelix.MyTBox.iTBoxUtilClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import tboxserver.TBoxServer;

/** The home screen's commands: lock, trunk, lamp, car state, and exit. */
@RunWith(HostRunner.class)
public class HomeTest {

	static int icon(TextView view) {
		// Compound drawables come in the order left, top, right, bottom, so index 1 is the icon
		// drawn above the button's text.
		Drawable top = view.getCompoundDrawables()[1];
		return shadowOf(top).getCreatedFromResId();
	}

	/**
	 * An ImageView holds a single drawable, so no index is needed, unlike the TextView overload.
	 */
	static int icon(android.widget.ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void unlockThenLockAskForThePassword() throws Exception {
		App app = App.loggedIn();
		TBoxServer.Car car = App.server.car(app.vin);
		TextView lock = (TextView) app.home.findViewById(R.id.btnLock);

		App.click(app.home, R.id.btnLock);
		Dialog dialog = App.dialog();
		// The dialog's own view is passed as the screen: View.findViewById returns the view itself
		// when its id matches, so App.find resolves it.
		App.type(dialog.findViewById(R.id.dialog_home_lock_pwd), R.id.dialog_home_lock_pwd, "not-my-password");
		App.click(dialog.findViewById(R.id.dialog_home_locks_true), R.id.dialog_home_locks_true);
		// The rejection toast is checked without waitFor and the car is unchanged, so a wrong
		// password is turned down before any server call changes the car.
		assertEquals("密码错误!!!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, car.db[2]);

		// The same dialog stays open after the rejection and is reused for the second try.
		App.type(dialog.findViewById(R.id.dialog_home_lock_pwd), R.id.dialog_home_lock_pwd, App.PASSWORD);
		App.click(dialog.findViewById(R.id.dialog_home_locks_true), R.id.dialog_home_locks_true);
		App.waitFor(() -> "解锁成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, car.db[2]);
		assertEquals(R.drawable.home_lock_on, icon(lock));

		App.click(app.home, R.id.btnLock);
		dialog = App.dialog();
		App.type(dialog.findViewById(R.id.dialog_home_lock_pwd), R.id.dialog_home_lock_pwd, App.PASSWORD);
		App.click(dialog.findViewById(R.id.dialog_home_locks_true), R.id.dialog_home_locks_true);
		App.waitFor(() -> "闭锁成功!".equals(ShadowToast.getTextOfLatestToast()));
		// Only bit 0x08 of db[1] is checked, so other bits in that byte may take any value.
		assertEquals(0x08, car.db[1] & 0x08);
		assertEquals(R.drawable.home_lock_close, icon(lock));
	}

	@Test
	public void trunkOpensWithThePassword() throws Exception {
		App app = App.loggedIn();
		App.click(app.home, R.id.home_window);
		Dialog dialog = App.dialog();
		App.type(dialog.findViewById(R.id.dialog_home_lock_pwd), R.id.dialog_home_lock_pwd, App.PASSWORD);
		// The trunk dialog confirms with dialog_home_lock_true, which is a different id from the
		// lock dialog's dialog_home_locks_true.
		App.click(dialog.findViewById(R.id.dialog_home_lock_true), R.id.dialog_home_lock_true);
		App.waitFor(() -> "打开行李箱成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0x04, App.server.car(app.vin).db[1] & 0x04);
		assertEquals(R.drawable.car_state_box_on, icon((TextView) app.home.findViewById(R.id.bt_car_box)));
	}

	@Test
	public void lowBeamLampOnAndOff() throws Exception {
		App app = App.start().register();
		TBoxServer.Car car = App.server.car(app.vin);
		// The byte is set before login so that the status fetched at login already carries it.
		car.db[4] |= 0x80; // the high beam is on
		app.login(App.PASSWORD);
		App.click(app.home, R.id.home_light);
		OpenLampFormActivity lamp = App.next(app.home, OpenLampFormActivity.class);
		// Only the first visit presses choose; the second visit turns the lamp off with
		// car_light_on alone.
		App.click(lamp, R.id.choose);
		App.click(lamp, R.id.car_light_on);
		App.waitFor(lamp::isFinishing);
		assertEquals("打开近光灯成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(0x40, car.db[4] & 0x40);
		// Back on home, the screen is drawn again from the cached status.
		Instrumentation lifecycle = new Instrumentation();
		// Pausing and resuming home makes it redraw from the status it cached, because the lamp
		// screen that sent the command has finished.
		lifecycle.callActivityOnPause(app.home);
		lifecycle.callActivityOnResume(app.home);
		assertEquals(R.drawable.home_car_light_on, icon((TextView) app.home.findViewById(R.id.bt_car_light)));

		App.click(app.home, R.id.home_light);
		OpenLampFormActivity off = App.next(app.home, OpenLampFormActivity.class);
		App.click(off, R.id.car_light_on);
		App.waitFor(() -> "关闭近光灯成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, car.db[4] & 0x40);
		assertEquals(R.drawable.home_car_light_off, icon((TextView) app.home.findViewById(R.id.bt_car_light)));
	}

	@Test
	public void carStateShowsTheStatusAndRefreshes() throws Exception {
		App app = App.loggedIn();
		TBoxServer.Car car = App.server.car(app.vin);
		// Bit 0x80 of db[1] is set before the car-state screen opens, and the test expects the
		// fortify icon to be drawn as on.
		car.db[1] |= 0x80;
		App.click(app.home, R.id.bt_statics);
		CarInfoFormActivity state = App.next(app.home, CarInfoFormActivity.class);
		TextView power = (TextView) state.findViewById(R.id.car_state_power);
		// The power field is empty until the status arrives from the server, so its first
		// non-empty text marks that the status has been drawn.
		App.waitFor(() -> !power.getText().toString().isEmpty());
		assertEquals("  12.6V", power.getText().toString());
		assertEquals("25", ((TextView) state.findViewById(R.id.car_state_temperature)).getText().toString());
		assertEquals(R.drawable.car_state_garrison_on, icon((android.widget.ImageView) state.findViewById(R.id.car_state_fortify)));
		assertEquals(R.drawable.car_state_door_left_on, icon((android.widget.ImageView) state.findViewById(R.id.car_state_door_left_before)));

		car.db[0] = 60;
		car.db[5] = 0x85;
		App.click(state, R.id.img_refresh);
		App.waitFor(() -> power.getText().toString().equals("  12.0V"));
		assertEquals("-5", ((TextView) state.findViewById(R.id.car_state_temperature)).getText().toString());
	}

	@Test
	public void exitFromHomeLogsOutAndClosesTheScreens() throws Exception {
		App app = App.loggedIn();
		App.click(app.home, R.id.bt_myhome);
		MyHomeFormActivity myHome = App.next(app.home, MyHomeFormActivity.class);
		// The exit button is pressed on home while MyHome is open on top of it, so the test checks
		// that exiting closes both screens.
		App.click(app.home, R.id.ibtlogininout);
		assertEquals("确认要退出?", App.alert());
		App.confirm();
		App.waitFor(app.home::isFinishing);
		assertTrue(myHome.isFinishing());
		iTBoxUtilClient.GetResultInfo res = VeichleFormActivity.iTBoxClient.new GetResultInfo();
		// After the exit, the client's status call fails with the re-login error, which shows the
		// session was ended and not just the screens closed.
		assertNotEquals(0, VeichleFormActivity.iTBoxClient.TboxGetStatus(1, iTBoxUtilClient.getNowDateTime(), res));
		assertEquals("请重新登录", res.err);
	}
}
