/*
 * Shows an about page as the only page of a ViewPager. onCreate sets the shared main layout,
 * builds that page, then sets up the inherited main buttons and home button. The page's URL text
 * is made tappable. Click listeners are declared for several buttons, and only the password one
 * starts another screen, ChangePasswordActivity.
 */
package com.Dallelix.MyTBoxClient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class AboutFormActivity extends BaseFormActivity {
	private ViewPager mPager = null;
	private Button btsettingmileage = null;
	private Button btmyinfo = null;
	private Button btchangepwd=null;
	private TextView tv_url=null;
		
	private  View view1;
	private  View view2;
	private  View view3;
	private static final int ITEM1 = 1;
	private static final int ITEM2 = 2;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainbody);               
        InitViewPager();        
        InitMainFormBtns();
        ShowHomePageBtn();
    }	
	 private void InitViewPager() {
		 mPager = (ViewPager) findViewById(R.id.mViewPager);
			// listViews is inherited from BaseFormActivity and is rebuilt here with a single view,
			// so the pager has exactly one page, at index 0.
			listViews = new ArrayList<View>();			
			view1 = getLayoutInflater().inflate(R.layout.aboutinfoform, null);
			listViews.add(view1);
			tv_url= (TextView)view1.findViewById(R.id.tv_url);
	        mPager.setAdapter(new MyPagerAdapter(listViews));
	        mPager.setCurrentItem(0);	        
	        // The text is a label, a newline, then the address; the auto-link mask below finds the
	        // address inside it.
	        String html="公司网址：\n";
	        html=html+"http://www.company.example";
	        tv_url.setText(html);
			// Linkify.ALL turns the address into a link span, and LinkMovementMethod makes taps on
			// that span open it; without the movement method the link would show but not respond.
			tv_url.setAutoLinkMask(Linkify.ALL);
	        tv_url.setMovementMethod(LinkMovementMethod.getInstance());
	    }
	 private OnClickListener verinfoListener = new OnClickListener() {
			  
			@Override
			public void onClick(View v) {
	
			}
	  
		};
		private OnClickListener changepwdListener = new OnClickListener() {
			  
			@Override
			public void onClick(View v) {
				 	// Launches ChangePasswordActivity on top of this screen; this activity is not
				 	// finished, so Back returns here.
				 	Intent intent = new Intent(AboutFormActivity.this,
							ChangePasswordActivity.class);
					AboutFormActivity.this.startActivity(intent);
			}
	  
		};
		private OnClickListener setmileageListener = new OnClickListener() {
			  
			@Override
			public void onClick(View v) {

			}
	  
		};
		private OnClickListener myinfoListener = new OnClickListener() {
			  
			@Override
			public void onClick(View v) {

			}
	  
		};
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
}
