/*
 * Edits one field of a user record. It reads the "fieldname", "fielddesc" and "fieldvalue" extras,
 * shows the description and current value on a single page inside a ViewPager, and returns the
 * field name with the edited text as the activity result. Save returns RESULT_OK and cancel
 * returns RESULT_CANCELED, but both carry the current text, so callers must check the result code.
 * InitViewPager must run before the widget lookups, because it creates view1, and it fills
 * listViews, which this class inherits rather than declares.
 */
package com.Dallelix.MyTBoxClient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class UpdateFieldActivity extends BaseFormActivity {
	private ViewPager mPager = null;
	private String fieldname = "";
	private String fielddesc = "";
	private String fieldvalue = "";
	private Button bt_updateinfo = null;
	private Button bt_save = null;
	private Button bt_cancel = null;
	private TextView tv_fielddesc = null;
	private EditText edt_fieldvalue = null;
	private View view1;
	private View view2;
	private View view3;

	private Button btAlarmOil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainbody);
		InitViewPager();

		InitMainFormBtns();
		ShowHomePageBtn();

		// getExtras returns null when the intent has no extras, so callers must always pass these
		// keys.
		Bundle bundle = getIntent().getExtras();
		fieldname = bundle.getString("fieldname");
		fielddesc = bundle.getString("fielddesc");
		fieldvalue = bundle.getString("fieldvalue");

		// Widgets are looked up in the inflated page view1, not in the activity's own layout,
		// because the form lives inside the pager.
		tv_fielddesc = (TextView) view1.findViewById(R.id.tv_fielddesc);
		tv_fielddesc.setText(fielddesc);
		edt_fieldvalue = (EditText) view1.findViewById(R.id.edt_fieldvalue);
		edt_fieldvalue.setText(fieldvalue);
		bt_save = (Button) view1.findViewById(R.id.bt_save);
		bt_save.setOnClickListener(nextlistener);
		bt_cancel = (Button) view1.findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(cancellistener);
	}


	private View.OnClickListener getapcodelistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private View.OnClickListener nextlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UpdateFieldActivity.this, UserInfoFormActivity.class);
			intent.putExtra("fieldname", fieldname);
			intent.putExtra("fieldvalue", edt_fieldvalue.getText().toString());
			UpdateFieldActivity.this.setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};
	private View.OnClickListener cancellistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The edited text is still returned on cancel, so the caller must use the result code
			// to discard it.
			Intent intent = new Intent(UpdateFieldActivity.this, UserInfoFormActivity.class);
			intent.putExtra("fieldname", fieldname);
			intent.putExtra("fieldvalue", edt_fieldvalue.getText().toString());
			UpdateFieldActivity.this.setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
	};

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.mViewPager);

		listViews = new ArrayList<View>();
		// Inflated without a parent, because MyPagerAdapter attaches the page to the pager itself.
		view1 = getLayoutInflater().inflate(R.layout.updatefield, null);
		listViews.add(view1);
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
	}

}
