/* Stand-in for the Baidu push SDK (a cloud service, not served here): only what the project calls. */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

public class PushManager {
	private static CustomPushNotificationBuilder notificationBuilder = null;

	/**
	 * Binds this app and device: the ids are derived from the package, the device and the api key,
	 * and the bind reaches the app's receiver by broadcast. Without an api key the bind fails.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Intent extras = new Intent();
		if (apiKey == null || apiKey.isEmpty()) {
			extras.putExtra("error_code", 10001);
		} else {
			String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			String seed = context.getPackageName() + "/" + device + "/" + apiKey;
			extras.putExtra("error_code", 0);
			extras.putExtra("appid", Integer.toHexString(apiKey.hashCode()));
			extras.putExtra("user_id", UUID.nameUUIDFromBytes(("user:" + seed).getBytes()).toString().replace("-", ""));
			extras.putExtra("channel_id", Long.toString(UUID.nameUUIDFromBytes(("channel:" + seed).getBytes())
					.getMostSignificantBits() & Long.MAX_VALUE));
			extras.putExtra("request_id", UUID.randomUUID().toString());
		}
		PushMessageReceiver.send(context, "bind", extras);
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		notificationBuilder = builder;
	}
}
