/*
 * Main vehicle control screen. onCreate sets up the map SDK, strict-mode policies, a new shared
 * iTBoxUtilClient, an RSA key pair and a one-page ViewPager of control buttons, then always opens
 * LoginActivity for a result. A successful login result starts push setup and queries vehicle
 * status on a worker thread. That outcome is posted to mHandler and then to dealWithResult, which
 * caches it in iTBoxClient.TboxStatus and redraws the lock, boot and lamp icons. The dialog
 * callbacks in myListener write the same TboxStatus.dbblock bytes, so onResume can redraw from the
 * cache. Boot and lock actions disable their buttons and arm a 10 second timer that re-enables
 * them through the handler.
 */
package com.Dallelix.MyTBoxClient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Dallelix.MyTBox.Sign.RsaUtil;
import com.Dallelix.MyTBox.iTBoxUtilClient;
import com.Dallelix.MyTBox.tools.MyDiaLog;
import com.Dallelix.MyTBox.tools.MyListener;
import com.Dallelix.MyTBox.tools.PushMessageInfo;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.io.IOException;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class VeichleFormActivity extends BaseFormActivity  implements OnGetGeoCoderResultListener{
	/**
	 * Set only in onCreate and read by the static moveTaskToBack, which throws a
	 * NullPointerException if called before any instance has been created.
	 */
	private static Activity mTask = null;//Activity class
	private static final String LTAG = VeichleFormActivity.class.getSimpleName();
	/**
	 * Public and static so code outside this instance can reach the client. Each onCreate replaces
	 * it with a new client bound to that activity and to its myListener.
	 */
	public static iTBoxUtilClient iTBoxClient = null;	
	private SDKReceiver mReceiver;
	private ViewPager mPager = null;
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;	
	private LatLng latlng = null;
	/**
	 * Overwritten by each full status reply: dbblock[6] equal to 2 sets it true, 1 sets it false,
	 * and any other value leaves the previous value.
	 */
	private boolean airFlag = true;//默认有空调
	private MyDiaLog dialog = null;
	private Button btopenair = null;	
	private RelativeLayout rlbox = null;
	private RelativeLayout rllamp = null;
	private Button btlock = null;
	private TextView btcarstat = null;	
	private TextView btOpenCarbox = null;
	private Button btLocationCar = null;		
	private TextView btOpenLamp = null;
	private SeekBar sbAir = null;
	private ImageView ibtmycar = null;
	private  View view1 , view2 , view3 ;
	private GeoCoder mSearch = null;	
	/**
	 * Result holder shared by the login-time status query, which fills it and posts it with
	 * MSGEND, and by initTimer, which attaches it to the 8888 message. The 8888 case never reads
	 * it.
	 */
	private iTBoxUtilClient.GetResultInfo err = null;
	/**
	 * Each initTimer call creates a new Timer and overwrites both references. The task cancels the
	 * timer it was scheduled on, not whatever mTimer holds later.
	 */
	private Timer mTimer ;
	private TimerTask mTimerTask;
	/**
	 * The handler is created on the main thread, so worker threads post here instead of touching
	 * views. Codes: 1 raw packet, 2 push registration, 10/11 push notice, MSGEND status result,
	 * 8888 re-enable buttons, 9000 logout ok, 9001 logout failed, CMDERROR error text.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {			
			switch (msg.what) {			
			case 1:
				// A raw packet string is unpacked into a fresh result holder and then handled like
				// a MSGEND result. If unpacking throws an IOException, the trace is printed and
				// nothing is shown.
				iTBoxUtilClient.GetResultInfo info = iTBoxClient.new GetResultInfo();
				try {
					iTBoxClient.TboxUnpackageMessage((String)msg.obj, info);
					dealWithResult(info);
				} catch (IOException e) {				
					e.printStackTrace();
				}
				break; 	
			case 2://Reg Push Msg
				// Push registration runs on its own thread, off the main thread. It writes its
				// outcome into a holder of its own, not the cached status. Without the device's
				// number it sends the saved login phone.
				new Thread() {
					@Override
					public void run(){
						String cp = iTBoxUtilClient.NativePhoneNumber;
						if (iTBoxUtilClient.getPhoneNumber().equals("")) {
							cp = getUid();
						}											
						iTBoxUtilClient.TboxPushReg(cp,
								       iTBoxUtilClient.pushuserId,
								       iTBoxUtilClient.getImei(),
								       iTBoxUtilClient.channelId,
								       3,
								       iTBoxUtilClient.getNowDateTime(), 
								       iTBoxClient.new GetResultInfo());						
					}					
				}.start();				
				break;
			// Cases 10 and 11 behave the same: each expects a PushMessageInfo in obj and passes
			// its title and description to the client's shownotice.
			case 10:  //Push message showNotice		
				 PushMessageInfo msgInfo = (PushMessageInfo)msg.obj;
				 iTBoxClient.shownotice(msgInfo.getTitle(), msgInfo.getDescription());	
				 break;	
			case 11:
				PushMessageInfo msgInfo2 = (PushMessageInfo)msg.obj;
				iTBoxClient.shownotice(msgInfo2.getTitle(), msgInfo2.getDescription());	
				break;	
			
			case iTBoxUtilClient.MSGEND:
				iTBoxUtilClient.GetResultInfo resultinfo = (iTBoxUtilClient.GetResultInfo)msg.obj;
				dealWithResult(resultinfo);
				break;	
			// Posted by initTimer's task once its delay has passed. It re-enables the same three
			// controls as myListener.releaseButton, so the buttons come back even if the dialog
			// never releases them.
			case 8888:
				rlbox.setEnabled(true);
				btlock.setEnabled(true);
				btOpenCarbox.setEnabled(true);
				break;
			case 9000:
				MyActivityManager.getInstance().exit3();				
				break;
			case 9001:
				// Only CallBackExit posts 9001, and it assigns the dialog field before starting
				// its thread, so dialog is set by the time this runs.
				dialog.dismiss();
				String temp = (String)msg.obj;
				Toast.makeText(getApplicationContext(),"退出失败:" + temp, Toast.LENGTH_SHORT).show();
				break;
			case iTBoxUtilClient.CMDERROR:
				String es = (String)msg.obj;
				MyDiaLog.Toast(mActivity,es, R.drawable.sad);
				break;
	        }
	    } 
	};
	
	private View.OnClickListener openairlistener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {	
			// airFlag reflects the last full status reply. Until one arrives it keeps its default
			// of true.
			if (airFlag) {
				Intent intent = new Intent(VeichleFormActivity.this, AirConditionFormActivity.class);	
				startActivity(intent);	 	
			}else{
				showDialog("该车型不支持远程开启空调!");
			}			
		}
	};
	
	private View.OnClickListener getcarstatlistener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// The status and location buttons stay disabled until onResume calls AllButtonEnable
			// when this screen comes back, so repeated taps cannot open the screen twice.
			AllButtonDisable();	
			Intent intent = new Intent(VeichleFormActivity.this, CarInfoFormActivity.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener opencarboxlistener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {			
			// This local dialog hides the dialog field, which only the exit path uses.
			MyDiaLog dialog = new MyDiaLog(mActivity,myListener);				
			btOpenCarbox.setEnabled(false);	
			rlbox.setEnabled(false);
			// Arms a 10 second fallback (10 * 1000 = 10000 ms) that posts 8888 to re-enable the
			// boot and lock controls disabled just above.
			initTimer("box",10,5);								
			// Bit 0x04 of dbblock[1] is the bit dealWithResult draws as boot open. For example,
			// with dbblock[1] = 0x05, 0x05 & 0x04 = 0x04, so the dialog gets false. With 0x01 it
			// gets true.
			if ((iTBoxClient.TboxStatus.dbblock[1] & 0x04) == 0x04){
				dialog.openBoxDiaLog(mActivity, inflaters,"请确保在安全的前提下\n打开行李箱!",
						"box",false);
			}else {
				dialog.openBoxDiaLog(mActivity, inflaters,"请确保在安全的前提下\n打开行李箱!",
						"box",true);	
			}				
		}
	};
	
	private View.OnClickListener locationlistener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			AllButtonDisable();	
			Intent intent = new Intent(VeichleFormActivity.this, LocationCarFormActivity.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener openlamplistener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(VeichleFormActivity.this, OpenLampFormActivity.class);
			startActivity(intent);			
		}
	};
	
	private View.OnClickListener locklistener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			btlock.setEnabled(false);	
			MyDiaLog dialog = new MyDiaLog(mActivity,myListener);
			// dealWithResult draws dbblock[2] == 0 as the lock-on icon. That state passes false to
			// the dialog, and any non-zero value passes true.
			if (iTBoxClient.TboxStatus.dbblock[2] == 0) {//Lock on
				dialog.openLockDiaLog(mActivity, inflaters,false);
			}else{	//Lock close	
				dialog.openLockDiaLog(mActivity, inflaters,true);
			}
			initTimer("lock",10,5);
		}
	};
	/**
	 * Passed to both iTBoxUtilClient and every MyDiaLog built here. refreshActivity keeps the
	 * cached TboxStatus bytes and the icons in step, so the redraw in onResume shows the same
	 * state the dialogs last reported.
	 */
	private MyListener myListener = new MyListener() {
		public void refreshActivity(boolean result,String type,Object p){
			// Type names are matched exactly, with "Lock" capitalised and the others in lower
			// case. An unknown type does nothing, and a null type throws.
			if(type.equals("Lock")){
				if(result == false){//Lock on
					btlock.setText("远程遥控");
					setButtonDrawableTop(btlock,R.drawable.home_lock_on);		
					iTBoxClient.TboxStatus.dbblock[2] = 0;
				}else {
					btlock.setText("远程遥控");
					iTBoxClient.TboxStatus.dbblock[2] = 1;
					setButtonDrawableTop(btlock,R.drawable.home_lock_close);
				}
			} else if(type.equals("box")){
				// Only a successful result marks the boot open. A false result changes nothing,
				// and this branch never clears bit 0x04.
				if(result == true){					
					iTBoxClient.TboxStatus.dbblock[1] |= 0x04;
					setTextViewDrawableTop(btOpenCarbox,R.drawable.car_state_box_on);
				}
			} else if(type.equals("lamp")){
				if(result == true){					
					// For "lamp", p must be an Integer: 2 selects the far icon, 1 the near icon
					// and 0 off. Any other value is ignored.
					if ((Integer)p == 2){
						// Sets this lamp bit and clears the other one, since dealWithResult draws
						// both bits set as off.
						iTBoxClient.TboxStatus.dbblock[4] = (iTBoxClient.TboxStatus.dbblock[4] & ~0x40) | 0x80;
						setTextViewDrawableTop(btOpenLamp,R.drawable.home_car_light_far_on);
					}else if ((Integer)p == 1) {
						// Example: dbblock[4] = 0x85 becomes 0x85 & ~0x80 = 0x05, then 0x05 | 0x40
						// = 0x45. Its top two bits now read 0x40, which dealWithResult draws as
						// the near light.
						iTBoxClient.TboxStatus.dbblock[4] = (iTBoxClient.TboxStatus.dbblock[4] & ~0x80) | 0x40;
						setTextViewDrawableTop(btOpenLamp,R.drawable.home_car_light_on);
					}else if ((Integer)p == 0) {
						// Masking with 0x3f clears both lamp bits. For example, 0xC5 becomes 0x05,
						// so the mask 0xC0 reads 0 and the off icon is drawn.
						iTBoxClient.TboxStatus.dbblock[4] &= 0x3f;
						setTextViewDrawableTop(btOpenLamp,R.drawable.home_car_light_off);
					}					
				}
			}  else if(type.equals("all")){				
				// For "all", p carries a whole result, and its cmd decides which branch of
				// dealWithResult runs.
				iTBoxUtilClient.GetResultInfo info = (iTBoxUtilClient.GetResultInfo)p;
				dealWithResult(info);						
			}
		}			

		@Override
		public void retrylogin() {				
			// After MyActivityManager ends the open activities, the login screen is started for a
			// result with request code 0, so its reply comes back through onActivityResult.
			MyActivityManager.getInstance().exit();				
			Intent intent = new Intent(VeichleFormActivity.this, LoginActivity.class);
			intent.putExtra("autologin", false);
			VeichleFormActivity.this.startActivityForResult(intent, 0);				
			
		}

		@Override
		public void showarning(iTBoxUtilClient.GetResultInfo info) {
			showAlarmDiaLog(info);							
		}

		@Override
		public void releaseButton() {
			btOpenCarbox.setEnabled(true);					
			btlock.setEnabled(true);
			rlbox.setEnabled(true);	
		}

		@Override
		public void shownotice(String type, String info) {
			showAlarmDiaLog(type,info);			
		}				
	};
		
	private View.OnClickListener loginListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {	
			Intent intent = new Intent(VeichleFormActivity.this, LoginActivity.class);
			intent.putExtra("autologin", false);
			VeichleFormActivity.this.startActivityForResult(intent, 0);
		}
	};	
	/** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        // The map SDK is initialised with the application context before setContentView, ahead of
        // inflating any layout that may hold a map view.
        super.onCreate(savedInstanceState);
        //BaiduMap
        SDKInitializer.initialize(getApplicationContext());  
        
        // Both policies only log violations, except that the VM policy kills the process when a
        // leaked SQLite object is detected.
        if (Build.VERSION.SDK_INT>9 ) {			
 			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().
        			detectDiskReads().
        			detectDiskWrites().
        			detectNetwork().   //这里可以替换为detectAll() 就包括了磁盘读写和网络I/O   
        			penaltyLog().      //打印logcat，当然也可以定位到dropbox，通过文件保存相应的log    
        			build()
        			);			
        	StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().
        			detectLeakedSqlLiteObjects().  
        			penaltyLog().   //打印logcat  
        			penaltyDeath(). //若发现泄露直接杀死应用(测试的时候最好加上，这样好发现问题)  
        			build()
        			);  
        	// enableDefaults installs the platform's recommended detect-all, log-only policies for
        	// both thread and VM, replacing the two set just above.
        	StrictMode.enableDefaults();
 		}        
        setContentView(R.layout.mainbody);  
        setBackMainOnClick();
        // The client must exist before InitViewPager's listeners, onResume and onActivityResult
        // run, since all of them read iTBoxClient.TboxStatus.
        iTBoxClient = new iTBoxUtilClient(this,myListener);
        // mActivity and inflaters are assigned here before any listener can build a MyDiaLog,
        // which takes both.
        mActivity = this;//获得Activity的句柄值
        mTask = this;
        inflaters = getLayoutInflater();
        this.err = iTBoxClient.new GetResultInfo();     
      
        KeyPair kp =null;
		try {
			// A fresh 1024-bit RSA key pair is made on each onCreate. Its private half is stored
			// in the static iTBoxUtilClient.cPrivateKey for use elsewhere.
			kp = RsaUtil.generateKey(1024);
			iTBoxUtilClient.cPrivateKey = (RSAPrivateKey) (kp.getPrivate());
		} catch (Exception e) {			
			e.printStackTrace();
		}
        String[] str = RsaUtil.getPublicKeyString(kp);
        String s = str[0];
        // The views must be inflated and bound before autologin, because the login result leads to
        // dealWithResult, which draws on btlock, btOpenCarbox and btOpenLamp.
        InitViewPager();        
        InitMainFormBtns();        
        // The push receiver posts into this handler. The handler is assigned again after login and
        // in onResume so it points at the live instance.
        MyPushMessageReceiver.mHandler = mHandler;   
		try {
			autologin();
		} catch (IOException e) {
			e.printStackTrace();
		}	    
    }
    
    public static void moveTaskToBack(){
    	mTask.moveTaskToBack(true);
    }    
    
    /**
	 * 初始化推送服务
	 */
    public void InitPush(){
    	// Push setup runs on its own thread. Resource ids are looked up by name, and getIdentifier
    	// returns 0 for a missing name. The custom builder is registered under builder id 1, and
    	// any exception is only printed.
    	new Thread(){
			@Override
			public void run() {				
				Resources resource = mActivity.getResources();
				String pkgName = mActivity.getPackageName();
	
				// 推送初始化
				PushManager.startWork(getApplicationContext(),0,
						Utils.getMetaValue(VeichleFormActivity.this, "api_key"));
				try {
					int resId = resource.getIdentifier("notification_custom_builder","layout", pkgName);
					CustomPushNotificationBuilder cBuilder = null ;
					cBuilder = new CustomPushNotificationBuilder(resId,resource.getIdentifier("notification_icon", "id", pkgName), 
							resource.getIdentifier("notification_title", "id", pkgName), 
										resource.getIdentifier("notification_text", "id", pkgName));
	
					// 设置自定义通知的样式
					cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
					// 设置自定义通知的声音
					cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE| Notification.DEFAULT_SOUND);
					// 设置自定义状态栏的图标
					cBuilder.setStatusbarIcon(mActivity.getApplicationInfo().icon);
					// 设置自定义通知布局的图标
					cBuilder.setLayoutDrawable(resource.getIdentifier("simple_notification_icon", "drawable", pkgName));
				
					PushManager.setNotificationBuilder(mActivity,1,cBuilder);						
					
				} catch (Exception e) {					
					e.printStackTrace();
				}
			}
    	}.start();
    }
	
	/**
	 * Both branches start LoginActivity with request code 0 and differ only in the autologin
	 * extra, which comes from the saved preference and defaults to false. The return value is
	 * always 0.
	 */
	private int autologin() throws IOException{
		SharedPreferences ReBox = getApplicationContext()
				.getSharedPreferences("ReSTTBoxUtilClient", MODE_PRIVATE);
		String uid = ReBox.getString("uid", "");
		String pwd = ReBox.getString("pwd", "");
		boolean autologin = ReBox.getBoolean("autologin", false);
		if (autologin == false) {
			Intent intent = new Intent(VeichleFormActivity.this,
					LoginActivity.class);
			intent.putExtra("autologin", false);
			VeichleFormActivity.this.startActivityForResult(intent, 0);
		} else {
			
			Intent intent = new Intent(VeichleFormActivity.this,
					LoginActivity.class);
			intent.putExtra("autologin", true);
			VeichleFormActivity.this.startActivityForResult(intent, 0);			
		}
		return 0;
	}
    
	@Override
	protected void OnCarListSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
	/**
	 * Only ERROR, 0x0402, 0x0404 and 0x0102 are handled. Any other cmd falls through the switch
	 * and does nothing.
	 */
	public void dealWithResult(iTBoxUtilClient.GetResultInfo info){
		switch (info.cmd) {	
			// ERROR is the generic error reply and shows the errmessage string.
			case iTBoxUtilClient.ERROR:
				MyDiaLog.Toast(mActivity, getResources().getString(R.string.errmessage), R.drawable.sad);
				break;	
			// dbblock[0] means 0 failed, 1 succeeded and 2 set the lamp status to 0 without a
			// toast. On success this activity also calls finish.
			case 0x0402:	
				if (info.dbblock[0] == 0){
					MyDiaLog.Toast(mActivity, "打开近光灯失败!", R.drawable.sad);
				}else if (info.dbblock[0] == 1){								
					MyDiaLog.Toast(mActivity, "打开近光灯成功!", R.drawable.happy);
					iTBoxClient.setLampStatus(1);
					finish();	
				}else if (info.dbblock[0] == 2){
					iTBoxClient.setLampStatus(0);					
				}
				break;
			case 0x0404:
				if (info.dbblock[0] == 0){
					MyDiaLog.Toast(mActivity, "关闭近光灯失败!", R.drawable.sad);
				}else if (info.dbblock[0] == 1){	
					MyDiaLog.Toast(mActivity, "关闭近光灯成功!", R.drawable.happy);
					iTBoxClient.setLampStatus(0);
				}
				break;
		// The reply object itself becomes the cached status, replacing the previous one. Later bit
		// edits in myListener and the redraw in onResume work on this object.
		case 0x0102:
			iTBoxClient.TboxStatus = info;
			if (iTBoxClient.TboxStatus.dbblock[2] == 0) {//Lock on
				btlock.setText("远程遥控");

				setButtonDrawableTop(btlock, R.drawable.home_lock_on);

			}else{
				btlock.setText("远程遥控");

				setButtonDrawableTop(btlock, R.drawable.home_lock_close);

			}
			if ((iTBoxClient.TboxStatus.dbblock[1] & 0x04) == 0x04){
				setTextViewDrawableTop(btOpenCarbox,R.drawable.car_state_box_on);

			}else{
				setTextViewDrawableTop(btOpenCarbox,R.drawable.car_state_box_off);

			}	
			
			// The mask 0xC0 keeps the top two bits of dbblock[4]. For example, 0x9A & 0xC0 = 0x80
			// draws the far light, 0x40 draws the near light, and 0x00 or 0xC0 draws off.
			if ((iTBoxClient.TboxStatus.dbblock[4] & 0xC0) == 0x80){
				setTextViewDrawableTop(btOpenLamp,R.drawable.home_car_light_far_on);

			}else if ((iTBoxClient.TboxStatus.dbblock[4] & 0xC0) == 0x40) {
				setTextViewDrawableTop(btOpenLamp,R.drawable.home_car_light_on);

			}else{
				setTextViewDrawableTop(btOpenLamp,R.drawable.home_car_light_off);

			}
			if (iTBoxClient.TboxStatus.dbblock[6] == 2) {
				airFlag = true;				
			}else if (iTBoxClient.TboxStatus.dbblock[6] == 1) {
				airFlag = false;
			}			
			break;		
		}
	}
		
	/**
	 * The task runs on the Timer's background thread, so it only posts 8888 and leaves the views
	 * to the handler. The final local timer lets the task cancel the timer it was scheduled on.
	 */
	private void initTimer(String type,int delay,int s) {	
		final Timer timer = mTimer = new Timer();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {	
				timer.purge();	
				timer.cancel();
				cancel();
				Message msg = new Message();
				msg.what = 8888;
				msg.obj = err;
				mHandler.sendMessage(msg);
			}
			
		};
		// delay is in seconds and is converted to milliseconds for a single run.
		mTimer.schedule(mTimerTask, delay * 1000);
	}
	
	/**
	 * Returns the uid saved in the same preference file autologin reads, or "" when none is
	 * stored.
	 */
	public String getUid(){
		SharedPreferences ReBox = getApplicationContext().getSharedPreferences(
				"ReSTTBoxUtilClient", MODE_PRIVATE);
		String uid = ReBox.getString("uid", "");
		return uid;
	}	
	
	/**
	 * The pager holds a single page, activity_home. The boot and lamp click listeners sit on the
	 * surrounding RelativeLayouts, while the TextViews inside only carry the state icons.
	 */
	private void InitViewPager(){
		mPager = (ViewPager)findViewById(R.id.mViewPager);  
		listViews = new ArrayList<View>();    	
		view1 = getLayoutInflater().inflate(R.layout.activity_home, null); 
		listViews.add(view1);
		
		btopenair = (Button) view1.findViewById(R.id.home_condition);
		btopenair.setOnClickListener(openairlistener);
		
		btlock = (Button) view1.findViewById(R.id.btnLock);
		btlock.setOnClickListener(locklistener);
		
		btcarstat = (TextView) view1.findViewById(R.id.home_car_state);
		btcarstat.setOnClickListener(getcarstatlistener);
	
		btOpenCarbox = (TextView)view1.findViewById(R.id.bt_car_box);
		rlbox = (RelativeLayout)view1.findViewById(R.id.home_window);
		rlbox.setOnClickListener(opencarboxlistener);
		
		btLocationCar = (Button) view1.findViewById(R.id.bt_home_location);
		btLocationCar.setOnClickListener(locationlistener);
		
		btOpenLamp = (TextView)view1.findViewById(R.id.bt_car_light);
		rllamp = (RelativeLayout)view1.findViewById(R.id.home_light);
		rllamp.setOnClickListener(openlamplistener);
		
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
	}
	
	private void InitBaiduMap(){		
		mMapView = (MapView)view1.findViewById(R.id.bmapView);
		mMapView.setClickable(false);
		mBaiduMap = mMapView.getMap();		
		MapStatus mMapStatus = new MapStatus.Builder().target(latlng).zoom(18).build();  
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);  
        mBaiduMap.setMapStatus(mMapStatusUpdate);
        
		mSearch = GeoCoder.newInstance();  
		mSearch.setOnGetGeoCodeResultListener(this);   
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
		
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() { 			
			@Override
			public void onMapLoaded() {		
			}
		});		      
	}
	
	/**
	 * Only the status and location buttons are covered. The boot and lock controls are toggled
	 * separately through the timer and releaseButton.
	 */
	private void AllButtonDisable(){	
		btcarstat.setEnabled(false);
		btLocationCar.setEnabled(false);	
	}	
	
	private void AllButtonEnable(){	
		btcarstat.setEnabled(true);
		btLocationCar.setEnabled(true);			
	}
	
	private void drawcar(int lfw,int lbw,int rfw,int rbw,boolean bopen,boolean lfdr,boolean lbdr,boolean rfdr,boolean rbdr){
		Resources res  = this.getResources();
		Bitmap  srcbitmap = BitmapFactory.decodeResource(res, R.drawable.car2); 
		Bitmap   drawbitmap ;
		int w = srcbitmap.getWidth();
		int h = srcbitmap.getHeight();		
		Bitmap   bitmap = Bitmap.createBitmap(w, h, srcbitmap.getConfig());		
		Canvas   canvas = new Canvas(bitmap);
		Paint   paint = new Paint();   
	    paint.setColor(Color.BLACK);	    
	    paint.setTextSize(80);
	    paint.setStrokeWidth(10);
	    Matrix matrix = new Matrix();
	    
        canvas.drawBitmap(srcbitmap, 0, 0, paint);   
        //LocaFtWindow    21,33
        if(lfw == 0){
        	drawbitmap = BitmapFactory.decodeResource(res, R.drawable.window21); 
        }else if(lfw == 1){
        	drawbitmap = BitmapFactory.decodeResource(res, R.drawable.window2); 
        }else{
        	drawbitmap = BitmapFactory.decodeResource(res, R.drawable.windowb); 
        }        
        canvas.drawBitmap(drawbitmap, w*21/100, h*33/100, paint); 
      //LocaBkWindow    21.57
        if(lbw == 0){
        	drawbitmap = BitmapFactory.decodeResource(res, R.drawable.windou11); 
        }else if (lbw == 1){
        	drawbitmap = BitmapFactory.decodeResource(res, R.drawable.windou112);
        }else{
        	drawbitmap = BitmapFactory.decodeResource(res, R.drawable.window32);
        }        
        canvas.drawBitmap(drawbitmap, w*21/100, h*57/100, paint); 
        //RightFtWindow   68.33
        if(rfw == 0){
        	drawbitmap = BitmapFactory.decodeResource(res, R.drawable.winwa1222); 
        }else if (rfw == 1){
        	drawbitmap = BitmapFactory.decodeResource(res, R.drawable.winwa);
        }else{
        	drawbitmap = BitmapFactory.decodeResource(res, R.drawable.windowa1);
        }        
        canvas.drawBitmap(drawbitmap, w*68/100, h*33/100, paint);        
        //RightBkWindow  68.57
        if(rbw == 0){
        	drawbitmap = BitmapFactory.decodeResource(res, R.drawable.windou4); 
        }else if (rbw == 1){
        	drawbitmap = BitmapFactory.decodeResource(res, R.drawable.window333333);
        }else{
        	drawbitmap = BitmapFactory.decodeResource(res, R.drawable.window3);
        }
        canvas.drawBitmap(drawbitmap, w*68/100, h*57/100, paint);    
        //boot   25.84
        if(bopen == true){
        	drawbitmap = BitmapFactory.decodeResource(res, R.drawable.trunkopen); 
        }else{
        	drawbitmap = BitmapFactory.decodeResource(res, R.drawable.tunkclose); 
        }
        canvas.drawBitmap(drawbitmap, w*25/100, h*84/100, paint); 
        //left1door   0.30
        if(lfdr == true){
	        drawbitmap = BitmapFactory.decodeResource(res, R.drawable.door1); 
	        canvas.drawBitmap(drawbitmap, w*0/100, h*30/100, paint);
	    }
        //left2door   0.55
        if(lbdr == true){
	        drawbitmap = BitmapFactory.decodeResource(res, R.drawable.door1); 
	        canvas.drawBitmap(drawbitmap, w*0/100, h*55/100, paint);
	    }
        //right1door  82.30
        if(rfdr == true){
	        drawbitmap = BitmapFactory.decodeResource(res, R.drawable.door2); 
	        canvas.drawBitmap(drawbitmap, w*82/100, h*30/100, paint);
	    }
        //right2door  82.55
        if(rbdr == true){
	        drawbitmap = BitmapFactory.decodeResource(res, R.drawable.door2); 
	        canvas.drawBitmap(drawbitmap, w*82/100, h*55/100, paint);
	    }
        ibtmycar.setImageBitmap(bitmap); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The branch is chosen by resultCode alone, and requestCode is not checked. RESULT_OK
		// expects an Intent whose "result" extra is 0 for a successful login.
		MyDiaLog dialog = new MyDiaLog(mActivity,myListener);
		switch(resultCode){
			case RESULT_OK://0 Login OK!			
				int result = data.getIntExtra("result", -1);
				if (result == 0){		
					InitPush();
					Toast.makeText(this, "登录成功!", Toast.LENGTH_LONG).show();
					MyPushMessageReceiver.mHandler = mHandler;
					dialog.showWaitingDiaLog(mActivity, inflaters,"正在获取车辆状态信息,请稍等...");			
					// The status query runs on a worker thread. Success posts MSGEND so
					// dealWithResult runs on the main thread, and failure posts CMDERROR with the
					// error text.
					new Thread (){
						@Override
						public void run() {
							try{	
					        	// A return of 0 means err was filled with the status. Any other
					        	// value shows err.err in the error text, and an exception shows a
					        	// network hint instead.
					        	int r = iTBoxClient.TboxGetStatus(iTBoxUtilClient.getSequence(), 
    							  	   iTBoxUtilClient.getNowDateTime(),err);	
					    		dialog.dismiss();
					    		if (r == 0){
					    			Message msg = new Message(); 
					    			msg.what = iTBoxUtilClient.MSGEND; 
					    			msg.obj = err; 
					    			mHandler.sendMessage(msg); 
					    		}else{
					    			String str = "查询车辆状态失败:" + err.err;
					    			Message msg = new Message(); 
					    			msg.what = iTBoxUtilClient.CMDERROR;
					    			msg.obj = str;	    			
					    			mHandler.sendMessage(msg);
					    		}					    		
							}catch(Exception e){
								e.printStackTrace();
								dialog.dismiss();
								Message msg = new Message(); 
								msg.what = iTBoxUtilClient.CMDERROR;
								msg.obj = "系统错误，请检查手机网络!";
								mHandler.sendMessage(msg);
							}							
						}						
					}.start();								
				}else{
					Toast.makeText(this, "登录失败!", Toast.LENGTH_LONG).show();
				}
				break;		
			// With no Intent, getIntExtra on null throws, which is caught and simply finishes. A
			// "result" of -2 restarts the app, and any other value finishes.
			case RESULT_CANCELED://退出			
				int rr = 0;
				try{
					rr = data.getIntExtra("result", -1);
				}catch (Exception e) {
					finish();
					return;
				}
				if (rr == -2){ //Change User
					restartApp();
				}else{
					finish();
				}				
				break;
		
		}
	} 

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}			
	
	/**
	 * The dialog cannot be dismissed with Back. Its only button closes it without any other
	 * action.
	 */
	private void showDialog(String msg) { 
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(msg)
			.setCancelable(false)  // 设置可否响应back键盘，
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
				
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	protected void CallBackExit(){
        // The dialog is kept in the field so the 9001 case can dismiss it after a failed logout.
        dialog = new MyDiaLog(mActivity,myListener);	
        dialog.showWaitingDiaLog(mActivity, inflaters,"正在退出,请稍等...");
		new Thread (){
			@Override
			public void run() {		
		
				// Logout runs off the main thread. A 0 result posts 9000. A non-zero result posts
				// 9001 with the server's error text, and an IOException posts 9001 with NETERROR.
				try {	
					iTBoxUtilClient.GetResultInfo loginfo = iTBoxClient.new GetResultInfo();
					int result = iTBoxClient.TboxLogout(iTBoxUtilClient.getPhoneNumber(),iTBoxUtilClient.getImei(),
							iTBoxUtilClient.getNowDateTime(),loginfo);			
					if (result == 0){
						Message msg = new Message(); 
		    			msg.what = 9000;		    			
		    			mHandler.sendMessage(msg);
					}else{
						Message msg = new Message(); 
		    			msg.what = 9001;
		    			msg.obj = loginfo.err;
		    			mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
					Message msg = new Message(); 
					msg.what = 9001;
					msg.obj = iTBoxUtilClient.NETERROR;
					mHandler.sendMessage(msg);
				}		    		
		   }						
        }.start();	            	  		
	}
		
	@Override
    protected void onDestroy() {       
        super.onDestroy();
    }
        
    @Override
    public void onResume() {    	
        super.onResume();  
        // Re-enables the buttons that the status and location listeners disabled before leaving
        // this screen.
        AllButtonEnable(); 
        // The cmd is forced to 0x0102 so dealWithResult takes the full-status branch and redraws
        // every button from the cached TboxStatus. Any other cmd would skip the redraw or show a
        // toast instead.
        iTBoxClient.TboxStatus.cmd = 0x0102;
        dealWithResult(iTBoxClient.TboxStatus);
        MyPushMessageReceiver.mHandler = mHandler;      
    }
    
    /**
     * Sets an RTC alarm with request code 1 that relaunches this activity in a new task 1000 ms
     * from now, then finishes this instance.
     */
    public void restartApp(){
    	// 1秒钟后重启应用
    	Intent restartIntent = new Intent(this,VeichleFormActivity.class);    			
    	int pendingId = 1;  		
    	restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	PendingIntent pendingIntent = PendingIntent.getActivity(this,pendingId, restartIntent,0);    	
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,pendingIntent);
        finish();
    }
    
    /**
     * Logs each received action and shows a toast for two specific action strings. Any other
     * action is only logged.
     */
    public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			Log.d(LTAG, "action: " + s);
			if (s.equals("permission check error")) {
				Toast.makeText(context,
						"key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置",
						Toast.LENGTH_LONG).show();
			} else if (s
					.equals("network error")) {
				Toast.makeText(context, "网络出错", Toast.LENGTH_LONG).show();
			}
		}
	}
}
