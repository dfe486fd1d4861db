/*
 * Shows what to do after a handset change has unbound the phone: onCreate fills two text views
 * with instructions chosen by LoginActivity.loginfo.p, one set for a phone registered as the
 * vehicle owner's and one for other phones. The only wired button is cancel, which hands exiting
 * to MyActivityManager.exit3 instead of just finishing this screen.
 */
package com.Dallelix.MyTBoxClient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Dallelix.MyTBox.iTBoxUtilClient;

import java.util.ArrayList;

public class ChangePhone3Activity extends BaseFormActivity{
	private Button btAlarmOil;
    private ViewPager mPager = null;
	private View view1,view2,view3; 	
	//Views in the viewPages
	private EditText edt_name=null;
	private EditText edt_id=null;
	private EditText edt_aprcode=null;
	private TextView tv_ok=null;
	private TextView tv_desc=null;
	
	private Button bt_getaprcode=null;
	private Button bt_updateinfo=null;
	private Button bt_next=null;
	private String mand="";
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainbody);
        // InitViewPager must run first because it assigns tv_ok and tv_desc, which the branch
        // below writes to.
        InitViewPager();
        InitMainFormBtns();
        ShowHomePageBtn();
        
        Bundle bundle = this.getIntent().getExtras();
        // A p of exactly "1" selects the owner text, which also tells the user that a verification
        // code was sent to this phone by SMS. Any other value, including one that differs only in
        // case, gets the shorter re-register text.
        if(LoginActivity.loginfo.p.equals("1"))
        {//主手机
        	tv_ok.setText("该手机注册时为车主手机,已经解除绑定，请按照如下说明重新绑定!");
        	tv_desc.setText("    请先把手机卡插入到新手机，重新启动APP并注册,注册时请选择为车主。\n    验证码已经通过短信方式发送到本手机.");
        
        }
        else
        {//非主手机
        	tv_ok.setText("该手机注册时为非车主手机,已经解除绑定，请按照如下说明重新绑定!");
        	tv_desc.setText("    请把手机卡插入到新手机，重新启动APP并注册。");
        }
    }
    
    
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.mViewPager);
		listViews = new ArrayList<View>();
		view1 = getLayoutInflater().inflate(R.layout.changephone3, null);
		listViews.add(view1);
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);	
		
		
		// Both text views are looked up in the inflated changephone3 page, not in the activity's
		// mainbody layout.
		tv_ok=(TextView)view1.findViewById(R.id.tv_ok);
		tv_desc=(TextView)view1.findViewById(R.id.tv_desc);

					
		Button bt_cancel=(Button) view1.findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(cancellistener);
		
	}
   
			
	private Button.OnClickListener getapcodelistener=new Button.OnClickListener(){
    	public void onClick(View v)
    	{
    	}
    };//获取验证码

    private Button.OnClickListener nextlistener=new Button.OnClickListener(){
    	public void onClick(View v)
    	{
    		
    	 showDialog("确认要更换手机?");
    	}
    };//点击确认

    private Button.OnClickListener cancellistener=new Button.OnClickListener(){
    	public void onClick(View v)
    	{
    		// Delegates to the MyActivityManager singleton instead of calling finish, so which
    		// screens close is decided there.
    		MyActivityManager.getInstance().exit3();
    	}
    };//取消
    
    
    private void showDialog(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("确认", 
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
			    iTBoxUtilClient.GetResultInfo res=VeichleFormActivity.iTBoxClient.new GetResultInfo();
	    		
			}
		}).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
    
    
    
    private void showDialog2(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("确认", 
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}


    
    
    
    
}
