/*
 * Shows the balance and data traffic figures for the logged-in phone number on a single ViewPager
 * page. onCreate builds the page, creates err, sets mActivity and then calls Refresh. Refresh
 * shows a waiting dialog and queries the shared client on a worker thread. The worker posts either
 * MSGEND with the filled GetResultInfo or CMDERROR with an error string to mHandler, which writes
 * the figures into the text views or toasts the error. onActivityResult reacts only to a cancelled
 * result, with a toast.
 */
package com.Dallelix.MyTBoxClient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.Dallelix.MyTBox.iTBoxUtilClient;
import com.Dallelix.MyTBox.iTBoxUtilClient.GetResultInfo;
import com.Dallelix.MyTBox.tools.MyDiaLog;

import java.io.IOException;
import java.util.ArrayList;

public class BalanceFormActivity extends BaseFormActivity implements OnClickListener{
	private ViewPager mPager = null;

	private View view1,view2,view3;
	private Button btAlarmOil = null;
	private TextView tv_phone = null;
	private TextView tv_balance = null;
	private TextView tv_flow = null;
	private TextView tv_flow_left = null;
	private TextView tv_flow_total = null;
	
	private GetResultInfo err = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);            
		setContentView(R.layout.mainbody);			
		InitViewPager();
		InitMainFormBtns();
		
		// This must exist before Refresh, because the worker fills it and the MSGEND message
		// carries it.
		err = VeichleFormActivity.iTBoxClient.new GetResultInfo();		
		// Refresh hands mActivity to MyDiaLog, so it is set first; inflaters was already set in
		// InitViewPager.
		mActivity = this;

		Refresh();
	}
	
	private void InitViewPager() {
		//定义一个ViewPeger
		mPager = (ViewPager) findViewById(R.id.mViewPager);
		listViews = new ArrayList<View>();//定义一个View的列表
		LayoutInflater mInflater = this.getLayoutInflater();
		inflaters = mInflater;
		
		view1 = mInflater.inflate(R.layout.mybalance, null);	
		listViews.add(view1);		
		tv_phone = (TextView)view1.findViewById(R.id.tv_phone);
		tv_balance = (TextView)view1.findViewById(R.id.tv_balance);
		tv_flow = (TextView)view1.findViewById(R.id.tv_flow);
		tv_flow_left = (TextView)view1.findViewById(R.id.tv_flow_left);
		tv_flow_total = (TextView)view1.findViewById(R.id.tv_flow_total);
		
		TextView tv_url = (TextView)view1.findViewById(R.id.tv_url);		    		
		String html = "";
		html += "https://www.10086.cn/hn";    
		html += "\n购买流量.";
        tv_url.setText(html);             
		
		//装填适配器
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		
		// The phone number is filled only when LoginActivity holds login info; otherwise the field
		// keeps its layout text.
		if(LoginActivity.loginfo != null) {		
			tv_phone.setText(LoginActivity.loginfo.mp);
		}				
	}

	
	/**
	 * 更新页面数据
	 */
	void Refresh(){    		
		// Declared final so the thread can reach it; the worker dismisses it before posting any
		// message, on success, on an error code and on an IOException.
		final MyDiaLog dialog = new MyDiaLog(mActivity);	
		dialog.showWaitingDiaLog(mActivity, inflaters, "正在获取剩余流量信息,请稍等...");		
		new Thread(){
			public void run(){
				try{
					// A result of 0 means err now holds the balance, used, left and total figures.
					int r = VeichleFormActivity.iTBoxClient.TboxBalanceTraffic(1, iTBoxUtilClient.getNowDateTime(), err);
					dialog.dismiss();		
					if( r == 0 )
					{
						//更新消息
						Message msg = new Message();
						// These codes are local to mHandler. MSGEND carries the filled GetResultInfo,
						// and CMDERROR carries the error text as a String.
						msg.what=iTBoxUtilClient.MSGEND;            	                
						msg.obj = err;
						mHandler.sendMessage(msg);
					}else{
						//更新消息
						Message msg = new Message();
						msg.what = iTBoxUtilClient.CMDERROR;            	                
						msg.obj = err.err;
						mHandler.sendMessage(msg);						
					}
					
				}catch(IOException e){
					e.printStackTrace();
					dialog.dismiss();
					Message msg = new Message();
					msg.what = iTBoxUtilClient.CMDERROR;
					// On this path err.err is not set, so NETERROR goes directly into obj.
					msg.obj = iTBoxUtilClient.NETERROR;
					mHandler.sendMessage(msg);
				}		    		
			}
		}.start();		
		
	}
	
	
	public Handler mHandler=new Handler(){
		//重写消息处理函数  
		public void handleMessage(Message msg){
			//判断发送的消息 
			switch(msg.what){                     	
			case iTBoxUtilClient.MSGEND:  
				
				final GetResultInfo resultinfo = (GetResultInfo)msg.obj;
				// The units are fixed here: balance in 元, used and left traffic in KB, and total
				// in MB.
				tv_balance.setText(String.valueOf(resultinfo.balance) + "元");
				tv_flow.setText(String.valueOf(resultinfo.userd) + "KB");
				tv_flow_left.setText(String.valueOf(resultinfo.left) + "KB");
                tv_flow_total.setText(String.valueOf(resultinfo.total) + "MB");
				
				break;
			// Refresh never posts 1 or 2. These codes call TboxPushReg with the phone number, push
			// user id, IMEI, channel id, 3 and the current time, and err receives any error.
			case 1:
			case 2:                
			{
				//接入TBox，推流消息				
				iTBoxUtilClient.TboxPushReg(iTBoxUtilClient.getPhoneNumber(), iTBoxUtilClient.pushuserId, iTBoxUtilClient.getImei(), iTBoxUtilClient.channelId, 3,iTBoxUtilClient.getNowDateTime(),err);
				break;		            	
			}
			case iTBoxUtilClient.CMDERROR:   
				// Both failure paths in Refresh put a String in obj, so this cast holds for their
				// messages.
				String es = (String) msg.obj;	                		                                         
				MyDiaLog.Toast(mActivity,es,R.drawable.sad);	    				
				break;                                             
			}  
		}      
	};            
	

	// 自定义控件的点击监听事件
	private OnClickListener ulistener = new OnClickListener() {			
		@Override
		public void onClick(View v) {
		}
	};	
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this,UpdateFieldActivity.class);
		
		switch (v.getId()) {						
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		String fieldname = "";
		String fieldvalue = "";
		// If data is null, getStringExtra throws inside the try, and the method returns without a
		// toast whatever the result code.
		try{
			fieldname = data.getStringExtra("fieldname");
			fieldvalue = data.getStringExtra("fieldvalue");
		    
			switch(resultCode)
			{
			// Only RESULT_CANCELED reaches the "cancelled" toast, and every other result code
			// returns silently.
			case RESULT_CANCELED:
				break;	
			default:
				return;
			}
		}catch(Exception e)
		{
			return;
		}
		Toast.makeText(this, "取消修改", Toast.LENGTH_LONG).show();
	}
}
