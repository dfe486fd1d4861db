/*
 * Shows pushed messages as a list in a dialog-style screen, keeping each title and message pair as
 * a map row in a static list shared by all instances. onCreate adds the intent's "title" and "msg"
 * as a row, builds the adapter over the shared list and stores itself in a static reference.
 * AppendMessage adds later rows and refreshes that adapter if one exists. isOpen and myfinish read
 * and clear the static reference, and the OK button also finishes and clears it.
 */
package com.Dallelix.MyTBoxClient;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Dallelix.MyTBox.tools.MyAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomMessageFromActivity extends Activity{
	private static final String TAG = "CustomMessageFromActivity";

	private TextView msg;
	private TextView title;
	private Button btOk;
	private List<String> groupDataList;
	private static MyAdapter adapter = null;
	/**
	 * Static, so rows outlive the activity: each opening of this screen adds to the rows already
	 * stored, and nothing here removes them.
	 */
	private static List<HashMap<String, String>> mapLists = new ArrayList<HashMap<String, String>>();
	private View view1, view2, view3;
	private ListView lv = null;
	private ViewPager mPager = null;
	/**
	 * Set in onCreate and cleared by the OK button or myfinish; isOpen reports whether it is set.
	 */
	private static Activity mActivity = null;

	/**
	 * 查找标题和确认按钮
	 */
	private void InitViewPager() {
		title = (TextView)findViewById(R.id.tv_Title);
		btOk = (Button)findViewById(R.id.positiveButton);
	}

	/**
	 * Clears mActivity right after finishing, so isOpen turns false as soon as the user confirms.
	 */
	private View.OnClickListener oklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			mActivity = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messageshow);
		InitViewPager();
		String t = getIntent().getStringExtra("title");
		String m = getIntent().getStringExtra("msg");
		
		btOk.setOnClickListener(oklistener);
		
		lv = (ListView)findViewById(R.id.lv_msg);

		// The keys "type" and "message" must match the from-array given to the adapter so they
		// fill tv_alarm_type and tv_alarm_message.
		HashMap<String, String> addMap = new HashMap<String, String>();
		addMap.put("type", t);
		addMap.put("message", m);
		mapLists.add(addMap);
		// Each onCreate replaces the static adapter, so AppendMessage notifies the adapter of the
		// newest instance.
		adapter = new MyAdapter(this, mapLists,
				R.layout.dialog_item,
				new String[] {"type", "message"},
				new int[] {R.id.tv_alarm_type, R.id.tv_alarm_message});

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		// Clears the receiver's static mHandler when this screen opens.
		MyPushMessageReceiver.mHandler = null;
		mActivity = this;
	}

	/**
	 * Lets other code close the screen without holding a reference to it, and does nothing when it
	 * is not open.
	 */
	public static void myfinish() {
		if (mActivity != null) {
			mActivity.finish();
			mActivity = null;
		}
	}

	public static boolean isOpen() {
		return mActivity != null;
	}

	/**
	 * Before any onCreate has built an adapter, the row is only stored and appears once the screen
	 * is opened.
	 */
	public static void AppendMessage(String type, String content) {
		HashMap<String, String> addMap = new HashMap<String, String>();
		addMap.put("type", type);
		addMap.put("message", content);
		mapLists.add(addMap);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
