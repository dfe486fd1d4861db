/*
 * Shows a single page with the installed app's version name on a button and a download address as
 * tappable text. The page is inflated into view1 first, because both the version lookup and the
 * address setup look up widgets inside it.
 */
package com.Dallelix.MyTBoxClient;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class VersionFormActivity extends BaseFormActivity {

	private static final int ITEM1 = 1;
	private static final int ITEM2 = 2;

	private ViewPager mPager = null;
	
	private View  view1, view2, view3;
	
	/*控制项-功能键*/
	private Button   btsettingmileage=null;
	
	private Button btmyinfo=null;
	private Button btchangepwd =null;
	
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainbody);
		// Must run before getVersion and the tvdownloadurl lookup, which both read view1.
		InitViewPager();
		InitMainFormBtns();
		ShowHomePageBtn();
		getVersion();
		String html = "下载地址：\n";
		html += "www.vehicle-host.example:8090/ReSTiCarUtilService/ReSTMyCarClient.apk";
		TextView tv_url = (TextView) view1.findViewById(R.id.tvdownloadurl);
		tv_url.setText(html);
		// Linkify.ALL detects the web address in the text, and LinkMovementMethod makes the
		// detected link respond to taps.
		tv_url.setAutoLinkMask(Linkify.ALL);
		tv_url.setMovementMethod(LinkMovementMethod.getInstance());
	}
	/**
	 * 在按钮上显示版本名称
	 */
	public int getVersion() {
		 PackageManager packageManager = getPackageManager();
		 String packageName =  getPackageName();
		 PackageInfo packageInfo =null;
		 try { 
		 // Flags 0 request only the basic package data, which includes versionName.
		 packageInfo = packageManager.getPackageInfo(packageName, 0); 
		 } catch (PackageManager.NameNotFoundException e) { 
		 e.printStackTrace(); 
		 } 
		 // If the lookup failed, packageInfo stays null and the button keeps its layout text.
		 if(packageInfo!=null) {
			 Button btver = (Button ) view1.findViewById(R.id.btver);
			 String strver = packageInfo.versionName ;
			 btver.setText("版本:"+strver);
		 }
		 // Returns 0 whether or not the lookup succeeded.
		 return 0; 
	}
	/**
	 * 初始化
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.mViewPager);
		listViews = new ArrayList<View>();
		view1 = getLayoutInflater().inflate(R.layout.verinfoform, null);
		listViews.add(view1);
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		
	}
	
	/**
	 * Starts ChangePasswordActivity on top of this screen without finishing it.
	 */
	private View.OnClickListener changepwdListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(VersionFormActivity.this,
					ChangePasswordActivity.class);
			VersionFormActivity.this.startActivity(intent);
		}
		
	};
	
	private View.OnClickListener setmileageListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
		}
		
	};
	
	private View.OnClickListener myinfoListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
		}
		
	};
	
	private View.OnClickListener verinfoListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
		}
		
	};
	
	/**
	 * 重载函数
	 */
	protected void onResume(){
			super.onResume();
	}
	
	/**
	 * 重载函数
	 */
	protected void onPause(){
		super.onPause();
	}
	
	/**
	 * 卸载组件
	 */
	protected void onDestroy(){
		super.onDestroy();
	}
}
