/*
 * Tests that play the push cloud through the stub's broadcast and check where the app shows what
 * arrives. cloud sends one push of a given kind. alarms and lastAlarm then read the rows of the
 * latest dialog's list, where MyPushMessageReceiver puts messages and notices. One test checks
 * that the bind from login reaches the server's account.
 */
package com.Dallelix.MyTBoxClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.Dallelix.MyTBox.iTBoxUtilClient;
import com.baidu.android.pushservice.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Push: the bind is registered with the server; vehicle alarms and notices reach the screen. */
@RunWith(HostRunner.class)
public class PushTest {

	/**
	 * Extras come in name/value pairs: ("title","a","description","b") puts two extras, and an odd
	 * count throws on extras[i + 1]. Idling afterwards delivers the broadcast and runs what it
	 * posts.
	 */
	static void cloud(String kind, String... extras) {
		Intent intent = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		PushMessageReceiver.send(RuntimeEnvironment.getApplication(), kind, intent);
		App.idle();
	}

	/** The rows of the alarm dialog shown last. */
	static ListAdapter alarms() {
		return ((ListView) App.dialog().findViewById(R.id.lv_message)).getAdapter();
	}

	/** The last row of the alarm dialog shown last: its type and message. */
	static Map<?, ?> lastAlarm() {
		ListAdapter rows = alarms();
		// With no rows this asks for item -1.
		return (Map<?, ?>) rows.getItem(rows.getCount() - 1);
	}

	@Test
	public void bindIsRegisteredWithTheServer() throws Exception {
		App app = App.loggedIn();
		// The bind reaches the server asynchronously after login, so the test waits until the
		// account holds a channel.
		App.waitFor(() -> App.server.account(app.phone).pushChannel != null);
		assertEquals(iTBoxUtilClient.channelId, App.server.account(app.phone).pushChannel);
		assertTrue(iTBoxUtilClient.pushuserId.length() > 0);
	}

	@Test
	public void vehicleAlarmMessageIsShownInTheAlarmDialog() throws Exception {
		App.loggedIn();
		cloud("message", "message", "{\"cmd\":41127,\"alarm\":1,\"appseq\":1,\"db1\":0}");
		// The test expects this payload to be shown as an alarm row with its text.
		assertEquals("报警", lastAlarm().get("type"));
		assertEquals("车辆被触碰，请注意车辆安全!", lastAlarm().get("message"));

		// A plain message after an alarm is no alarm; a lamp switched off reports its success.
		cloud("message", "message", "{\"cmd\":1028,\"alarm\":1,\"appseq\":2,\"db1\":1}");
		assertEquals("消息", lastAlarm().get("type"));
		assertEquals("近光灯关闭成功!", lastAlarm().get("message"));
	}

	@Test
	public void aClosedScreenNoLongerTakesTheAlarms() throws Exception {
		App.loggedIn();
		// After one screen is destroyed and another is live, one push must still add exactly one
		// row to the latest dialog, not two.
		Robolectric.buildActivity(CarInfoFormActivity.class).setup().pause().stop().destroy();
		Robolectric.buildActivity(CarInfoFormActivity.class).setup();
		cloud("message", "message", "{\"cmd\":41127,\"alarm\":1,\"appseq\":1,\"db1\":0}");
		int rows = alarms().getCount();
		cloud("message", "message", "{\"cmd\":41127,\"alarm\":1,\"appseq\":2,\"db1\":0}");
		assertEquals(rows + 1, alarms().getCount());
	}

	@Test
	public void noticeReachesTheScreenOrTheMessageList() throws Exception {
		App.loggedIn();
		cloud("notification_arrived", "title", "保养提醒", "description", "请于下周保养");
		assertEquals("保养提醒", lastAlarm().get("type"));
		assertEquals("请于下周保养", lastAlarm().get("message"));

		// Without the handler, a clicked notice starts the message list screen instead of reaching
		// the dialog.
		MyPushMessageReceiver.mHandler = null;
		cloud("notification_clicked", "title", "通知", "description", "系统升级");
		Application application = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(application).getNextStartedActivity();
		assertEquals(CustomMessageFromActivity.class.getName(), started.getComponent().getClassName());
		// The list screen is built from the very intent that was started, so its extras apply.
		CustomMessageFromActivity list = Robolectric.buildActivity(CustomMessageFromActivity.class, started).setup().get();
		ListAdapter rows = ((ListView) list.findViewById(R.id.lv_msg)).getAdapter();
		int count = rows.getCount();
		assertEquals("系统升级", ((Map<?, ?>) rows.getItem(count - 1)).get("message"));

		cloud("notification_arrived", "title", "通知", "description", "再次提醒");
		// While the list screen is open, an arrived notice is added to it at index count.
		assertEquals(count + 1, rows.getCount());
		assertEquals("再次提醒", ((Map<?, ?>) rows.getItem(count)).get("message"));
		App.click(list, R.id.positiveButton);
	}
}
