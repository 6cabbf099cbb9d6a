package com.brabevel.mobile.doctorclient.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.YYDoctorApplication;
import com.brabevel.mobile.doctorclient.activities.DetailOrderActivity;
import com.brabevel.mobile.doctorclient.activities.IndexActivity;
import com.brabevel.mobile.doctorclient.models.Session;

public class NotificationUtil {

	/**
	 * API 21 and later draw small icons as white masks, so they get the silhouette drawable;
	 * earlier versions get the full icon.
	 */
	public static int getNotificationIcon() {
		boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		return whiteIcon ? R.drawable.notification_icon_silhouette : R.drawable.notification_icon;
	}

	public static void buildNotification(Context context, JPushMessage msg) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				YYDoctorApplication.getInstance())
				.setSmallIcon(getNotificationIcon())
				.setContentTitle(msg.title)
				.setTicker(msg.title)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setWhen(System.currentTimeMillis())
				.setContentText(msg.message);
		// Creates an explicit intent for an Activity in your app
		Intent intent;
		// Order pushes are dropped entirely, with no notification, when no user is logged in.
		if (msg.category == Category.CATEORDER) {
			// 订单消息，需要判断用户是否登录
			if (Session.isUserInfoEmpty()) {
				return;
			}
			intent = new Intent(context, DetailOrderActivity.class);
			if (msg.payloadContent != null) {
				intent.putExtra("id", msg.payloadContent.orderId);
			}
		} else {
			intent = new Intent(context, IndexActivity.class);
		}
		// CLEAR_TOP reuses an existing instance of the target activity in the task and clears
		// those above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Sets an ID for the notification, so it can be updated
		int mNotificationId = 1;
		// The notification id is the numeric orderId, so a repeat push for the same order replaces
		// its notification; e.g. orderId "123" gives id 123. Absent or non-numeric ids fall back
		// to 1 and share that slot.
		if (msg.payloadContent != null && !TextUtils.isEmpty(msg.payloadContent.orderId)) {
			try {
				mNotificationId = Integer.parseInt(msg.payloadContent.orderId);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// Extras are not part of PendingIntent identity, so the request code is the notification id:
		// each order's notification keeps its own id extra, and a repeat push for the same order
		// updates it.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, mNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotifyMgr.notify(mNotificationId, builder.build());
	}
}
