/*
 * Shows the vehicle's remote status page: it fetches a status snapshot on a background thread,
 * then maps the bytes and bit flags of its dbblock onto the alarm, door, lock, light, battery and
 * temperature views. Results and errors travel as messages to mHandler, which draws them through
 * dealWithResult on the handler's thread. The last full snapshot is kept in
 * VeichleFormActivity.iTBoxClient.TboxStatus, and smaller command replies patch single bits of
 * that snapshot and redraw one icon group through refreshIcon. After a tap, the refresh button
 * stays disabled until a result arrives or a five-second timer turns it back on.
 */
package com.Dallelix.MyTBoxClient;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Dallelix.MyTBox.iTBoxUtilClient;
import com.Dallelix.MyTBox.tools.MyDiaLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CarInfoFormActivity extends BaseFormActivity implements View.OnClickListener {
	private ViewPager mPager = null; // viewPage页卡内容
	private View view1; // 页卡1
	private View view2;
	private View view3;
	private Button btsettingmileage = null;
	private Button btmyinfo = null;
	private Button btchangepwd = null;
	private TextView tv_url = null;
	private ImageView mFortify; // 设防
	private ImageView mDisFortify; // 撤防
	private ImageView mWarning; // 鸣笛
	private TextView mPower; // 蓄电池电压
	private TextView mTemperature; // 车内温度
	private ImageView mCarBox; // 后厢门
	private ImageView mLock; // 车门锁
	private ImageView mDoorLeftBefore; // 左前门
	private ImageView mDoorLeftAfter; // 左后门
	private ImageView mDoorRightBefore; // 右前门
	private ImageView mDoorRightAfter; // 右后门
	private ImageView mLightLocation; // 示位灯
	private ImageView mLightTurn; // 转灯
	private ImageView mLightDippedHead; // 近光灯
	private ImageView mLightDippedDisHead; // 远光灯
	private SeekBar sbAir = null;
	private ImageView mRerfresh = null;
	/**
	 * Group selectors for refreshIcon: ITEM1 redraws the alarm-state and lock icons, ITEM2 the
	 * turn lights, and the literal 3 passed elsewhere selects the dipped headlight.
	 */
	private static final int ITEM1 = 1;
	private static final int ITEM2 = 2;
	/**
	 * Sequence number taken once in onCreate and reused by every status request this page sends.
	 */
	private int seq = 0;
	/**
	 * One reply holder reused by every refresh: TboxGetStatus fills it on the worker thread, and
	 * the same instance is then posted to mHandler as the MSGEND payload.
	 */
	private iTBoxUtilClient.GetResultInfo err = null;
	/**
	 * Created anew by each refresh tap in initTimer; its single task re-enables the refresh button
	 * after the delay.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainbody);
		InitViewPager();
		InitMainFormBtns();
		// Publishes this page's handler through the static MyPushMessageReceiver.mHandler so
		// messages posted there reach this page; onDestroy takes it back.
		MyPushMessageReceiver.mHandler = mHandler;
		seq = iTBoxUtilClient.getSequence();
		// GetResultInfo is an inner class of the client, so it has to be created through the
		// VeichleFormActivity.iTBoxClient instance.
		err = VeichleFormActivity.iTBoxClient.new GetResultInfo();
		// mActivity, and the inflaters set in InitViewPager, must both be assigned before Refresh,
		// which uses them to show the waiting dialog.
		mActivity = this;
		Refresh();
	}

	/**
	 * Redraws one icon group from the cached TboxStatus rather than from a reply, so that snapshot
	 * must already be set, as the 0x0102 branch of dealWithResult does; flags other than 1, 2 and
	 * 3 draw nothing.
	 */
	protected void refreshIcon(int flag) {
		if (flag == ITEM1) {
			// All three alarm icons are switched off first so that at most one ends up lit; a
			// dbblock[2] value outside 0 to 3 leaves all three off.
			setImageViewDrawable(mFortify, R.drawable.car_state_garrison_off);
			setImageViewDrawable(mDisFortify,
					R.drawable.car_state_remove_premunition_off);
			setImageViewDrawable(mWarning, R.drawable.car_state_bell_off);
			if ((VeichleFormActivity.iTBoxClient.TboxStatus.dbblock[2] == 2)
					|| (VeichleFormActivity.iTBoxClient.TboxStatus.dbblock[2] == 1)) {
				setImageViewDrawable(mFortify, R.drawable.car_state_garrison_on);
			} else if (VeichleFormActivity.iTBoxClient.TboxStatus.dbblock[2] == 0) {
				setImageViewDrawable(mDisFortify,
						R.drawable.car_state_remove_premunition_on);
			} else if (VeichleFormActivity.iTBoxClient.TboxStatus.dbblock[2] == 3) {
				setImageViewDrawable(mWarning, R.drawable.car_state_bell_on);
			}
			if ((VeichleFormActivity.iTBoxClient.TboxStatus.dbblock[1] & 0x08) == 0x08) {
				setImageViewDrawable(mLock, R.drawable.car_state_door_look_on);
			} else {
				setImageViewDrawable(mLock, R.drawable.car_state_door_look_off);
			}
		} else if (flag == ITEM2) {
			// Bits 0x08 and 0x04 of dbblock[4] form the turn-light state: 0x4C & 0x0C = 0x0C
			// lights both sides, while 0x48 gives 0x08 and only the left image; the four branches
			// cover every value of the masked pair.
			if ((VeichleFormActivity.iTBoxClient.TboxStatus.dbblock[4] & 0x0C) == 0x0C) {
				setImageViewDrawable(mLightTurn,
						R.drawable.car_state_cornering_lamp_leftandright);
			} else if ((VeichleFormActivity.iTBoxClient.TboxStatus.dbblock[4] & 0x0C) == 0x08) {
				setImageViewDrawable(mLightTurn,
						R.drawable.car_state_cornering_lamp_left);
			} else if ((VeichleFormActivity.iTBoxClient.TboxStatus.dbblock[4] & 0x0C) == 0x04) {
				setImageViewDrawable(mLightTurn,
						R.drawable.car_state_cornering_lamp_right);
			} else if ((VeichleFormActivity.iTBoxClient.TboxStatus.dbblock[4] & 0x0C) == 0x00) {
				setImageViewDrawable(mLightTurn,
						R.drawable.car_state_cornering_lamp_off);
			}
		} else if (flag == 3) {
			if ((VeichleFormActivity.iTBoxClient.TboxStatus.dbblock[4] & 0x40) == 0x40) {
				setImageViewDrawable(mLightDippedHead,
						R.drawable.car_state_dipped_headlight_on);
			} else {
				setImageViewDrawable(mLightDippedHead,
						R.drawable.car_state_dipped_headlight_off);
			}
		}

	}

	/**
	 * Fetches a snapshot without blocking the UI: the waiting dialog is shown first, the request
	 * runs on a new thread, and every outcome is handed to mHandler as a message instead of
	 * touching views from this thread.
	 */
	void Refresh() {

		final MyDiaLog dialog = new MyDiaLog(mActivity);
		dialog.showWaitingDiaLog2(mActivity, inflaters, "正在获取车辆状态信息,请稍等...");
		new Thread() {
			public void run() {
				int result = 0;
				try {
					result = VeichleFormActivity.iTBoxClient.TboxGetStatus(seq,
							iTBoxUtilClient.getNowDateTime(), err);
					dialog.dismiss();
					// Zero means success and the filled err holder becomes the MSGEND payload; any
					// other code posts CMDERROR with the holder's err text, which the handler
					// shows as a toast.
					if (result == 0) {
						Message msg = new Message();
						msg.what = iTBoxUtilClient.MSGEND;
						msg.obj = err;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = iTBoxUtilClient.CMDERROR;
						msg.obj = err.err;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e1) {
					e1.printStackTrace();
					// The throw skips the dismiss inside the try block, so the dialog is closed
					// here as well before the NETERROR text goes out through the same CMDERROR
					// path.
					dialog.dismiss();
					Message msg = new Message();
					msg.what = iTBoxUtilClient.CMDERROR;
					msg.obj = iTBoxUtilClient.NETERROR;
					mHandler.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * 初始化视图选项卡
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.mViewPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		// Kept for Refresh, which needs an inflater to build its waiting dialog.
		inflaters = mInflater;
		view1 = mInflater.inflate(R.layout.activity_car_state, null);

		// The pager holds only this one status page.
		listViews.add(view1);
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mFortify = (ImageView) view1.findViewById(R.id.car_state_fortify);
		// Every status view registers this activity as its click listener, but onClick acts only
		// on the refresh image.
		mFortify.setOnClickListener(this);

		mDisFortify = (ImageView) view1.findViewById(R.id.car_state_dis_fortify);
		mDisFortify.setOnClickListener(this);

		mWarning = (ImageView) view1.findViewById(R.id.car_state_warning);
		mWarning.setOnClickListener(this);

		mPower = (TextView) view1.findViewById(R.id.car_state_power);
		mPower.setOnClickListener(this);

		mTemperature = (TextView) view1
				.findViewById(R.id.car_state_temperature);
		mTemperature.setOnClickListener(this);

		mCarBox = (ImageView) view1.findViewById(R.id.car_state_box);
		mCarBox.setOnClickListener(this);

		mLock = (ImageView) view1.findViewById(R.id.car_state_lock);
		mLock.setOnClickListener(this);

		mDoorLeftBefore = (ImageView) view1.findViewById(R.id.car_state_door_left_before);
		mDoorLeftBefore.setOnClickListener(this);

		mDoorLeftAfter = (ImageView) view1.findViewById(R.id.car_state_door_left_after);
		mDoorLeftAfter.setOnClickListener(this);

		mDoorRightBefore = (ImageView) view1
				.findViewById(R.id.car_state_door_right_before);
		mDoorRightBefore.setOnClickListener(this);

		mDoorRightAfter = (ImageView) view1.findViewById(R.id.car_state_door_right_after);
		mDoorRightAfter.setOnClickListener(this);

		mLightLocation = (ImageView) view1.findViewById(R.id.car_state_light_location);
		mLightLocation.setOnClickListener(this);

		mLightTurn = (ImageView) view1.findViewById(R.id.car_state_light_turn);
		mLightTurn.setOnClickListener(this);

		mLightDippedHead = (ImageView) view1
				.findViewById(R.id.car_state_light_dipped_head);
		mLightDippedHead.setOnClickListener(this);

		mLightDippedDisHead = (ImageView) view1
				.findViewById(R.id.car_state_light_dipped_dis_head);
		mLightDippedDisHead.setOnClickListener(this);


		mRerfresh = (ImageView) view1.findViewById(R.id.img_refresh);
		mRerfresh.setOnClickListener(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handler only while it is still this instance, so a newer page that has
		// since registered its own handler keeps receiving messages.
		if (MyPushMessageReceiver.mHandler == mHandler)
			MyPushMessageReceiver.mHandler = null;
	}

	/**
	 * Bound to the looper of the thread that builds the activity, the main thread, so the worker
	 * thread and the timer hand their results here to update views; case labels must stay
	 * distinct, so CMDERROR and MSGEND differ from 1, 2 and 8888.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes 1 and 2 are not posted by this class. The payload is a packed message string,
			// unpacked into a fresh holder and drawn only when unpacking returns 0; otherwise it
			// is dropped with no feedback.
			case 1:
				iTBoxUtilClient.GetResultInfo info = VeichleFormActivity.iTBoxClient.new GetResultInfo();
				try {
					int ret = VeichleFormActivity.iTBoxClient.TboxUnpackageMessage(
							(String) msg.obj, info);
					if (ret == 0) {
						mRerfresh.setEnabled(true);
						dealWithResult(info);
					}
				} catch (IOException e) {
					// Even after this exception, or a nonzero ret, control still reaches the case
					// 2 call.
					e.printStackTrace();
				}
				// falls through: a pushed message also renews the push registration
			case 2:
				// A holder of its own: err becomes the cached status once a status result is drawn.
				iTBoxUtilClient.TboxPushReg(iTBoxUtilClient.getPhoneNumber(),
						iTBoxUtilClient.pushuserId, iTBoxUtilClient.getImei(),
						iTBoxUtilClient.channelId, 3,
						iTBoxUtilClient.getNowDateTime(), VeichleFormActivity.iTBoxClient.new GetResultInfo());
				break;
			// Posted by the initTimer task, so refresh comes back on when no result has done so
			// within the delay.
			case 8888:
				mRerfresh.setEnabled(true);
				break;
			// msg.obj is a String here: either the reply's err text or NETERROR from Refresh.
			case iTBoxUtilClient.CMDERROR:
				String es = (String) msg.obj;
				MyDiaLog.Toast(mActivity, es, R.drawable.sad);
				break;
			// Result of Refresh; dealWithResult also caches this holder as TboxStatus when its cmd
			// is 0x0102.
			case iTBoxUtilClient.MSGEND:
				iTBoxUtilClient.GetResultInfo resultinfo = (iTBoxUtilClient.GetResultInfo) msg.obj;
				dealWithResult(resultinfo);
				mRerfresh.setEnabled(true);
				VeichleFormActivity.iTBoxClient.refreshAll(resultinfo);
				break;
			default:
				break;
			}

		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_refresh:
			// Stays disabled until a result or the timer's 8888 message re-enables it, so taps
			// cannot start overlapping refreshes meanwhile.
			mRerfresh.setEnabled(false);
			initTimer("close", 5, 5);
			Refresh();
			break;
		default:
			break;
		}
	}


	/**
	 * Draws a reply by command code: 0x0102 is a full snapshot that replaces the cached TboxStatus
	 * and redraws every view, while 0x0302, 0x0402 and 0x0602 patch single bits of the cached
	 * snapshot and redraw one group through refreshIcon; unknown codes are ignored.
	 */
	public void dealWithResult(iTBoxUtilClient.GetResultInfo rs) {
		switch (rs.cmd) {
		case 0x0102:
			VeichleFormActivity.iTBoxClient.TboxStatus = rs;
			// Battery voltage counts in steps of 0.2 V: dbblock[0] = 62 gives 12.4 and the text "
			// 12.4V", padded to a width of 6.
			float power = rs.dbblock[0] * 0.2F;
			mPower.setText(String.format("%6.1fV", power));

			setImageViewDrawable(mFortify, R.drawable.car_state_garrison_off);
			setImageViewDrawable(mDisFortify,
					R.drawable.car_state_remove_premunition_off);
			setImageViewDrawable(mWarning, R.drawable.car_state_bell_off);
			if ((rs.dbblock[2] == 2) || (rs.dbblock[2] == 1)) {
				setImageViewDrawable(mFortify, R.drawable.car_state_garrison_on);
			} else if (rs.dbblock[2] == 0) {
				setImageViewDrawable(mDisFortify,
						R.drawable.car_state_remove_premunition_on);
			} else if (rs.dbblock[2] == 3) {
				setImageViewDrawable(mWarning, R.drawable.car_state_bell_on);
			}
			// Temperature is sign and magnitude: bit 0x80 is the sign and the low 7 bits the
			// degrees, so 0x85 shows "-5" and 0x19 shows "25".
			byte a = (byte) rs.dbblock[5];
			if ((a & 0x80) == 0x80) {
				mTemperature.setText(String.format("-%d", a & 0x7f));
			} else {
				mTemperature.setText(String.format("%d", a & 0x7f));
			}
			// dbblock[1] holds one bit per view, 0x04 rear box, 0x08 lock, 0x80 mDoorLeftBefore,
			// 0x40 mDoorRightBefore, 0x20 mDoorLeftAfter and 0x10 mDoorRightAfter, and a set bit
			// selects the on image.
			if ((rs.dbblock[1] & 0x04) == 0x04) {
				setImageViewDrawable(mCarBox, R.drawable.car_state_box_red_on);
			} else {
				setImageViewDrawable(mCarBox, R.drawable.car_state_box_off_btn);
			}
			if ((rs.dbblock[1] & 0x08) == 0x08) {
				setImageViewDrawable(mLock, R.drawable.car_state_door_look_on);
			} else {
				setImageViewDrawable(mLock, R.drawable.car_state_door_look_off);
			}
			if ((rs.dbblock[1] & 0x80) == 0x80) {
				setImageViewDrawable(mDoorLeftBefore,
						R.drawable.car_state_door_left_on);
			} else {
				setImageViewDrawable(mDoorLeftBefore,
						R.drawable.car_state_door_left_off);
			}
			if ((rs.dbblock[1] & 0x40) == 0x40) {
				setImageViewDrawable(mDoorRightBefore,
						R.drawable.car_state_door_right_1_on);
			} else {
				setImageViewDrawable(mDoorRightBefore,
						R.drawable.car_state_door_right_1_off);
			}
			if ((rs.dbblock[1] & 0x20) == 0x20) {
				setImageViewDrawable(mDoorLeftAfter,
						R.drawable.car_state_door_left_on);
			} else {
				setImageViewDrawable(mDoorLeftAfter,
						R.drawable.car_state_door_left_off);
			}
			if ((rs.dbblock[1] & 0x10) == 0x10) {
				setImageViewDrawable(mDoorRightAfter,
						R.drawable.car_state_door_right_1_on);
			} else {
				setImageViewDrawable(mDoorRightAfter,
						R.drawable.car_state_door_right_1_off);
			}
			// dbblock[4] bits: 0x20 position lamp, 0x80 mLightDippedDisHead, 0x40
			// mLightDippedHead, and the 0x0C pair for the turn lights, decoded as in refreshIcon.
			if ((rs.dbblock[4] & 0x20) == 0x20) {
				setImageViewDrawable(mLightLocation,
						R.drawable.position_lamp_on);
			} else {
				setImageViewDrawable(mLightLocation,
						R.drawable.position_lamp_off);
			}
			if ((rs.dbblock[4] & 0x80) == 0x80) {
				setImageViewDrawable(mLightDippedDisHead,
						R.drawable.car_state_high_beam_on);
			} else {
				setImageViewDrawable(mLightDippedDisHead,
						R.drawable.car_state_high_beam_off);
			}
			if ((rs.dbblock[4] & 0x40) == 0x40) {
				setImageViewDrawable(mLightDippedHead,
						R.drawable.car_state_dipped_headlight_on);
			} else {
				setImageViewDrawable(mLightDippedHead,
						R.drawable.car_state_dipped_headlight_off);
			}
			if ((rs.dbblock[4] & 0x0C) == 0x0C) {
				setImageViewDrawable(mLightTurn,
						R.drawable.car_state_cornering_lamp_leftandright);
			} else if ((rs.dbblock[4] & 0x0C) == 0x08) {
				setImageViewDrawable(mLightTurn,
						R.drawable.car_state_cornering_lamp_left);
			} else if ((rs.dbblock[4] & 0x0C) == 0x04) {
				setImageViewDrawable(mLightTurn,
						R.drawable.car_state_cornering_lamp_right);
			} else if ((rs.dbblock[4] & 0x0C) == 0x00) {
				setImageViewDrawable(mLightTurn,
						R.drawable.car_state_cornering_lamp_off);
			}
			break;

		case 0x0302:
			// Only sub-code 0x01 is handled: it sets the cached alarm state to 2, which
			// refreshIcon draws as fortified, and copies the reply's dbblock[1] so the lock icon
			// follows; other sub-codes change nothing. This writes into TboxStatus, so a snapshot
			// must already be cached.
			switch (rs.dbblock[0]) {
			case 0x01:// 设防
				VeichleFormActivity.iTBoxClient.TboxStatus.dbblock[2] = 2;
				VeichleFormActivity.iTBoxClient.TboxStatus.dbblock[1] = rs.dbblock[1];
				refreshIcon(ITEM1);
				break;
			}
			break;
		case 0x0402:
			switch (rs.dbblock[0]) {
			case 0x02:// 近光灯
				// Mask 0xBF clears only bit 0x40, so 0xE4 becomes 0xA4 and the dipped headlight
				// icon turns off.
				VeichleFormActivity.iTBoxClient.TboxStatus.dbblock[4] &= 0xBF;
				refreshIcon(3);
				break;
			}
			break;
		case 0x0602:
			switch (rs.dbblock[0]) {
			case 0x02:// 转向灯
				// Mask 0xF3 clears both turn bits 0x0C, so 0x6C becomes 0x60 and refreshIcon draws
				// both turn lights off.
				VeichleFormActivity.iTBoxClient.TboxStatus.dbblock[4] &= 0xf3;
				refreshIcon(ITEM2);
				break;
			}
			break;
		case iTBoxUtilClient.ERROR:
			MyDiaLog.Toast(mActivity, getResources().getString(R.string.errmessage), R.drawable.sad);
			break;

		default:
			break;
		}
	}

	/**
	 * Schedules a one-shot task after delayTime seconds (5 gives 5000 ms) that stops its own timer
	 * and task and posts 8888, so the handler re-enables refresh on the UI thread.
	 */
	private void initTimer(String action, int delayTime, int time) {
		mTimer = new Timer(); // 初始化Timer
		mTimerTask = new TimerTask() { // 初始化TimerTask，并实现run()方法
			public void run() {
				mTimer.purge();
				// Cancelling from inside run is allowed and lets the timer thread exit once this
				// task finishes.
				mTimer.cancel(); // 停掉定时器
				mTimerTask.cancel(); // 停掉定时器任务，这样就能保证每次启动都是新的

				Message msg = new Message();
				msg.what = 8888;
				msg.obj = err;
				mHandler.sendMessage(msg);
			} // run()结束

		};

		mTimer.schedule(mTimerTask, delayTime * 1000);

	}

}
