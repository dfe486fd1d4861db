/*
 * Lets a signed-in user change their password on a single pager page with old, new and repeat
 * fields. The new-password field strips spaces as they are typed and shows a strength rating. The
 * enter button validates the input before sending MD5 hashes of the old and new passwords through
 * VeichleFormActivity.iTBoxClient. After a successful change the saved login is cleared, the
 * client logs in again and the page closes.
 */
package com.Dallelix.MyTBoxClient;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Dallelix.MyTBox.Sign.SignatureUtil;
import com.Dallelix.MyTBox.iTBoxUtilClient;

import java.io.IOException;
import java.util.ArrayList;

public class ChangePasswordActivity extends BaseFormActivity {
    private ViewPager mPager = null; // viewPage页卡内容
    private View view1,view2,view3; // 页卡1
    private Button btAlarmOil;
    private EditText edt_pwd=null;
    private EditText edt_oldpwd=null;
	private EditText edt_retrypwd = null;
	private TextView tv_pwdlevel=null;
    private Button bt_updateinfo=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainbody);
        InitViewPager();
		InitMainFormBtns();
        ShowHomePageBtn();
	}
    
    /**
    * 初始化视图选项卡
    */
   private void InitViewPager() {
           mPager = (ViewPager) findViewById(R.id.mViewPager);
           listViews = new ArrayList<View>();
           LayoutInflater mInflater = getLayoutInflater();

           view1 = mInflater.inflate(R.layout.changepassword, null);

              
           listViews.add(view1);
           mPager.setAdapter(new MyPagerAdapter(listViews));
           mPager.setCurrentItem(0);
           tv_pwdlevel=(TextView)view1.findViewById(R.id.tv_pwdlevel);
           LoginActivity.GRADE_SCORE= 20;
           edt_pwd=(EditText)view1.findViewById(R.id.edt_newpwd);
           edt_pwd.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Removes every space by splitting on it and joining the pieces; setText runs
					// this watcher again, but the new text has no spaces, so it stops after one
					// more pass. The cursor goes back to where the edit began: typing a space
					// after "ab" leaves "ab" with the cursor at 2.
					String str1="";
					if(s.toString().contains(" ")){
						String[] str = s.toString().split(" ");
						for (int i = 0; i < str.length; i++) {
							str1 += str[i];
						}
						edt_pwd.setText(str1);
						edt_pwd.setSelection(start);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Rates the cleaned text after each change and colours tv_pwdlevel through
					// LoginActivity's helpers.
					String temp = LoginActivity.passwordStrong(edt_pwd.getText().toString());
					LoginActivity.setTextColor(tv_pwdlevel,ChangePasswordActivity.this,temp);
				}
			});
			edt_retrypwd=(EditText)view1.findViewById(R.id.edt_retrypwd);

			edt_oldpwd=(EditText)view1.findViewById(R.id.edt_oldpwd);
			Button bt_enter=(Button)view1.findViewById(R.id.bt_enter);
			bt_enter.setOnClickListener(enterlistener);
   }
   private View.OnClickListener enterlistener = new View.OnClickListener() {

	      @Override
	      public void onClick(View v) {
	    	  // LoginActivity.password is compared with the MD5 of the typed old password, so it
	    	  // holds the hash, not the plain text.
	    	  if(!LoginActivity.password.equals(SignatureUtil.MD5(edt_oldpwd.getText().toString()))){
					Toast.makeText(getApplicationContext(),
							"原密码不正确！", Toast.LENGTH_SHORT).show();
	    	  }else{

	    		  String p1 = edt_pwd.getText().toString();
	    		  String p2 = edt_retrypwd.getText().toString();
	    		  // The checks run in order and only the first failure is shown: empty, mismatch,
	    		  // shorter than 8, then a whole string of one repeated word character, where
	    		  // "aaaaaaaa" matches but "aaaaaaab" does not.
	    		  if (edt_pwd.getText().toString().equals("")) {
	    			  Toast.makeText(getApplicationContext(),
	    					  "密码不能为空！", Toast.LENGTH_SHORT).show();
	    		  } else if (!p1.equals(p2)) {
	    			  Toast.makeText(getApplicationContext(),
	    					  "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
	    		  }else if (p1.length() < 8) {
	    			  Toast.makeText(getApplicationContext(),
	    					  "密码长度不能小于8！", Toast.LENGTH_SHORT).show();
	    		  } else if (p1.matches("(\\w)(\\1)+")) {
	    			  Toast.makeText(getApplicationContext(),
	    					  "密码不能是相同的字母或者数字！", Toast.LENGTH_SHORT).show();
	    		  }
	    		  else{
	    			  iTBoxUtilClient.GetResultInfo res = VeichleFormActivity.iTBoxClient.new GetResultInfo();
					try {
						// Both passwords are sent as MD5 hashes; the call runs on the click
						// thread, and res receives the server's err text on failure.
						int result = VeichleFormActivity.iTBoxClient.TboxUpdatePwd(SignatureUtil.MD5(edt_oldpwd.getText().toString()),
								SignatureUtil.MD5(p1),iTBoxUtilClient.getNowDateTime(),res);
						if(result==0){
							Toast.makeText(getApplicationContext(),
									"修改密码成功！", Toast.LENGTH_SHORT).show();
							// Clearing the saved uid, pwd and autologin flag means a later start
							// cannot log in automatically with the old password.
							SharedPreferences preferences=getApplicationContext().getSharedPreferences("ReSTTBoxUtilClient", Context.MODE_PRIVATE); 
							SharedPreferences.Editor editor=preferences.edit();				
							editor.putString("uid", "");
							editor.putString("pwd", "");
							editor.putBoolean("autologin",false);
							editor.commit();	
							VeichleFormActivity.iTBoxClient.retryLogin();
							ChangePasswordActivity.this.finish();
						}
						else{
							Toast.makeText(getApplicationContext(),
									"修改密码失败！"+res.err, Toast.LENGTH_SHORT).show();
						}
					} catch (IOException e) {
						// A network failure shows NETERROR in place of a server message.
						e.printStackTrace();
						Toast.makeText(getApplicationContext(),
								"修改密码失败！"+iTBoxUtilClient.NETERROR, Toast.LENGTH_SHORT).show();
					}
	    		  }
	    	  }
	      }
	   };
	    private View.OnClickListener ulistener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		};
		/**
		 * Picks blue below 30, yellow below 70 and green otherwise, so 45 gives yellow; the
		 * ClipDrawable is clipped from the left by the bar's level, so the coloured width grows
		 * with score.
		 */
		public void setProgressBarColour(ProgressBar progressBar, Context context, int score) {//设置进度条颜色
			int scoreColour;
			
			if (score < 30) {
				scoreColour = context.getResources().getColor(R.color.blue);
			} else if (score < 70) {
				scoreColour = context.getResources().getColor(R.color.yellow);
			} else {
				scoreColour = context.getResources().getColor(R.color.green);
			}
			
			ClipDrawable clipDrawable = new ClipDrawable(new ColorDrawable(scoreColour), Gravity.LEFT, ClipDrawable.HORIZONTAL);
			progressBar.setProgressDrawable(clipDrawable);
			progressBar.setProgress(score);
			progressBar.refreshDrawableState();
		}
    
}
