/*
 * Shows a help page by loading the bundled myhelp.html asset into the layout's WebView with
 * JavaScript turned on. All loading happens once in onCreate. A one-button modal dialog helper and
 * a listener that finishes the screen are also defined here.
 */
package com.Dallelix.MyTBoxClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.Dallelix.MyTBox.iTBoxUtilClient;

/**
 *帮助说明界面
 *
 */
public class HelpActivity extends Activity {
	private ViewPager mPager = null;
	private EditText edt_pwd = null;
	private EditText edt_phone = null;
	private EditText edt_aprcode = null;
	private EditText edt_retrypwd = null;
	private Button bt_updateinfo = null;
	private Button bt_getaprcode = null;
	private Button bt_approve = null;
	private Button bt_cancel = null;
	private iTBoxUtilClient client = null;
	private LinearLayout ll_pwd = null;
	private LinearLayout ll_retrypwd = null;
	private Button bt_rest = null;

	/**
	 * Finishes this screen, returning to the activity that started it.
	 */
	private View.OnClickListener cancellistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			HelpActivity.this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		WebView helpWeb = (WebView)findViewById(R.id.help_web);
		// JavaScript is enabled before loadUrl so scripts in the page run on the first load.
		helpWeb.getSettings().setJavaScriptEnabled(true);
		helpWeb.loadUrl("file:///android_asset/myhelp.html");
	}

	/**
	 * Builds the same non-cancelable one-button message dialog as the binding screen, which closes
	 * only when the user taps OK.
	 */
	private void showDialog2(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(
				HelpActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
        alert.show();		
	}
}
