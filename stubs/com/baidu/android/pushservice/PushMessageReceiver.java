/*
 * Stand-in for the Baidu push SDK (a cloud service, not served here): only what the project calls.
 * The stand-in's "cloud" reaches the app by a broadcast to the app's own package:
 *   action  com.baidu.android.pushservice.action.RECEIVE
 *   "kind"  bind | message | notification_clicked | notification_arrived
 *   bind:          "error_code" (int), "appid", "user_id", "channel_id", "request_id"
 *   message:       "message", "custom_content"
 *   notification_: "title", "description", "custom_content"
 * A run or a test plays the cloud by sending such a broadcast (see send()).
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.baidu.android.pushservice.action.RECEIVE";

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

	public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

	/** Sends one push broadcast of the given kind and extras to the app. */
	public static void send(Context context, String kind, Intent extras) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtras(extras);
		intent.putExtra("kind", kind);
		context.sendBroadcast(intent);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (!ACTION.equals(intent.getAction())) {
			return;
		}
		String kind = intent.getStringExtra("kind");
		String custom = intent.getStringExtra("custom_content");
		if ("bind".equals(kind)) {
			onBind(context, intent.getIntExtra("error_code", 0), intent.getStringExtra("appid"),
					intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"),
					intent.getStringExtra("request_id"));
		} else if ("message".equals(kind)) {
			onMessage(context, intent.getStringExtra("message"), custom);
		} else if ("notification_clicked".equals(kind)) {
			onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"), custom);
		} else if ("notification_arrived".equals(kind)) {
			onNotificationArrived(context, intent.getStringExtra("title"), intent.getStringExtra("description"), custom);
		}
	}
}
