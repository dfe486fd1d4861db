/*
 * Lets the user switch a vehicle's low-beam lamp on or off at one of three levels, then shows the
 * outcome. The page has a toggle image that only sets IsOpen, three level radio buttons and a send
 * button. Pressing send disables the button and starts a 10-second timer that posts 8888 to
 * re-enable it. It also points MyPushMessageReceiver at mHandler and runs TboxOpenViechleLamp on a
 * background thread. Replies reach mHandler on the UI thread, either straight from that thread
 * (MSGEND, CMDERROR) or as pushed strings (what 1) unpacked first, and dealWithResult updates the
 * shared TboxStatus bit, lamp status and car image.
 */
package com.Dallelix.MyTBoxClient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.Dallelix.MyTBox.iTBoxUtilClient;
import com.Dallelix.MyTBox.tools.MyDiaLog;
import com.Dallelix.MyTBox.tools.MyListener;
import com.Dallelix.MyTBox.tools.PushMessageInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class OpenLampFormActivity extends BaseFormActivity implements View.OnClickListener{
	private Activity mActivity;
	private static final int ITEM1 = 1;
	private static final int ITEM2 = 2;	
	private ViewPager mPager=null;

	private View view1, view2, view3;
	private int seq=0;
	
	private Button mEnter;
	private Button mChoose;
	private ImageView mCar;
	private ImageView mIsState;
	/**
	 * Set only by the choose image; it picks the command byte (1 for open, 0 for close) and the
	 * waiting text when send is pressed.
	 */
	private boolean IsOpen=false;
	private Timer mTimer;
	private TimerTask mTimerTask;

	private RadioButton rad0=null;
	private RadioButton rad1=null;
	private RadioButton rad2=null;
	
	/**
	 * Holds the result object for the latest command; the worker thread fills it, and the timer
	 * message and the push re-registration also use it.
	 */
	private iTBoxUtilClient.GetResultInfo err=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainbody);
		InitViewPager();//ViewPager初始化
		setBackOnClick();//初始化back按钮
		InitMainFormBtns();//初始化菜单按钮
		mActivity=this;
		inflaters=getLayoutInflater();

	}
	

	/**
	 * Schedules one run delay seconds ahead (10 from the send button, so 10000 ms); the task
	 * cancels itself and its timer, then posts 8888 so the button is re-enabled on the UI thread,
	 * whatever the command's result.
	 */
	private void initTimer(String type,int delay,int s){
		
		mTimer = new Timer(); 
		 mTimerTask = new TimerTask() {
	           @Override 
	           public void run() {
	        	   mTimer.cancel();
	        	   mTimerTask.cancel();
	        	   Message msg=new Message();
	        	   msg.what=8888;
	        	   msg.obj=err;
	        	   mHandler.sendMessage(msg);
	           } 
		 };
		mTimer.schedule(mTimerTask,delay*1000); 


	}
	/*
	 * 使用ViewPager装载车灯控制页面
	 */
	private void InitViewPager(){
		// One page only: the lamp layout is inflated into view1 and all its controls are looked up
		// there, not in the activity's own layout.
		mPager=(ViewPager)findViewById(R.id.mViewPager);
		listViews = new ArrayList<View>(); 
		view1 = getLayoutInflater().inflate(R.layout.activity_car_light, null);
		listViews.add(view1);
		mCar= (ImageView) view1.findViewById(R.id.car_light_car);
		mChoose= (Button) view1.findViewById(R.id.car_light_on);
		mIsState= (ImageView) view1.findViewById(R.id.choose);
		mIsState.setOnClickListener(this);
		mChoose.setOnClickListener(this);
		rad0=(RadioButton)view1.findViewById(R.id.radio0);
		rad1=(RadioButton)view1.findViewById(R.id.radio1);
		rad2=(RadioButton)view1.findViewById(R.id.radio2);
		
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);//默认显示第1页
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
		// Clears the receiver's handler only while it is still this one, so a handler that another
		// screen registered later stays in place.
		if (MyPushMessageReceiver.mHandler==mHandler)
			MyPushMessageReceiver.mHandler=null;
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.choose:
			// Flips only the image and IsOpen; no command is sent until the send button is
			// pressed.
			if (IsOpen) {
				mIsState.setImageResource(R.drawable.btn_off);
				IsOpen=false;
			}
			else {
				mIsState.setImageResource(R.drawable.btn_on);
				IsOpen=true;
			}
			break;
		case R.id.car_light_on:
			mChoose.setEnabled(false);
			initTimer("close", 10, 5);
			// From here on, pushed lamp results are delivered to this screen's handler.
			MyPushMessageReceiver.mHandler=mHandler;
			// Buttons are tested in order, so if several were checked the last wins; none checked
			// keeps 20, radio1 alone gives 60.
			byte lampLevel=20;//默认值20
			if (rad0.isChecked()) 
			{
				lampLevel=30;
			}
			if (rad1.isChecked()) 
			{
				lampLevel=60;
			}
			if (rad2.isChecked()) 
			{
				lampLevel=90;
			}
			// A final copy is needed for the anonymous thread below to read the level.
			final byte level=lampLevel;
			seq=iTBoxUtilClient.getSequence();
			final MyDiaLog dialog=new MyDiaLog(mActivity);
			// A fresh result object per command, created as an inner instance of the shared
			// client.
			err=VeichleFormActivity.iTBoxClient.new GetResultInfo();
			if (IsOpen) {
				dialog.showWaitingDiaLog(mActivity, inflaters, "正在进行开灯操作，请稍等!");
			}
			else {
				dialog.showWaitingDiaLog(mActivity, inflaters, "正在进行关灯操作，请稍等!");
			}
			new Thread(){
				public void run(){
					try {
						int r=-1;
						if (IsOpen) {
							r = VeichleFormActivity.iTBoxClient.TboxOpenViechleLamp(seq, (byte)1, level,iTBoxUtilClient.getNowDateTime(), err);
						}
						else {
							r = VeichleFormActivity.iTBoxClient.TboxOpenViechleLamp(seq, (byte)0, level, iTBoxUtilClient.getNowDateTime(), err);
						}
						dialog.dismiss();
						// Only 0 counts as success and goes to dealWithResult through MSGEND; any
						// other code shows err.err as a toast via CMDERROR.
						if(r==0){
							Message msg=new Message();
			        	   	msg.what=iTBoxUtilClient.MSGEND;
			        	   	msg.obj=err;
			        	   	mHandler.sendMessage(msg);
						}
						else{
							Message msg=new Message();
			        	   	msg.what=iTBoxUtilClient.CMDERROR;
			        	   	msg.obj=err.err;
			        	   	mHandler.sendMessage(msg);
						}
					} catch (IOException e) {
						e.printStackTrace();
						dialog.dismiss();
						Message msg=new Message();
						msg.what=iTBoxUtilClient.CMDERROR;
						// A network failure takes the same toast path as a refused command, with
						// NETERROR as the text.
						msg.obj=iTBoxUtilClient.NETERROR;
						mHandler.sendMessage(msg);
					}
				}
			}.start();
			break;
		}
	}

	public Handler mHandler = new Handler() 
    {
    	@Override 
    	public void handleMessage(Message msg) 
    	{ 
    		
    		// 根据消息类型，调用不同的Handler执行方法
    		switch (msg.what) {
    		// Cases that return skip the push re-registration at the end; only 1 and 2 break out
    		// to reach it.
    		case 10:
    			PushMessageInfo msgInfo=(PushMessageInfo)msg.obj;
				VeichleFormActivity.iTBoxClient.shownotice(msgInfo.getTitle(), msgInfo.getDescription());
    			return;
    		case iTBoxUtilClient.CMDERROR:
    			String errorText=(String)msg.obj;
    			MyDiaLog.Toast(mActivity, errorText, R.drawable.sad);
    			return;
    		case iTBoxUtilClient.ERROR:
    			MyDiaLog.Toast(mActivity, getResources().getString(R.string.errmessage), R.drawable.sad);			
    			return;
    		// A pushed raw string is unpacked into a new result object, and only a zero return
    		// passes it to dealWithResult.
    		case 1:
    			iTBoxUtilClient.GetResultInfo info=VeichleFormActivity.iTBoxClient.new GetResultInfo();
    			try {
					int r = VeichleFormActivity.iTBoxClient.TboxUnpackageMessage((String) msg.obj, info);
					if (r == 0) {
						dealWithResult(info);
					} 
				} catch (IOException e) {
					e.printStackTrace();
				}
    			
    			break;
    		case 2:
    			break;
    		case iTBoxUtilClient.MSGEND:
    			iTBoxUtilClient.GetResultInfo resultinfo=(iTBoxUtilClient.GetResultInfo)msg.obj;
    			dealWithResult(resultinfo);
    			return;
    		case 8888:
    			mChoose.setEnabled(true);
    			return;
    		default:
    			return;
    	    }
    		
    		// 消息类型1、2处理后重新注册推送
    		iTBoxUtilClient.TboxPushReg(iTBoxUtilClient.getPhoneNumber(),iTBoxUtilClient.pushuserId, iTBoxUtilClient.getImei(), iTBoxUtilClient.channelId, 3,iTBoxUtilClient.getNowDateTime(), err);
    	}
    	
    };
    
    
	/**
	 * cmd 0x0402 reports an open and 0x0404 a close; in both, dbblock[0] of 0 means failure and 1
	 * success.
	 */
	public void dealWithResult(iTBoxUtilClient.GetResultInfo info)
	{
		switch (info.cmd) {
		case 0x0402://开灯操作结果，0是失败
			if (info.dbblock[0]==0) 
			{
				MyDiaLog.Toast(mActivity, info.err, R.drawable.sad);
			}
			else if (info.dbblock[0]==1)
			{
				// Sets bit 6 (0x40) of status byte 4 in the shared client so the lamp shows as on;
				// the screen closes only after a successful open.
				VeichleFormActivity.iTBoxClient.TboxStatus.dbblock[4] |= 1<<6; 
				MyDiaLog.Toast(mActivity, "打开近光灯成功!", R.drawable.happy);
				VeichleFormActivity.iTBoxClient.setLampStatus(1);
				mCar.setImageResource(R.drawable.car_on);
				finish();
			}
			else if (info.dbblock[0]==2)//超时自动关灯
			{
				// Result 2 on an open command means the lamp was switched off after its time ran
				// out, so the image and status go back to off.
				mCar.setImageResource(R.drawable.car_off);
				MyDiaLog.Toast(mActivity, "近光灯超时关闭!", R.drawable.happy);
				VeichleFormActivity.iTBoxClient.setLampStatus(0);
			}
			break;
		case 0x0404://关灯操作结果，0是失败
			if (info.dbblock[0]==0) 
			{
				// Appends ExplainError's text to the close-failure message.
				String temp=this.ExplainError(info) ;
				MyDiaLog.Toast(mActivity, "关闭近光灯失败!"+temp, R.drawable.sad);
			}
			else if (info.dbblock[0]==1)
			{
				// Clears bit 6 (0x40), the bit that a successful open sets.
				VeichleFormActivity.iTBoxClient.TboxStatus.dbblock[4] &= ~(1<<6); 
				MyDiaLog.Toast(mActivity, "关闭近光灯成功!", R.drawable.happy);
				VeichleFormActivity.iTBoxClient.setLampStatus(0);
				mCar.setImageResource(R.drawable.car_off);
			}
			break;
		case iTBoxUtilClient.ERROR://返回错误
			MyDiaLog.Toast(mActivity, getResources().getString(R.string.errmessage), R.drawable.sad);			
			break;	
		default:
			break;
		}
	}

	
	private MyListener myListener=new MyListener() {


		@Override
		public void retrylogin() {
			// Opens login with autologin turned off, using request code 0.
			Intent intent=new Intent(OpenLampFormActivity.this,LoginActivity.class);//需要重新登陆
			intent.putExtra("autologin", false);
			startActivityForResult(intent, 0);
		}

		@Override
		public void releaseButton() {
			// Drops the pending re-enable task, so 8888 is not posted for it.
			mTimer.purge();
			mTimer.cancel();
			mTimerTask.cancel();
		}

		@Override
		public void refreshActivity(boolean val, String cmd, Object obj) {
			
		}

		@Override
		public void showarning(iTBoxUtilClient.GetResultInfo info) {
			showAlarmDiaLog(info);	
		}

		@Override
		public void shownotice(String type, String info) {

		}

	};	

}
