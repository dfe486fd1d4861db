/*
 * Inflates the controlsetting layout as the single page of the main body's view pager and adds the
 * common main-form buttons through InitMainFormBtns.
 */
package com.Dallelix.MyTBoxClient;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;

public class ControlFormActivity extends BaseFormActivity{
	private Button btAlarmOil;
    private ViewPager mPager = null;
	private View view1,view2,view3; 	
	//Views in the viewPages
	private EditText edt_username=null;
	private EditText edt_mail=null;
	private EditText edt_phone=null;
	private EditText edt_comp=null;
	private EditText edt_addr=null;
	private EditText edt_cardnum=null;
	private EditText edt_userid=null;
	
	private Button bt_updateinfo=null;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainbody);
        // InitViewPager needs the mainbody content view set first, since it finds mViewPager
        // there. Unlike the change-phone screens, this one shows no home-page button.
        InitViewPager();
        InitMainFormBtns();
    }
    
    
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.mViewPager);
		listViews = new ArrayList<View>();
		// The page is inflated without a parent and handed to MyPagerAdapter inside listViews;
		// setCurrentItem(0) shows it as the only page.
		view1 = getLayoutInflater().inflate(R.layout.controlsetting, null);
		listViews.add(view1);
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);	
		
	}
	
	private Button.OnClickListener resetlistener=new Button.OnClickListener(){
    	public void onClick(View v)
    	{
    		edt_username.setText("");
    		edt_mail.setText("");
    		edt_phone.setText("");
    		edt_addr.setText("");
    		edt_comp.setText("");
    	}
    };//重新填写
    
    
    
    private Button.OnClickListener ulistener=new Button.OnClickListener(){
    	public void onClick(View v)
    	{	    	
	       
    	}
    };//更新按钮事件

}
