/*
 * Lets the user start or stop the vehicle's air conditioner remotely. Cool or Hot fills the air
 * parameters and enables Next. Next opens a dialog with a picture code and duration radios, and a
 * correct code starts a worker thread that calls TboxOpenAirCondition; Close calls
 * TboxCloseAirCondition the same way. Each worker posts MSGEND with the shared err result, or
 * CMDERROR with a text, to mHandler, which passes results to dealWithResult. Before sending,
 * mHandler is installed in MyPushMessageReceiver so pushed replies arrive as code 1 and join the
 * same path; onDestroy removes it. The fields air, seq and err are shared between click handlers
 * and worker threads.
 */
package com.Dallelix.MyTBoxClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Dallelix.MyTBox.iTBoxUtilClient;
import com.Dallelix.MyTBox.tools.MyDiaLog;
import com.Dallelix.MyTBox.tools.PushMessageInfo;
import com.Dallelix.MyTBox.tools.RamdonCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AirConditionFormActivity extends BaseFormActivity implements
		OnClickListener {
	/** 定时器 **/
	private Timer mTimer;
	/**
	 * Task of the one-shot Close re-enable timer; recreated on each initTimer call together with
	 * mTimer.
	 */
	private TimerTask mTimerTask;
	private Activity mActivity;

	private Button mCool;
	private Button mHot;
	private Button mClose;
	private Button mNext;
	private TextView mTemperature;
	private ViewPager mPager = null;
	private Button btsettingmileage = null;
	private Button btmyinfo = null;
	private Button btchangepwd = null;
	private TextView tv_url = null;
	private TextView tv_oil=null;
	private SeekBar sbAir = null;
	/**
	 * Open parameters passed as air[0..4] to TboxOpenAirCondition; index 4 is the run time,
	 * overwritten from the radio choice when the code is confirmed.
	 */
	private byte[] air = new byte[5];

	/**
	 * Fetched fresh from iTBoxUtilClient.getSequence() before each open or close, then read by the
	 * worker thread.
	 */
	private int seq = 0;

	private View view;
	private View view1;
	private View view2;
	private View view3;
	private static final int ITEM1 = 1;
	private static final int ITEM2 = 2;

	private RadioButton mRadio0 = null;
	private RadioButton mRadio1 = null;
	private RadioButton mRadio2 = null;
	private RadioButton mRadio3 = null;
	private EditText edt_code = null;
	
	/**
	 * Result holder filled by the client call; recreated before each request and sent to mHandler
	 * as MSGEND's obj, or its err text as CMDERROR's obj.
	 */
	private iTBoxUtilClient.GetResultInfo err=null ;

	/**
	 * Rebuilds sbAir's progress drawable on every change: the ac image is drawn into the band from
	 * 9/40 to 32/40 of its height, then blocks are filled from the centre toward the progress
	 * value.
	 */
	private SeekBar.OnSeekBarChangeListener barChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Resources res = getResources();
			Bitmap srcbitmap = BitmapFactory.decodeResource(res, R.drawable.ac);
			int w = srcbitmap.getWidth();
			int h = srcbitmap.getHeight();
			Bitmap bitmap = Bitmap.createBitmap(w, h, srcbitmap.getConfig());
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			// The colour depends only on progress: 10 and above green, 9 and below red.
			if (progress > 9)
				paint.setColor(res.getColor(R.color.green));
			else
				paint.setColor(res.getColor(R.color.red));
			Rect rect = new Rect(0, 20, 300, 60);
			Matrix matrix = new Matrix();
			canvas.drawBitmap(srcbitmap, new Rect(0, 0, w, h),
					new Rect(0, h * 9 / 40, w, h * 32 / 40), paint);
			Drawable drawable = null;
			// 刻度条共17格，以第8格为中点向左或向右填充色块
			int wd = (w - 2) / 17;
			// Left fill: progress 5 runs i=8,7,6 and paints block positions 7,6,5. Right fill:
			// progress 11 runs i=9..11 and paints positions 9..11. Position 8, the centre, is
			// never painted.
			if (progress < 8) {
				for (int i = 8; i > progress; i--)
					canvas.drawRect((i - 1) * wd + 3, h * 9 / 40 + 2,
							(i - 1) * wd + wd, h * 32 / 40 - 2, paint);
				drawable = new BitmapDrawable(res, bitmap);
			} else if (progress > 8) {
				for (int i = 9; i < progress + 1; i++)
					canvas.drawRect(wd * i + 3, h * 9 / 40 + 2,
							wd * i + wd, h * 32 / 40 - 2, paint);
				drawable = new BitmapDrawable(res, bitmap);
			} else if (progress == 8) {
				drawable = new BitmapDrawable(res, bitmap);
			}
			// The three branches cover every int, so drawable is always set here.
			sbAir.setProgressDrawable(drawable);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainbody);
		InitViewPager();
		setBackOnClick();
		InitMainFormBtns();
		// Kept as the Context for dialogs and toasts built inside the anonymous listeners, where
		// this would mean the listener.
		mActivity = this;
		// InitViewPager uses getLayoutInflater() directly, so assigning the inherited inflaters
		// here is enough for the click handlers that use it.
		inflaters = getLayoutInflater();
	}

	@Override
	protected void onDestroy() {
		// The identity check below leaves the receiver alone if another screen has since installed
		// its own handler.
		super.onDestroy();
		// Pushed replies stop coming here once the screen is gone.
		if (MyPushMessageReceiver.mHandler == mHandler)
			MyPushMessageReceiver.mHandler = null;
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.mViewPager);
		listViews = new ArrayList<View>();
		view1 = getLayoutInflater().inflate(R.layout.activity_conditions, null);
		listViews.add(view1);
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);

		mCool = (Button) view1.findViewById(R.id.conditions_cool);
		mHot = (Button) view1.findViewById(R.id.conditions_hot);
		mNext = (Button) view1.findViewById(R.id.conditions_next);
		mClose = (Button) view1.findViewById(R.id.conditions_close);
		mTemperature = (TextView) view1.findViewById(R.id.conditions_num);
		tv_oil=(TextView)view1.findViewById(R.id.tv_oil);

		mCool.setOnClickListener(this);
		mHot.setOnClickListener(this);
		mNext.setOnClickListener(this);
		mNext.setEnabled(false);
		mClose.setOnClickListener(this);
		mTemperature.setOnClickListener(this);

		mRadio0 = (RadioButton) view1.findViewById(R.id.radio0);
		mRadio1 = (RadioButton) view1.findViewById(R.id.radio1);
		mRadio2 = (RadioButton) view1.findViewById(R.id.radio2);
		mRadio3 = (RadioButton) view1.findViewById(R.id.radio3);
		
		// Reads the cached status by fixed offsets. Byte 5 is sign and magnitude: bit 7 set means
		// negative, the low 7 bits are the value, so 0x85 shows -5. Byte 7 is shown as a fuel
		// percentage, and -1 shows empty text. With no status, only the temperature is cleared.
		if (VeichleFormActivity.iTBoxClient.TboxStatus!=null){
			byte m=(byte) VeichleFormActivity.iTBoxClient.TboxStatus.dbblock[5];
			if ((m &(1<<7))==(1<<7))
				 mTemperature.setText(String.format("-%d", m&0x7f));
			else 
				mTemperature.setText(String.format("%d", m&0x7f));
			byte p=(byte) VeichleFormActivity.iTBoxClient.TboxStatus.dbblock[7];
    		if (p==-1)
    			tv_oil.setText("");
    		else
    			tv_oil.setText(String.format("油量:%d",p)+"%");
		}
		else {
			mTemperature.setText("");
		}		
	}

	/**
	 * Created on the main thread, so views may be touched here. Codes: 1 is a raw push to unpack,
	 * MSGEND a result from the worker, CMDERROR an error text, 8888 the close-button timer, 2 a push
	 * re-registration, and 10 a push notice.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			iTBoxUtilClient.GetResultInfo resultinfo = null;
			switch (msg.what) {
			// A raw pushed string is unpacked into a fresh result and dispatched only when
			// unpacking returns 0. Push registration is then renewed with type 3 in every case; an
			// IOException is only printed.
			case 1:
				resultinfo = VeichleFormActivity.iTBoxClient.new GetResultInfo();
				try {
					int r = VeichleFormActivity.iTBoxClient
							.TboxUnpackageMessage((String) msg.obj, resultinfo);
					if (r == 0)
						dealWithResult(resultinfo);
				} catch (IOException e) {
					e.printStackTrace();
				}
				iTBoxUtilClient.TboxPushReg(iTBoxUtilClient.getPhoneNumber(),
						iTBoxUtilClient.pushuserId, iTBoxUtilClient.getImei(),
						iTBoxUtilClient.channelId, 3,
						iTBoxUtilClient.getNowDateTime(), err);
				break;
			// Result produced by a worker thread; the client call has already filled it.
			case iTBoxUtilClient.MSGEND:
				resultinfo = (iTBoxUtilClient.GetResultInfo) msg.obj;
				dealWithResult(resultinfo);
				break;
			
			case iTBoxUtilClient.CMDERROR:// 在开启或者关闭空调的时候，TBOX作错误反馈给手机
				// The text is either the result's err field or NETERROR after an IOException;
				// showDialog4 is inherited.
				String es=(String)msg.obj;
				showDialog4("开启空调失败", es);
				break;
			case 8888:
				// Posted by the initTimer task, which runs on the timer's own thread, so the
				// button is re-enabled here on the main thread.
				mClose.setEnabled(true);
				break;
			case 2:
				iTBoxUtilClient.TboxPushReg(iTBoxUtilClient.getPhoneNumber(),
						iTBoxUtilClient.pushuserId, iTBoxUtilClient.getImei(),
						iTBoxUtilClient.channelId, 3,
						iTBoxUtilClient.getNowDateTime(), err);	
				break;
			//加入推送消息触摸事件
			case 10:
				// The pushed notice is shown through the shared client's shownotice.
				PushMessageInfo msgInfo = (PushMessageInfo)msg.obj;
				VeichleFormActivity.iTBoxClient.shownotice(msgInfo.getTitle(), msgInfo.getDescription());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 定时器超时
	 * 
	 * @param type
	 *            类型，open,close
	 * @param delay
	 *            倒计时秒数
	 * @param s
	 *            周期
	 */
	private void initTimer(String type, int delay, int s) {

		// One-shot timer: delay is in seconds, so 5 schedules 5000 ms. Each call makes a new Timer
		// and overwrites the fields; the type and s arguments are not read.
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Cancelling from inside run lets this run finish but ends the timer thread, so
				// the task fires once.
				mTimer.purge();
				mTimer.cancel();
				mTimerTask.cancel();
				Message msg = new Message();
				msg.what = 8888;
				msg.obj = err;
				mHandler.sendMessage(msg);
			}
		};
		mTimer.schedule(mTimerTask, delay * 1000);
	}

	@Override
	public void onClick(View v) {
		// Cool and Hot disable themselves, re-enable the other one and enable Next; only Next and
		// Close talk to the vehicle.
		switch (v.getId()) {
		case R.id.conditions_cool:// 制冷
			mNext.setEnabled(true);
			mCool.setEnabled(false);
			mHot.setEnabled(true);
			// Cooling and heating differ only in air[3]; air[4] starts at 20 and is replaced by
			// the radio choice on confirm.
			this.air[0] = 1;
			this.air[1] = 1;// 自动开启新风(有新风设备）
			this.air[2] = 1;// AC开启
			this.air[3] = 1;// 制冷 1 制热 0
			this.air[4] = 20;// 20 分钟自动LOCK掉
			break;
		case R.id.conditions_hot:
			mNext.setEnabled(true);
			mCool.setEnabled(true);
			mHot.setEnabled(false);
			this.air[0] = 1;
			this.air[1] = 1;// 自动开启新风(有新风设备）
			this.air[2] = 1;// AC开启
			this.air[3] = 0;// 制冷 1 制热 0
			this.air[4] = 20;// 20 分钟自动LOCK掉
			break;
		case R.id.conditions_next:
			// Installed before anything is sent, so a pushed reply that comes back during the
			// request reaches this screen.
			MyPushMessageReceiver.mHandler = mHandler;
			
			View DialogView = inflaters.inflate(R.layout.dialog_condition,null);
			TextView Affirm = (TextView) DialogView.findViewById(R.id.dialog_condition_affirm);
			TextView Cancel = (TextView) DialogView.findViewById(R.id.dialog_condition_Cancel);
			final ImageView imgcode=(ImageView) DialogView.findViewById(R.id.imgcode);
			edt_code=(EditText)DialogView.findViewById(R.id.edt_code);
			
			// Tapping the picture makes a new code, and the check below compares against
			// RamdonCode's current code, so the code shown last must be typed.
			imgcode.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imgcode.setImageBitmap(RamdonCode.getInstance().createBitmap());
				}
			});
			final Dialog dialog = new Dialog(mActivity, R.style.dialog);
			dialog.setContentView(DialogView);
			dialog.setCancelable(true);
			imgcode.setImageBitmap(RamdonCode.getInstance().createBitmap());
			dialog.show();
			
			Affirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Two ifs with opposite conditions. A wrong code shows an alert and leaves the
					// dialog open for another try; a correct code sends the request.
					if (!edt_code.getText().toString().equals(RamdonCode.getInstance().getCode())) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								AirConditionFormActivity.this, AlertDialog.THEME_HOLO_LIGHT);

						builder.setMessage("验证码输入错误!")
								.setCancelable(false)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												return;
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
					if (edt_code.getText().toString().equals(RamdonCode.getInstance().getCode())) {
						mNext.setEnabled(false);

						// The checked radio sets 5, 10, 15 or 20 minutes; with none checked, the
						// 20 from the last Cool or Hot press stays.
						if (mRadio0.isChecked())
							air[4] = 5;
						if (mRadio1.isChecked())
							air[4] = 10;
						if (mRadio2.isChecked())
							air[4] = 15;
						if (mRadio3.isChecked())
							air[4] = 20;

						// A fresh sequence number and result holder for each attempt, so the
						// worker thread never fills a holder from an earlier request.
						seq = iTBoxUtilClient.getSequence();
						err = VeichleFormActivity.iTBoxClient.new GetResultInfo();
						dialog.dismiss();
						final MyDiaLog mydialog = new MyDiaLog(mActivity);
						mydialog.showWaitingDiaLog(mActivity, inflaters,
								"正在开启空调!,请等待");
						// The blocking network call runs off the main thread, and its outcome goes
						// back only through mHandler.
						new Thread() {
							public void run() {
								try {
									int r = VeichleFormActivity.iTBoxClient
											.TboxOpenAirCondition(seq,
													air[0], air[1], air[2],
													air[3], air[4],
													iTBoxUtilClient
															.getNowDateTime(),
													err);
									mydialog.dismiss();
									if (r == 0) {
                                       
										// The view is changed through post so the change runs on
										// the main thread.
										mNext.post(new Runnable() {
											public void run() {
												mNext.setEnabled(false);
											}
										});
										Message msg = new Message();
										msg.what = iTBoxUtilClient.MSGEND;
										msg.obj = err;
										mHandler.sendMessage(msg);
									} else {
										// A non-zero return sends only the err text, so the
										// CMDERROR branch shows a dialog instead of calling
										// dealWithResult.
										Message msg = new Message();
										msg.what = iTBoxUtilClient.CMDERROR;
										msg.obj = err.err;
										mHandler.sendMessage(msg);
									}
								} catch (IOException e) {
									// A network failure is reported as NETERROR so the user still
									// gets a dialog once the waiting dialog closes.
									e.printStackTrace();
									mydialog.dismiss();
									Message msg = new Message();
									msg.what = iTBoxUtilClient.CMDERROR;
									msg.obj = iTBoxUtilClient.NETERROR;
									mHandler.sendMessage(msg);
								}
							}
						}.start();
					}
				}
			});
			Cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// No request is sent; Next stays usable for another attempt.
					mNext.setEnabled(true);
					dialog.dismiss();
				}
			});
			break;
		case R.id.conditions_close:// 关闭
			// Next is disabled, so after a close the user must press Cool or Hot again, which
			// rewrites all of air before another open.
			mNext.setEnabled(false);
			mCool.setEnabled(true);
			mHot.setEnabled(true);

			/** 启动定时器，5秒后恢复关闭按钮 **/
			initTimer("close", 5, 5);
			// Close stays disabled until the 8888 message arrives 5 seconds later, or until a
			// failure reply re-enables it.
			mClose.setEnabled(false);

			MyPushMessageReceiver.mHandler = mHandler;
			seq = iTBoxUtilClient.getSequence();			
			air[0] = 1;
			air[1] = 1;// 自动开启新风(有新风设备）
			air[2] = 1;// AC开启
			air[3] = 0;// 制冷 1 制热 0
			air[4] = 0;
			
			err = VeichleFormActivity.iTBoxClient.new GetResultInfo();
			final MyDiaLog mydialog = new MyDiaLog(mActivity);
			mydialog.showWaitingDiaLog(mActivity, inflaters,
					"正在关闭空调!,请稍等");
			// Same pattern as the open worker: MSGEND with err when the call returns 0, otherwise
			// CMDERROR with a text.
			new Thread() {
				public void run() {
					try {
						int r = VeichleFormActivity.iTBoxClient
								.TboxCloseAirCondition(
										seq, 
										iTBoxUtilClient.getNowDateTime(), 
										err);
						mydialog.dismiss();
						if (r == 0) {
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
					} catch (IOException e) {
						e.printStackTrace();
						mydialog.dismiss();
						Message msg = new Message();
						msg.what = iTBoxUtilClient.CMDERROR;
						msg.obj = iTBoxUtilClient.NETERROR;
						mHandler.sendMessage(msg);
					}
				}
			}.start();
			break;
		}
	}
	
	/** 处理合包 **/
	public void dealWithResult(iTBoxUtilClient.GetResultInfo info) {
		// Called on the main thread from mHandler; picks an action by reply command, and unknown
		// commands are ignored.
		switch (info.cmd) {
		case iTBoxUtilClient.ERROR:// 不成功的标志
			MyDiaLog.Toast(mActivity,
					getResources().getString(R.string.errmessage),R.drawable.sad);
			break;
		// A successful open finishes the screen, so the user returns to the previous one.
		case 0x0702:// 开启AC成功
			MyDiaLog.Toast(mActivity,"空调开启成功!",R.drawable.happy);
			mClose.setEnabled(true);
			mNext.setEnabled(true);
			this.finish();
			break;
		case 0x0704:
			// ExplainError is inherited and turns the result into message text; both buttons are
			// enabled again so the user can retry.
			MyDiaLog.Toast(mActivity,ExplainError(info),R.drawable.sad);
			mClose.setEnabled(true);
			mNext.setEnabled(true);
			break;
		case 0x0711:
			// dbblock[0] is 1 for closed, which finishes the screen, or 0 for failed, which
			// re-enables Close; any other value shows no toast. Next is disabled in all three
			// cases.
			if (info.dbblock[0] == 1) {
				MyDiaLog.Toast(mActivity,
						"关闭空调成功!",R.drawable.happy);
				mClose.setEnabled(false);
				this.finish();
			} else if (info.dbblock[0] == 0) {
				MyDiaLog.Toast(mActivity, "关闭空调失败!",R.drawable.sad);
				mClose.setEnabled(true);
			}
			mNext.setEnabled(false);
			break;
		default:
			break;
		}
	}
}
