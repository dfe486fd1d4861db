/*
 * Shows a dialog that lists type and message rows from one static list shared by every instance,
 * so rows appended through any instance appear in any dialog opened later. showDialog builds a
 * fresh adapter over that list each time. AppendMessage adds a row and refreshes the adapter of
 * the last dialog this instance opened, if there is one.
 */
package com.Dallelix.MyTBox.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.Dallelix.MyTBoxClient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the vehicle alarms and notices received so far, on every screen.
 */
public class AlarmDialog {
	/**
	 * Static, so rows outlive both dialog and instance; nothing here removes them.
	 */
	private static List<HashMap<String, String>> messages = new ArrayList<HashMap<String, String>>();
	private Dialog dialog = null;
	private MyAdapter adapter = null;

	public AlarmDialog(Context context) {
	}

	public void showDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_alarm, null);
		adapter = new MyAdapter(context, messages, R.layout.dialog_item,
				new String[] {"type", "message"},
				new int[] {R.id.tv_alarm_type, R.id.tv_alarm_message});
		((ListView) view.findViewById(R.id.lv_message)).setAdapter(adapter);
		view.findViewById(R.id.dialog_warning_affrim).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
	}

	public void dismiss() {
		// Guards a dismiss that comes before any showDialog call.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void AppendMessage(String type, String message) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("type", type);
		row.put("message", message);
		messages.add(row);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
