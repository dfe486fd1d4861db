/*
 * Receives push service callbacks and forwards them as Messages to whatever Handler a screen has
 * placed in the static mHandler; with none set, bind and message events are dropped. A notice goes
 * to the handler if there is one. Otherwise it is appended to an open CustomMessageFromActivity,
 * or else that screen is started in a new task with the title and text as extras.
 */
package com.Dallelix.MyTBoxClient;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.Dallelix.MyTBox.iTBoxUtilClient;
import com.Dallelix.MyTBox.tools.PushMessageInfo;
import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * Hands push traffic to the current screen's handler: what 2 after a bind, 1 a vehicle message,
 * 10 a notice clicked and 11 a notice arrived.
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
	public static Handler mHandler = null;

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// A failed bind keeps the stored push ids as they were and sends nothing.
		if (errorCode != 0) {
			return;
		}
		iTBoxUtilClient.appid = appid;
		iTBoxUtilClient.pushuserId = userId;
		iTBoxUtilClient.channelId = channelId;
		iTBoxUtilClient.requestId = requestId;
		send(2, null);
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		send(1, message);
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		notice(context, 10, title, description);
	}

	@Override
	public void onNotificationArrived(Context context, String title, String description, String customContentString) {
		notice(context, 11, title, description);
	}

	private void notice(Context context, int what, String title, String description) {
		if (mHandler != null) {
			send(what, new PushMessageInfo(title, description));
		} else if (CustomMessageFromActivity.isOpen()) {
			CustomMessageFromActivity.AppendMessage(title, description);
		} else {
			Intent intent = new Intent(context, CustomMessageFromActivity.class);
			// Required when starting an activity from a context that is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("title", title);
			intent.putExtra("msg", description);
			context.startActivity(intent);
		}
	}

	private void send(int what, Object obj) {
		// Reads the static once, so a screen that clears it between the check and the send cannot
		// cause a null dereference.
		Handler handler = mHandler;
		if (handler != null) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}
}
