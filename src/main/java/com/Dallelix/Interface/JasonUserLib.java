/*
 * Turns a JSON array text into alarm records appended to the caller's list, in array order.
 */
package com.Dallelix.Interface;

import com.Dallelix.MyTBox.TboxAlarmInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

public class JasonUserLib {

	/**
	 * Appends one record a JSON array element, in order.
	 */
	public static void JsonToDataArrayList(String json, List<TboxAlarmInfo> list) throws JSONException {
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			// A missing "description" throws JSONException, and records added before it stay in
			// the list.
			list.add(new TboxAlarmInfo(array.getJSONObject(i).getString("description")));
		}
	}
}
