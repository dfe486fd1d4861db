package com.Dallelix.MyTBox.tools;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of "type" and "message" in the given views.
 */
public class MyAdapter extends SimpleAdapter {

	public MyAdapter(Context context, List<HashMap<String, String>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
