package com.Dallelix.MyTBoxClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;

/** The frame every screen shares: its page, the alarm dialog, re-login. */
@RunWith(HostRunner.class)
public class FrameTest {

	@Test
	public void footerOpensScreensWithTheirPage() throws Exception {
		App app = App.loggedIn();
		assertEquals(1, ((ViewPager) app.home.findViewById(R.id.mViewPager)).getAdapter().getCount());
		App.click(app.home, R.id.bt_statics);
		// App.next asserts that the click started this exact screen class, so a footer button
		// wired to the wrong screen fails here.
		CarInfoFormActivity state = App.next(app.home, CarInfoFormActivity.class);
		assertEquals(1, ((ViewPager) state.findViewById(R.id.mViewPager)).getAdapter().getCount());
		App.click(state, R.id.bt_myhome);
		MyHomeFormActivity myHome = App.next(state, MyHomeFormActivity.class);
		assertEquals(1, ((ViewPager) myHome.findViewById(R.id.mViewPager)).getAdapter().getCount());
		App.click(myHome, R.id.bt_FirstPage);
		// The first-page intent is only inspected and never built into a new activity, because the
		// flag below should bring the existing home screen forward instead of creating a second
		// one.
		Intent first = shadowOf(myHome).getNextStartedActivity();
		assertEquals(VeichleFormActivity.class.getName(), first.getComponent().getClassName());
		assertTrue((first.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
	}

	@Test
	public void alarmStaysListedAcrossScreens() throws Exception {
		App app = App.loggedIn();
		App.click(app.home, R.id.bt_myhome);
		MyHomeFormActivity myHome = App.next(app.home, MyHomeFormActivity.class);
		// The phone number in the text keeps this alarm apart from any alarm left by another test
		// in the same host.
		myHome.showAlarmDiaLog("通知", "年检到期 " + app.phone);
		App.idle();
		assertEquals("年检到期 " + app.phone, PushTest.lastAlarm().get("message"));
		App.dialog().dismiss();

		App.click(myHome, R.id.bt_statics);
		CarInfoFormActivity state = App.next(myHome, CarInfoFormActivity.class);
		App.click(state, R.id.btNewMessage);
		assertTrue(App.dialog().isShowing());
		boolean listed = false;
		// The list belongs to the dialog, so it is looked up on the dialog rather than on the
		// activity.
		ListView rows = (ListView) App.dialog().findViewById(R.id.lv_message);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each row is a map, and any row whose "message" entry matches counts, whatever its
			// position.
			listed |= ("年检到期 " + app.phone).equals(((Map<?, ?>) rows.getAdapter().getItem(i)).get("message"));
		}
		assertTrue(listed);
	}

	@Test
	public void reloginComesBackToTheHomeScreen() throws Exception {
		App app = App.loggedIn();
		App.click(app.home, R.id.bt_myhome);
		MyHomeFormActivity myHome = App.next(app.home, MyHomeFormActivity.class);
		// app.login below takes the login screen from home's next started activity, so this passes
		// only if the retry started the login screen from home.
		VeichleFormActivity.iTBoxClient.retryLogin();
		assertTrue(myHome.isFinishing());
		assertFalse(app.home.isFinishing());
		App.server.car(app.vin).db[2] = 0;
		app.login(App.PASSWORD);
		assertEquals(0, VeichleFormActivity.iTBoxClient.TboxStatus.dbblock[2]);
		assertEquals(R.drawable.home_lock_on, HomeTest.icon((android.widget.TextView) app.home.findViewById(R.id.btnLock)));
	}
}
