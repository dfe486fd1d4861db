/*
 * Tests the alarm history list opened from my page. Events recorded on the server appear one per
 * row, with alternating layouts, icons and colours, and a refusal from the server shows its text
 * as a toast.
 */
package com.Dallelix.MyTBoxClient;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Dallelix.MyTBox.iTBoxUtilClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The car's alarm history on my page. */
@RunWith(HostRunner.class)
public class AlarmHistoryTest {

	static AlarmFormActivity alarms(App app) {
		MyHomeFormActivity myHome = MyPageTest.myPage(app);
		App.click(myHome, R.id.btenquiryalarm);
		return App.next(myHome, AlarmFormActivity.class);
	}

	@Test
	public void listsTheCarsEventsInAlternatingRows() throws Exception {
		App app = App.loggedIn();
		iTBoxUtilClient client = VeichleFormActivity.iTBoxClient;
		// Two lock commands sent through the client and then one server-side alarm give three
		// events, listed in that order.
		client.TboxLockOrUnlock(1, (byte) 2, iTBoxUtilClient.getNowDateTime(), client.new GetResultInfo());
		client.TboxLockOrUnlock(2, (byte) 1, iTBoxUtilClient.getNowDateTime(), client.new GetResultInfo());
		App.server.car(app.vin).alarm("车辆被触碰");

		AlarmFormActivity screen = alarms(app);
		ListView list = (ListView) screen.findViewById(R.id.lv_alarm);
		// The adapter is set once the history arrives asynchronously.
		App.waitFor(() -> list.getAdapter() != null);
		ListAdapter rows = list.getAdapter();
		assertEquals(3, rows.getCount());
		View first = rows.getView(0, null, list);
		View second = rows.getView(1, null, list);
		View third = rows.getView(2, null, list);
		// Rows alternate layouts: rows 0 and 2 fill tv_alarm1 and imageView1, and row 1 fills
		// tv_alarm2 and imageView2.
		assertEquals(true, ((TextView) first.findViewById(R.id.tv_alarm1)).getText().toString().endsWith("解锁完成"));
		assertEquals(true, ((TextView) second.findViewById(R.id.tv_alarm2)).getText().toString().endsWith("闭锁完成"));
		assertEquals(true, ((TextView) third.findViewById(R.id.tv_alarm1)).getText().toString().endsWith("车辆被触碰"));
		// The first row's mark is red and its text uses R.color.red, while the second row's mark
		// is yellow.
		assertEquals(R.drawable.history_ciecle_red, HomeTest.icon((ImageView) first.findViewById(R.id.imageView1)));
		assertEquals(R.drawable.history_circle_yellow, HomeTest.icon((ImageView) second.findViewById(R.id.imageView2)));
		assertEquals(screen.getResources().getColor(R.color.red),
				((TextView) first.findViewById(R.id.tv_alarm1)).getCurrentTextColor());
	}

	@Test
	public void aRefusalShowsItsText() throws Exception {
		App app = App.loggedIn();
		// An account without a VIN makes the server refuse, and its text is what the toast must
		// show.
		App.server.account(app.phone).vin = "";
		alarms(app);
		App.waitFor(() -> "该手机未绑定车辆".equals(ShadowToast.getTextOfLatestToast()));
	}
}
