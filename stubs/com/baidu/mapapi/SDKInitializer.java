/* Stand-in for the Baidu map SDK (not served here; it needs native libraries and Baidu's servers): only what the project calls. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context appContext = null;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}
}
