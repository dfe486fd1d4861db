/*
 * Shows the account home page as a one-page ViewPager and sends every button tap through a single
 * onClick switch. Most taps open another activity; two run account flows. Unbinding asks for the
 * password, checks its MD5 against LoginActivity.password, sends the unbind request from the
 * dialog callback, and on success wipes the saved credentials. Logout asks for confirmation, shows
 * a waiting dialog, and sends the request on a worker thread. The result code comes back through
 * mHandler, which updates the UI on the main thread. Both flows use the shared
 * VeichleFormActivity.iTBoxClient and LoginActivity's static login data.
 */
package com.Dallelix.MyTBoxClient;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Dallelix.MyTBox.Sign.SignatureUtil;
import com.Dallelix.MyTBox.iTBoxUtilClient;
import com.Dallelix.MyTBox.tools.MyDiaLog;

import java.io.IOException;
import java.util.ArrayList;

public class MyHomeFormActivity extends BaseFormActivity implements OnClickListener {

	private ViewPager mPager = null;

	/**
	 * Menu item identifiers counted up from Menu.FIRST, the lowest value the framework gives to
	 * application menu items.
	 */
	private static final int ITEM1 = Menu.FIRST;
	private static final int ITEM2 = Menu.FIRST + 1;

	private View view1, view2, view3;
	private Button btsettingmileage = null;
	private Button btchangephone = null;
	private Button btchangepwd = null;
	private Button btverinfo = null;
	private Button btlogout = null;
	private Button btcontrol = null;
	private Button btcheck = null;
	private Button bthelp = null;
	private Button btbalance = null;
	private ImageView img_myinfo = null;
	private Button btenquiryalarm = null;

	private TextView tv_myinfo = null;

	/**
	 * Created in InitViewPager. Logout shows it and mHandler dismisses it, so it must exist before
	 * either of them runs.
	 */
	public MyDiaLog dialog = null;

