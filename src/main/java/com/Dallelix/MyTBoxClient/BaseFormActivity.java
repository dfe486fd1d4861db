/*
 * Base screen for the app's activities: it wires the shared header, bottom navigation and message
 * buttons, and routes alarm and message text to a dialog. onCreate registers each screen with
 * MyActivityManager and rebinds the static alarmdialog to the newest activity. onResume records
 * the visible screen in the static currentActivity. showAlarmDiaLog turns a GetResultInfo into
 * text through ExplainError, which also sets the shared type field. It then either broadcasts the
 * text locally, tagged with the visible screen's class name, or shows it directly when no screen
 * is resumed. Each screen that ran InitMainFormBtns has a MyBroadcastReciver, and only the one
 * whose class matches the tag replaces the dialog.
 */
package com.Dallelix.MyTBoxClient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Dallelix.MyTBox.iTBoxUtilClient;
import com.Dallelix.MyTBox.tools.AlarmDialog;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BaseFormActivity extends Activity  {

	private View view;
	/**
	 * Built on the first pickdate click and kept, so every later click shows this same dialog
	 * instance.
	 */
	private  DatePickerDialog dpd = null;      //获取日期对象
  
	private ImageButton btreturn=null;
	private ImageButton btmyHome=null;
	private ImageButton btmyFirstPage=null;
	private ImageButton btstatics=null;

	protected List<View> listViews;
	protected ViewPager mPager;

	public LayoutInflater inflaters;


	private static final int ITEM1 = 1;


	private static final int ITEM2 = 2;
	/**
	 * Decides whether a car-list selection also calls MyActivityManager.exit(): the first
	 * selection skips it, later ones do not.
	 */
	private boolean firstcall=true; //是否刚进主页面，也就是车辆的选择列表是第一次创建

	/**
	 * Static, so all screens share it: set in onResume and cleared in onDestroy. When non-null,
	 * alarms go out as a local broadcast; when null, they are shown directly.
	 */
	public static Activity currentActivity=null;
	private BroadcastReceiver receiver=null;
    public Activity mActivity ;
    
    /**
     * Shared by every instance: each onCreate and each alarm replaces it with a dialog bound to a
     * newer activity, so it always belongs to the last screen that touched it.
     */
    private static AlarmDialog  alarmdialog   =null;
    
    
    /**
     * Opens LoginActivity on top of this screen without finishing it.
     */
    private View.OnClickListener goBack=new View.OnClickListener(){
		public void onClick(View v) {
			Intent intent = new Intent(BaseFormActivity.this, LoginActivity.class);

			startActivity(intent);
						
		}
    };

    /**
     * Closes only this screen; setBackOnClick installs it on the header button.
     */
    private View.OnClickListener backListener=new View.OnClickListener(){
		public void onClick(View v) {
			finish();
			
		}
    };
    
    
	

	public void onCreate(Bundle savedInstanceState)
	{	super.onCreate(savedInstanceState);
	// Registration here lets MyActivityManager track every screen; the alarm dialog is rebuilt so
	// it is bound to this activity.
	MyActivityManager.getInstance().addActivity(this);
	 alarmdialog = new AlarmDialog(this);


	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item id falls to default, so a selection is consumed and does nothing.
		switch (item.getItemId()) {
		default:
			return true;
		}
	}
	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first sends the whole task to the background, then the event still goes to super,
        // which can lead on to onBackPressed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }
    

	@Override
	public void onBackPressed() 
	{
		// The task is hidden before super finishes this activity, so the user lands outside the
		// app, not on the previous screen.
		moveTaskToBack(true);
	    super.onBackPressed();
	}
	/**
	 * Call only after setContentView with a layout that has ibtlogininout, bt_myhome,
	 * bt_FirstPage, bt_statics and btNewMessage. Otherwise findViewById returns null and the
	 * listener calls throw.
	 */
	protected void InitMainFormBtns()
	{
		setTitle();		
		InitMainBtn();
		setBackMainOnClick();
		ImageView btmessage=(ImageView) findViewById(R.id.btNewMessage);
		btmessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reopens whatever dialog the static field holds, shown over this activity.
				alarmdialog.showDialog(BaseFormActivity.this);
				
			}
		});
		IntentFilter intentFilter = new IntentFilter(); 
        intentFilter.addAction("com.Dallelix.MyTBoxClient.broadcast"); 
	    // Each call registers a new receiver for this activity, released in onDestroy. The author
	    // check in onReceive is what keeps one broadcast from opening a dialog in every activity.
	    receiver = new MyBroadcastReciver();
	    LocalBroadcastManager.getInstance(this).registerReceiver(receiver , intentFilter);

	}
	protected void setHeadOnClick(View.OnClickListener listener)
	{
		ImageButton ibt =(ImageButton)findViewById(R.id.ibtlogininout);
		ibt.setOnClickListener(listener);
	}
	protected void setHeadImage(int res)
	{
		ImageButton ibt =(ImageButton)findViewById(R.id.ibtlogininout);
		ibt.setImageDrawable(getResources().getDrawable(res));

	}
	/**
	 * Hook for subclasses; InitMainFormBtns calls it before any button is wired.
	 */
	protected void setTitle()
	{
	}
	public void setBackOnClick()
	{
		setHeadImage(R.drawable.back_btn);
		setHeadOnClick(backListener);		
	}
	/**
	 * On VeichleFormActivity the header button asks for confirmation and runs CallBackExit on
	 * confirm; on any other screen it just finishes.
	 */
	public void setBackMainOnClick()
	{
		setHeadImage(R.drawable.back_btn);
		setHeadOnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getRunningActivityName().equals("VeichleFormActivity"))
				showDialog("确认要退出?");
				else
				  finish();
			}
		});		
	}
	/**
	 * Empty here; subclasses override it to act on the confirmation from showDialog.
	 */
	protected void CallBackExit() {
		
	}
	private void showDialog(String msg){
		 
		 
		// Not cancelable, so Back or an outside tap cannot close it; the negative button only
		// closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int id) {
								CallBackExit();
								
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(
								DialogInterface dialog, int id) {
								
							}

						});

		AlertDialog alert = builder.create();

		alert.show();
		


	}
	/**
	 * Information dialog: one confirm button that just closes it, and it cannot be cancelled.
	 */
	public void showDialog4(String title,String msg){
		 
		 
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(title).setMessage(msg)
				.setCancelable(false)
				
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int id) {
								
							}
						});

		AlertDialog alert = builder.create();

		alert.show();

		


	}

	public void LoadItems(Spinner ds)
	{   
			
		String[] Items = getResources().getStringArray(R.array.mygasadd);

		// Uses dtspinner for the closed spinner and the platform layout for the dropdown rows.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.dtspinner, Items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ds.setAdapter(adapter);
		
	}


	private AdapterView.OnItemSelectedListener carslistener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// Only cur_index comes from the selection; cur_carId and cur_TermId are looked up from
			// LoginActivity.cur_carnum, which this listener does not change.
			LoginActivity.cur_index=position;
			LoginActivity.cur_carId=LoginActivity.getCarIdByCarNum(LoginActivity.cur_carnum);
			LoginActivity.cur_TermId=LoginActivity.getTermIdByCarNum(LoginActivity.cur_carnum);
			String v2=LoginActivity.vInfo.getFieldbyName(position,"TankCapacity");
			// An empty TankCapacity leaves gascap at its old value; text that is not a number
			// makes parseDouble throw NumberFormatException.
			if (!v2.equals(""))
			{
				LoginActivity.gascap=Double.parseDouble(v2);
			}
			// A spinner reports its initial selection once its adapter is set, so that first
			// callback must not call exit().
			if  (! firstcall)
			MyActivityManager.getInstance().exit();
			firstcall=false;
			 OnCarListSelected(parent, view, position, id);
			 
			
		}
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	
	protected void OnCarListSelected(AdapterView<?> parent, View view,
			int position, long id) {
		
	}

	protected View.OnClickListener pickdate= new View.OnClickListener() {
        
		public void onClick(View v ) {
			// The picker opens on today's date. show() comes first so the dialog's view tree exists
			// before it is searched.
			if (dpd == null) {
				Calendar c = Calendar.getInstance();
				dpd = new DatePickerDialog(BaseFormActivity.this, null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			}
			dpd.show();

			   // This depends on the picker's internal layout. The third child of the first nested
			   // group is taken to be the day column, so another layout could hide a different
			   // column or throw.
			   DatePicker dp = findDatePicker((ViewGroup) dpd.getWindow().getDecorView());
			   if (dp != null) {
				       // 隐藏日期选择器中的"日"一栏
				       ((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
			   }		               
		}
	};


	protected View.OnClickListener myhome = new View.OnClickListener() {

		public void onClick(View v) {
			
			Intent intent = new Intent(BaseFormActivity.this, MyHomeFormActivity.class);
			// REORDER_TO_FRONT brings an existing instance of the target screen forward instead of
			// stacking a new copy; the same holds for the two listeners below.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	};
	protected View.OnClickListener statics = new View.OnClickListener() {
		public void onClick(View v) {
			
			Intent intent = new Intent(BaseFormActivity.this, CarInfoFormActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		   startActivity(intent);
		}
	};
	protected View.OnClickListener myfirst = new View.OnClickListener() {
		public void onClick(View v) {
			
			Intent intent = new Intent(BaseFormActivity.this, VeichleFormActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		   startActivity(intent);
		
		}
	};

	
	public void InitMainBtn()   {
		btmyHome=(ImageButton)findViewById(R.id.bt_myhome);    
		btmyHome.setOnClickListener(myhome); 
		btmyFirstPage=(ImageButton)findViewById(R.id.bt_FirstPage);    
		btmyFirstPage.setOnClickListener(myfirst); 
		btstatics=(ImageButton)findViewById(R.id.bt_statics);  
		btstatics.setOnClickListener(statics); 

	}
	
	@SuppressLint("NewApi")
	public void ShowFirstPageBtn()
	{
	}
	@SuppressLint("NewApi")
	public void ShowStaticsBtn()
	{
	}
	@SuppressLint("NewApi")
	public void ShowHomePageBtn()
	{
	}
	/**
	 * Depth-first search in child order; it returns the first DatePicker found, or null when group
	 * is null or none exists.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			int childCount = group.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
		}

	public void setButtonDrawableTop(Button btn,int res)
	{
		Drawable top = getResources().getDrawable(res);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first; without bounds it would be drawn at zero size.
		top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		btn.setCompoundDrawables(null,top,null,null);
	}
	public void setTextViewDrawableTop(TextView btn,int res)
	{
		Drawable top = getResources().getDrawable(res);
		top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		btn.setCompoundDrawables(null,top,null,null);
	}
	public void setImageViewDrawable(ImageView btn,int res)
	{
		Drawable top = getResources().getDrawable(res);
		top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		btn.setImageDrawable(top);
	}

	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Lets showAlarmDiaLog pick the visible screen as the broadcast target.
		currentActivity=this;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (receiver!=null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		// Another screen may already have resumed and taken the slot, so it is cleared only if it
		// still points here.
		if (currentActivity==this)
			currentActivity=null;
	}

	private String getRunningActivityName(){
	       String contextString = this.toString();        
	       // Relies on Object's default toString, "package.ClassName@hash": the text between the
	       // last '.' and the '@' is the simple class name, e.g.
	       // "com.Dallelix.MyTBoxClient.VeichleFormActivity@41a2b3c8" gives "VeichleFormActivity".
	       return contextString.substring(contextString.lastIndexOf(".")+1,contextString.indexOf("@"));    
	}
	/**
	 * Builds the user text for a result by switching on info.cmd and appending phrases from the
	 * bits of info.dbblock. Cases that mean an alarm also set type to "报警". A case whose
	 * conditions all fail returns "".
	 */
	public String ExplainError(iTBoxUtilClient.GetResultInfo info)
	{
		String temp = "";
		switch (info.cmd)
		{
		case 0x0101:
		case 0x0102:
			// Flags are read only when dbblock[2] is 3. Example: dbblock[1]=0x15 matches 0x04,
			// 0x01 and the high nibble in that order, giving "行李箱打开!钥匙打开!车门未关好!".
			if (info.dbblock[2]==3)
			{
				if ((info.dbblock[1]&0x04)==0x04)
				{
					temp=temp+"行李箱打开!";  
					type="报警";
				}
				
				if ((info.dbblock[1]&0x01)==0x01)
				{
					temp=temp+"钥匙打开!";  
					type="报警";
				}
				
				if ((info.dbblock[1]&0x02)==0x02)
				{
					temp=temp+"机窗盖打开!";  
					type="报警";
				}

				if ((info.dbblock[1]&0xF0)>0)
				{
					temp=temp+"车门未关好!";  
					type="报警";
				}

				if ((info.dbblock[3]&0xF0)>0)
				{
					temp=temp+"车窗未关好!";  
					type="报警";
				}


			}
			break;
		case 0x0201:
		case 0x0202:
			temp="电压过低!";
			break;

		case 0x0301: 
		case 0x0302:
			// An optional prefix, then a phrase for result code dbblock[0] 1 to 7 (other codes add
			// nothing), then comma-led flags. Example: dbblock[2]=0, dbblock[0]=2, dbblock[1]=0x11
			// gives "解锁完成,门未关,钥匙未拔走".
			if (info.dbblock[2]==3)
				{ 
				  temp="车辆非法移动";
				  type="报警";
				}
			switch (info.dbblock[0])
			{
			case 1:
				temp=temp+"闭锁完成";			
				break;
			case 2:
				temp=temp+"解锁完成";			
				break;
			case 3:
				temp=temp+"解锁行李箱完成";			
				break;
			case 4: 
				temp=temp+"闭锁失败(钥匙插入)";			
				break;
			case 5:
				temp=temp+"解锁失败(钥匙插入)";			
				break;
			case 6:
				temp=temp+"解锁行李箱失败(钥匙插入)";			
				break;
			case 7:
				temp=temp+"行李箱未关闭";			
				break;

			}
			if ((info.dbblock[1]&0xF0)!=0x00)
				temp=temp+",门未关"; 
			if ((info.dbblock[1]&0x08)!=0x00)
				temp=temp+",左前锁未关"; 
			if ((info.dbblock[1]&0x04)!=0x00)
				temp=temp+",行李箱打开"; 
			if ((info.dbblock[1]&0x02)!=0x00)
				temp=temp+",机舱盖打开"; 
			if ((info.dbblock[1]&0x01)!=0x00)
				temp=temp+",钥匙未拔走"; 

			
			break;
		case 0x0402:
			// A 0 result lists reasons from the top three bits of dbblock[1]; 2 reports a timeout;
			// any other value returns "".
			if (info.dbblock[0]==0)
				{ 
				  temp="打开近光灯失败!";				 
				  if ((info.dbblock[1]&0x80)==0x80) 
						temp=temp+"电压过低." ;
				  if ((info.dbblock[1]&0x40)==0x40) 
						temp=temp+"进入防盗报警." ;
				  if ((info.dbblock[1]&0x20)==0x20) 
						temp=temp+"钥匙插入." ;
				}
			else
			{
				if (info.dbblock[0]==2)
					temp=temp+"超时关闭近光灯!";
			}
			break;
		case 0x0404:
			// Only results 0 and 1 produce text; any other value returns "".
			if (info.dbblock[0]==0)
				{ 
				  temp="近光灯关闭失败!";				 
				}
			else			
			if (info.dbblock[0]==1)
			{ 
			  temp="近光灯关闭成功!";				 
			}
			break;
			
			
			
		case 0x0601:
		case 0x0602:
			if (info.dbblock[0]==0)
			{ 
			  temp=temp+"开启双闪灯失败!";		
					 
			  if ((info.dbblock[1]&0x80)==0x80) 
					temp=temp+"电压过低." ;
			  if ((info.dbblock[1]&0x40)==0x40) 
					temp=temp+"进入防盗报警." ;
			  if ((info.dbblock[1]&0x20)==0x20) 
					temp=temp+"钥匙插入." ;
			}
			else
			{
				if (info.dbblock[0]==2)
					temp=temp+"超时关闭双闪灯!";
			}
			break;

		case 0x0603:
		case 0x0604:
		// Only a failure result produces text; success returns "".
		if (info.dbblock[0]==0) {
			temp = temp + "关闭双闪灯失败!";
		}
		break;
		case 0x0701:
		case 0x0702:
		case 0x0703:
			temp=temp+"空调超时关闭!";
			break;
		case 0x0704:
			// The failure text always comes first. The checks then read dbblock[0] through
			// dbblock[6], so this case needs at least seven bytes. Several reasons fire on a zero
			// bit: for example, dbblock[4]=0x00 adds the handbrake reason.
			temp=temp+"空调打开失败!"; 				 
			if (info.dbblock[0]==2)				
				{
					temp=temp+"系统不支持空调开启.";				
			}
			else
			{
				if (info.dbblock[0]==1)
				{
					temp=temp+"系统电源过低.";
				}	
			}
			if ((info.dbblock[1]&0x04)==0x04)      
				{
					temp=temp+"车辆处于未设防状态，不允许开空调.";				
			}
			if ((info.dbblock[2]&0xf0)==0x00)      
				{
					temp=temp+"车辆未处于空档，不允许开空调.";				
			}
			if ((info.dbblock[3]&0x10)==0x10)      
				{
					temp=temp+"钥匙插入，不允许开空调.";				
			}
			if ((info.dbblock[4]&0x80)==0x00)      
				{
					temp=temp+"手刹未拉好，不允许开空调.";				
			}
			if ((info.dbblock[5]&0x40)==0x00)      
				{
					temp=temp+"发动机转速无效，不允许开空调.";				
			}
			if (info.dbblock[6]==1)      
				{
					temp=temp+"水温过高.";				
			}
			break;
		case 0x0711:
			if (info.dbblock[0]==1) {
				temp  = temp+"空调关闭完成!";
			}
			else {
				temp=temp+"空调关闭失败!";
				}
			break;

			// 0xA0A7 is 41127, above Short.MAX_VALUE, so the cast gives -24409, the signed 16-bit
			// value with that bit pattern.
			case (short)0xA0A7:
			type="报警";
				temp="车辆被触碰，请注意车辆安全!";
			break;
			
		default:
			// Any unlisted command is treated as an alarm with a generic message.
			type="报警";
			temp="有报警信息!请注意车辆状态" ;
			break;

		}
		return temp;

	}
	/**
	 * showAlarmDiaLog resets it to "消息" for each message. ExplainError only ever assigns "报警",
	 * and showAlarmDiaLog may set it to a title.
	 */
	private String type="消息" ;

	public void showAlarmDiaLog(iTBoxUtilClient.GetResultInfo info) {

		// Must be reset before ExplainError, which can only raise it to "报警"; without the reset a
		// previous alarm's type would carry over.
		type="消息";
		String temp=ExplainError(info);

		SimpleDateFormat myDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String mytemp="";
		Date mydate = new Date();
					
		// A timestamp of 0 adds no time prefix. Otherwise it is taken as milliseconds and rendered
		// with the "MM月dd日 HH时mm分" pattern plus a space.
		if (info.timestamp!=0)
		{
			mydate.setTime(info.timestamp);
			myDate = new SimpleDateFormat("MM月dd日 HH时mm分");
			mytemp = myDate.format(mydate)+" ";
		}
        
		// A non-empty title overrides everything: it becomes the type, msg becomes the whole text,
		// and the ExplainError result is dropped.
		if(info.title!=null&&!info.title.equals(""))
			
		{
			if(info.title!=null&&!info.title.equals(""))
			{
			type=info.title;
			mytemp=info.msg;
			temp="";
			}
		}
		if(currentActivity!=null)   
		{
			Intent intent = new Intent();  
            intent.setAction("com.Dallelix.MyTBoxClient.broadcast");  
            // getLocalClassName gives the name relative to the package, such as
            // "VeichleFormActivity"; receivers compare it with their own class name.
            intent.putExtra("author",currentActivity.getLocalClassName());  
            intent.putExtra("type", type);  
            intent.putExtra("message", mytemp+temp);
            LocalBroadcastManager.getInstance(currentActivity).sendBroadcast(intent); 

		}
		else
			if (alarmdialog!=null) {
				 alarmdialog.dismiss();
				 alarmdialog = new AlarmDialog(this);
				 alarmdialog.showDialog(this);
				 alarmdialog.AppendMessage(type, mytemp+" "+temp);
				
			}

	}
	
	/**
	 * Same routing as above for text that is already formatted; type is used as given.
	 */
	public void showAlarmDiaLog(String type,String temp) {

		if(currentActivity!=null)   
		{
			Intent intent = new Intent();  
            intent.setAction("com.Dallelix.MyTBoxClient.broadcast");  
            intent.putExtra("author",currentActivity.getLocalClassName());  
            intent.putExtra("type", type);  
            intent.putExtra("message", temp);
            LocalBroadcastManager.getInstance(currentActivity).sendBroadcast(intent); 

		}
		else
			if (alarmdialog!=null) {
				 alarmdialog.dismiss();
				 alarmdialog = new AlarmDialog(this);
				 alarmdialog.showDialog(this);
				 alarmdialog.AppendMessage(type, temp);
				
			}

	}
	
	/**
	 * Inner class, so BaseFormActivity.this in onReceive is the activity that registered this
	 * receiver.
	 */
	public class MyBroadcastReciver extends BroadcastReceiver{  
		// 定义静态字符串常量，用于标注Boot已经完成   
		static final String action_boot="android.intent.action.BOOT_COMPLETED";  
		
	    /**
	     * Starts push work with the api_key meta-data value, then installs builder id 1.
	     * getIdentifier returns 0 for a name it cannot find, and any exception is printed and
	     * ignored.
	     */
	    public void InitPush(Context context)
	    {
	    	Resources resource = context.getResources();
	    	String pkgName = context.getPackageName();
	    	
	    	PushManager.startWork(context,
	    			0, 
	    			Utils.getMetaValue( getApplicationContext(), "api_key"));
	    	
	    	try
	    	{
		            CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
		            		resource.getIdentifier("notification_custom_builder", "layout", pkgName), 
		            		resource.getIdentifier("notification_icon", "id", pkgName), 
		            		resource.getIdentifier("notification_title", "id", pkgName), 
		            		resource.getIdentifier("notification_text", "id", pkgName));
		            cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		            cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		            cBuilder.setStatusbarIcon(context.getApplicationInfo().icon);
		            cBuilder.setLayoutDrawable(resource.getIdentifier("simple_notification_icon", "drawable", pkgName));

		            // 推送高级设置，设置自定义Notification样式
		            PushManager.setNotificationBuilder(context, 1, cBuilder);	            
	    	}catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}
	    }
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        // A boot broadcast opens VeichleFormActivity in a new task; any other action is
	        // treated as an alarm message.
	        if(intent.getAction().equals(action_boot)){  
	            // 开机后启动VeichleFormActivity
	            Intent mainActivityIntent = new Intent(context, VeichleFormActivity.class);  
	            
	            // 下面这句话必须加上才能开启下一个Activity.     
	            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	            context.startActivity(mainActivityIntent);  
	            
	        }else{
	        	
	        	
	        	 String author = intent.getStringExtra("author");  
	        	 String type = intent.getStringExtra("type");  
		         String message = intent.getStringExtra("message");  
		         
		         String className= BaseFormActivity.this.getClass().toString();
		         	
		        	 // Every activity that ran InitMainFormBtns has its own receiver for this
		        	 // action, so each one hears the broadcast. Only the receiver whose class name
		        	 // ("class com.Dallelix.MyTBoxClient.X") contains the sender's local class name
		        	 // shows the dialog. The "class " prefix keeps a real match above index 0.
		        	 if(className.indexOf(author)>0)
		        	 {
		        		// Dismissing the previous dialog first keeps a single alarm dialog on
		        		// screen; the new one is bound to this receiver's activity.
		        		alarmdialog.dismiss();
		        		 alarmdialog = new AlarmDialog(BaseFormActivity.this);
						 alarmdialog.showDialog(BaseFormActivity.this);
						 alarmdialog.AppendMessage(type,  message );
						System.out.println("author==>"+ author );
		        	 }
		        
	        }
	    }  
	}  
}
