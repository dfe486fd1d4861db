/*
 * Shows the vehicle's alarms as a list on a single ViewPager page. Creating the activity shows a
 * waiting dialog and starts a worker thread that asks the shared client in VeichleFormActivity for
 * alarms up to the current time, which fills alarmInfo and err. The thread posts the return code
 * to mHandler. On the UI thread the handler either builds the list through AddList and
 * SpecialAdapter or shows err.err in a custom toast, and it dismisses the dialog in both cases.
 */
package com.Dallelix.MyTBoxClient;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.Dallelix.MyTBox.TboxAlarmInfo;
import com.Dallelix.MyTBox.iTBoxUtilClient;
import com.Dallelix.MyTBox.iTBoxUtilClient.GetResultInfo;
import com.Dallelix.MyTBox.tools.MyDiaLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmFormActivity extends BaseFormActivity implements OnClickListener{	
	private ViewPager mPager = null;
	private SeekBar sbAir = null;
	private int seq = 0;
	private RadioButton mRadio0 = null;
	private RadioButton mRadio1 = null;
	private RadioButton mRadio2 = null;
	private RadioButton mRadio3 = null;
	private EditText edt_code = null;
	
	private View view,view1,view2,view3;

	public MyDiaLog dialog = null;		
	
	/**
	 * The worker thread fills this in TboxGetAlarms, and AddList reads it only after mHandler
	 * receives code 0.
	 */
	private List<TboxAlarmInfo> alarmInfo = null;
	/**
	 * Holds the client's error text, or NETERROR after an IOException, for the handler's default
	 * branch.
	 */
	private GetResultInfo err = null;		

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);            
		setContentView(R.layout.mainbody);		
		InitViewPager();
		setBackOnClick();
		InitMainFormBtns();
	}
	
	//初始化
	private void InitViewPager() {
		//定义一个ViewPeger
		mPager = (ViewPager) findViewById(R.id.mViewPager);
		listViews = new ArrayList<View>();//定义一个View的列表
		
		view1 = getLayoutInflater().inflate(R.layout.activity_alarm, null);	
		listViews.add(view1);
		//装填适配器
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		
		//创建
		err = VeichleFormActivity.iTBoxClient.new GetResultInfo();
		alarmInfo = new ArrayList<TboxAlarmInfo>();

		// mActivity and inflaters are set first because showWaitingDiaLog takes both.
		mActivity = this;
		//设置view
		inflaters = getLayoutInflater(); 		
		
		dialog = new MyDiaLog(this);	
		dialog.showWaitingDiaLog(mActivity, inflaters, "正在检获取数据,请稍等...");		
		// The network call runs off the UI thread, and its outcome returns only as a message to
		// mHandler.
		new Thread(){
			public void run(){	
    			try{
    	    		int r = VeichleFormActivity.iTBoxClient.TboxGetAlarms(iTBoxUtilClient.getNowDateTime(),alarmInfo, err);    	    		
    	    		//更新消息
    				Message msg=new Message();
    				// A return code of 0 means success and fills the list. Any other code shows
    				// err.err. An IOException posts -1 with the network error text.
    				msg.what=r;            	                
    				mHandler.sendMessage(msg);	
    			}catch(IOException e){
        			e.printStackTrace();
        			err.err=iTBoxUtilClient.NETERROR;
        			mHandler.sendEmptyMessage(-1);
        		} 	    		
    		}
		}.start();	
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
		switch (v.getId()) {						
		default:
			break;
		}
	}
	
	/**
	 * This Handler is created with the activity, so it binds to the main thread's looper and
	 * handleMessage can update views.
	 */
	public Handler mHandler=new Handler(){
        //重写消息处理函数  
        public void handleMessage(Message msg){
             //判断发送的消息 
        	  switch(msg.what){                     	
                  case 0:               
                	AddList();		
              	    dialog.dismiss();		  				
        			break;
                    default:        	                       
              	    // Every non-zero code lands here, including the -1 from the IOException path,
              	    // which sets err.err to NETERROR before posting.
              	    Toast(AlarmFormActivity.this, err.err,R.drawable.sad);
              	    dialog.dismiss();    	                
        	}  
        }      
    };	
    
    
	/** 
	 *  自定义ListView Adpater类的内部类 
	 */  
	public class SpecialAdapter extends SimpleAdapter {  
	  
	    private int[] colors = new int[] { 0x30FF0000, 0x300000FF  };//半透明的红色和蓝色  
	  
	    public SpecialAdapter(Context context, List<? extends Map<String, ?>> data,   
	            int resource, String[] from, int[] to) {  
	        super(context, data, resource, from, to);  
	    }  
	  
	    /** 
	      * 自定义；ListView 的GetView方法 
	      */  
	    public View getView(int position, View convertView, ViewGroup parent){  
	  
	        // A new row is inflated on every call. Passing it to super.getView as the convert view
	        // makes SimpleAdapter bind the row's data into this instance, so the colour set below
	        // is kept.
	        View view = LinearLayout.inflate(getBaseContext(), R.layout.alarmlistview, null);  //获取xml的View 
	        TextView textView=(TextView)view.findViewById(R.id.tv_alarm1);  
	        //第一行用红色，其余用黄色
	        if(position == 0)  {          	 
	           textView.setTextColor(getResources().getColor(R.color.red));
	        }else{
	           textView.setTextColor(getResources().getColor(R.color.yellow));	 
	        }
	        return super.getView(position, view, parent);  
	    }  
	}          
	/**
	 * Builds one map per alarm and binds the maps to lv_alarm. Even indexes fill only t1 and icon1
	 * with the red circle, and odd ones fill only icon2 and t2 with the yellow circle. With three
	 * alarms, rows 0 and 2 use the first pair and row 1 uses the second.
	 */
	public void AddList(){
		List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();	
		ListView lv=(ListView)view1.findViewById(R.id.lv_alarm);
        String []from={"t1","icon1","icon2","t2"};
		
        data.clear();
        for(int m = 0;m < alarmInfo.size();m++)
    	{   
        	TboxAlarmInfo info = alarmInfo.get(m);        			            			       	 
			Map<String,Object> menumap=new HashMap<String,Object>(); 
			if( (m % 2) == 0){
				menumap.put("t1", info.getDescription());
				menumap.put("icon1", R.drawable.history_ciecle_red);
			}else{
				menumap.put("icon2", R.drawable.history_circle_yellow);
				menumap.put("t2", info.getDescription());
			}
			data.add(menumap);
    	}
        
	    // Matched to from by index: t1 to tv_alarm1, icon1 to imageView1, icon2 to imageView2 and
	    // t2 to tv_alarm2.
	    int[] to=new int[]{R.id.tv_alarm1,R.id.imageView1,R.id.imageView2,R.id.tv_alarm2};   
        SpecialAdapter sas = new SpecialAdapter(AlarmFormActivity.this, data, R.layout.alarmlistview, from, to);  
        lv.setAdapter(sas);
	}	

	/**
	 * Shows a long, centred toast with the icon before the message, inserted at index 0 of the
	 * default view cast to LinearLayout.
	 */
	public void Toast(Context context,String message,int img){			
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View view = toast.getView();
        view.setBackgroundResource(R.drawable.bg_circle_white);//设置背景
        toast.setView(view);
		LinearLayout toastView = (LinearLayout) toast.getView();
		ImageView icon = new ImageView(context);
		icon.setImageResource(img);
		toastView.addView(icon, 0);
		toast.show();
	}	
}
