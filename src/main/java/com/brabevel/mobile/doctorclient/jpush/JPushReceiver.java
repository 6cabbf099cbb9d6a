/*
 * Handles JPush custom-message broadcasts: the message extra is parsed with Gson into a
 * JPushMessageWrapper, and its txt field is handed to NotificationUtil.buildNotification.
 */
package com.brabevel.mobile.doctorclient.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.brabevel.mobile.doctorclient.utils.GsonUtils;

/**
 * 接收推送的自定义消息，解析后发出通知
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action delivered to this receiver is ignored.
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		if (TextUtils.isEmpty(message)) {
			return;
		}
		// Malformed JSON, or a failure while building the notification, is only logged, and the
		// broadcast then ends without a notification.
		try {
			JPushMessageWrapper wrapper = GsonUtils.fromJson(message, JPushMessageWrapper.class);
			if (wrapper != null && wrapper.txt != null) {
				NotificationUtil.buildNotification(context, wrapper.txt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