	/**
	 * Returning false leaves the long press unconsumed, so the framework's normal handling of the
	 * event goes on.
	 */
	private OnLongClickListener longlistener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View arg0) {
			return false;
		}
	};

	private OnClickListener changepwdListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(MyHomeFormActivity.this,
					ChangePasswordActivity.class);
			MyHomeFormActivity.this.startActivity(intent);
		}
	};

	private OnClickListener setmileageListener = new OnClickListener() {
		public void onClick(View v) {
		}
	};

	private OnClickListener myinfoListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(MyHomeFormActivity.this,
					UserInfoFormActivity.class);
			MyHomeFormActivity.this.startActivity(intent);
		}
	};

	private OnClickListener myverListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(MyHomeFormActivity.this,
					VersionFormActivity.class);
			MyHomeFormActivity.this.startActivity(intent);
		}
	};

	private OnClickListener aboutListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(MyHomeFormActivity.this,
					AboutFormActivity.class);
			MyHomeFormActivity.this.startActivity(intent);
		}
	};

	private OnClickListener checkListener = new OnClickListener() {
		public void onClick(View v) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before InitViewPager, because that method finds R.id.mViewPager
		// with findViewById; without it the lookup returns null and setAdapter fails.
		setContentView(R.layout.mainbody);

		InitViewPager();
		InitMainFormBtns();

		mActivity = MyHomeFormActivity.this;
	}

	/**
	 * Besides building the pager, this creates the waiting dialog and the inflater that logout
	 * later passes to showWaitingDiaLog.
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.mViewPager);
		listViews = new ArrayList<View>();

		// Inflating with a null parent leaves layout params unresolved until the pager attaches
		// the view.
		view1 = getLayoutInflater().inflate(R.layout.myhome, null);

		listViews.add(view1);

		btchangephone = (Button) view1.findViewById(R.id.btchangephone);
		btchangephone.setOnClickListener(this);

		btcontrol = (Button) view1.findViewById(R.id.btcontrolpannel);
		btcontrol.setOnClickListener(this);

		bthelp = (Button) view1.findViewById(R.id.bthelp);
		bthelp.setOnClickListener(this);

		btchangepwd = (Button) view1.findViewById(R.id.btpwd);
		btchangepwd.setOnClickListener(this);

		btlogout = (Button) view1.findViewById(R.id.btlogout);
		btlogout.setOnClickListener(this);

		btenquiryalarm = (Button) view1.findViewById(R.id.btenquiryalarm);
		btenquiryalarm.setOnClickListener(this);

		btbalance = (Button) view1.findViewById(R.id.btmybalance);
		btbalance.setOnClickListener(this);

		tv_myinfo = (TextView) view1.findViewById(R.id.tv_myinfo);
		// The profile text goes through the shared onClick switch, while the image next to it only
		// has the long-click listener.
		tv_myinfo.setOnClickListener(this);

		img_myinfo = (ImageView) view1.findViewById(R.id.img_myinfo);
		img_myinfo.setOnLongClickListener(longlistener);

		// listViews holds only view1, so the pager shows page 0 and there is no other page to
		// swipe to.
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);

		mActivity = MyHomeFormActivity.this;
		dialog = new MyDiaLog(this);
		inflaters = getLayoutInflater();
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
	}

	@Override
	public void onClick(View v) {
		// Each case id must match a view that InitViewPager registered with this listener. Any
		// other id falls to default and does nothing; the control-panel button starts the unbind
		// flow.
		switch (v.getId()) {
		case R.id.tv_myinfo:
			Intent intent = new Intent(this, UserInfoFormActivity.class);
			this.startActivity(intent);
			break;

		case R.id.btenquiryalarm:
			Intent intent4 = new Intent(this, AlarmFormActivity.class);
			this.startActivity(intent4);
			break;

		case R.id.btcontrolpannel:
			unbind();
			break;

		case R.id.btchangephone:
			Intent intent6 = new Intent(this, ChangePhone2Activity.class);
			this.startActivity(intent6);
			break;

		case R.id.btlogout:
			logout();
			break;

		case R.id.btmybalance:
			Intent intent8 = new Intent(this, BalanceFormActivity.class);
			this.startActivity(intent8);
			break;

		case R.id.btpwd:
			Intent intent3 = new Intent(this, ChangePasswordActivity.class);
			this.startActivity(intent3);
			break;

		case R.id.bthelp:
			Intent intent7 = new Intent(this, HelpActivity.class);
			this.startActivity(intent7);
			break;

		default:
			break;
		}
	}

	private void unbind() {
		// The field is final so the positive-button callback can read it after the dialog has
		// closed. The input type masks the typed text.
		final EditText et = new EditText(this);
		final Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		et.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		builder.setTitle("请输入密码:")
				.setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String input = et.getText().toString();
						// Empty input is rejected before hashing. After that the MD5 of the input
						// must equal LoginActivity.password, so that field has to hold the hash in
						// the same form. Only a match reaches the server call.
						if (input.equals("")) {
							Toast.makeText(getApplicationContext(), "密码不能为空！",
									Toast.LENGTH_LONG).show();
						} else if (!LoginActivity.password.equals(SignatureUtil.MD5(input))) {
							Toast.makeText(getApplicationContext(), "密码错误！",
									Toast.LENGTH_LONG).show();
						} else {
							// 取消绑定手机号码
							iTBoxUtilClient.GetResultInfo res = VeichleFormActivity.iTBoxClient.new GetResultInfo();

							// Sends cp and vIn from the login info with the device IMEI and the
							// current time. On failure res receives the server's error text.
							try {
								int r = VeichleFormActivity.iTBoxClient.TboxUnownerUnbound(
												LoginActivity.loginfo.cp,
												LoginActivity.loginfo.vIn,
												iTBoxUtilClient.getImei(),
												iTBoxUtilClient.getNowDateTime(),
												res);
								// Zero means success. The confirm button of showDialog3 finishes
								// this page, but the reset and the preference writes below run
								// right away, before the user taps it.
								if (r == 0) {
									showDialog3("该手机已经解除绑定!");
									// 自动退出登录
									VeichleFormActivity.iTBoxClient.retryLogin();

									// 清除预置的登录帐号和密码
									SharedPreferences preferences = getApplicationContext()
											.getSharedPreferences(
													"ReSTTBoxUtilClient",
													MODE_PRIVATE);
									SharedPreferences.Editor editor = preferences
											.edit();
									editor.putString("uid", "");
									editor.putString("pwd", "");
									editor.putBoolean("autologin", false);
									// commit() writes synchronously, so the blanked uid and pwd
									// and the disabled autologin are stored before the dialog can
									// be dismissed.
									editor.commit();
								} else {
									showDialog2(res.err);
								}
							} catch (IOException e) {
								e.printStackTrace();
								// A network failure shows NETERROR in the non-finishing dialog, so
								// the user stays on this page and can try again.
								showDialog2(iTBoxUtilClient.NETERROR);
							}
						}
					}

				}).setNegativeButton("取消", null).show();

	}

	/**
	 * Non-cancelable message whose only button finishes this activity; it is used after a
	 * successful unbind.
	 */
	private void showDialog3(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Non-cancelable message whose button only closes the dialog, leaving the page open; it is
	 * used for failures.
	 */
	private void showDialog2(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void logout() {
		final Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("真的要退出登录吗？")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dg, int id) {
						// 显示等待窗口
						dialog.showWaitingDiaLog(mActivity, inflaters,
								"正在退出,请稍等...");

						// The request runs off the main thread, so the waiting dialog stays
						// responsive. Results return through mHandler because the dialog and the
						// toasts must be touched on the main thread.
						new Thread() {
							@Override
							public void run() {
								iTBoxUtilClient.GetResultInfo loginfo = VeichleFormActivity.iTBoxClient.new GetResultInfo();

								try {
									int result = VeichleFormActivity.iTBoxClient
											.TboxLogout(
													iTBoxUtilClient
															.getPhoneNumber(),
													iTBoxUtilClient.getImei(),
													iTBoxUtilClient
															.getNowDateTime(),
													loginfo);

									Message msg = new Message();
									// what carries the server result code. obj is set only when
									// the code is nonzero, so the success branch never reads it.
									msg.what = result;
									if (result != 0)
										msg.obj = loginfo.err;
									mHandler.sendMessage(msg);

									// Only the path that got a server answer reaches this finish,
									// and it runs right after posting, whether or not the handler
									// has run yet. The IOException path leaves the activity open.
									finish();
								} catch (IOException e) {
									e.printStackTrace();
									Message msg = new Message();
									msg.what = -1;
									msg.obj = iTBoxUtilClient.NETERROR;
									mHandler.sendMessage(msg);
								}
							}
						}.start();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Cancel only closes the confirmation; no request is sent.
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Created with the activity, so it runs on the main thread. Every branch dismisses the waiting
	 * dialog and clears iTBoxUtilClient.logined, so the client counts as logged out even after a
	 * reported failure. For example, result 3 or the -1 posted on IOException lands in default and
	 * shows the failure toast with the error text.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String temp;

			switch (msg.what) {
			default:
				dialog.dismiss();
				iTBoxUtilClient.logined=false;
				temp = (String) msg.obj;
				Toast.makeText(getApplicationContext(), "退出失败:" + temp,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				dialog.dismiss();
				iTBoxUtilClient.logined=false;
				temp = (String) msg.obj;
				Toast.makeText(getApplicationContext(), "退出失败:" + temp,
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				dialog.dismiss();
				iTBoxUtilClient.logined=false;
				Toast.makeText(getApplicationContext(), "成功退出登录!",
						Toast.LENGTH_SHORT).show();
				// Only success resets the client's login and finishes the page from here.
				VeichleFormActivity.iTBoxClient.retryLogin();
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

}
