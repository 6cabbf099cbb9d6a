/*
 * Drives push messages through JPushInterface.deliverMessage and checks the notifications the app
 * posts from them, reading each one by id from Robolectric's shadow of the notification manager
 * together with the intent its tap would send. An order push carries its orderId in
 * payloadContent. With a logged-in session the tests expect that order id to become the
 * notification id and its tap to open DetailOrderActivity for that order. A cateInfo push with no
 * order is posted under id 1 and opens IndexActivity. A third test restarts the application and
 * reads back the alias and tags it registers.
 */
package com.brabevel.mobile.doctorclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import cn.jpush.android.api.JPushInterface;

import com.brabevel.mobile.doctorclient.activities.DetailOrderActivity;
import com.brabevel.mobile.doctorclient.activities.IndexActivity;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.models.User;
import com.brabevel.mobile.doctorclient.net.URIUtil;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** A push message reaches JPushReceiver and becomes a notification; the app keeps alias and tags. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final YYDoctorApplication app = YYDoctorApplication.getInstance();
	/**
	 * Shadow of the application's notification manager; the tests look up posted notifications in
	 * it by id and count them with size.
	 */
	private final ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/**
	 * The message JSON is built by concatenation, so category and orderId must not contain quotes;
	 * the second argument is an empty extras object. Idling the main looper afterwards runs what
	 * the delivery posted there, so the notification exists before the caller looks for it.
	 */
	private void push(String category, String orderId) {
		JPushInterface.deliverMessage("{\"type\":\"msg\",\"txt\":{\"title\":\"订单\",\"message\":\"有新订单\",\"category\":\""
				+ category + "\",\"payloadContent\":{\"orderId\":\"" + orderId + "\",\"status\":0}}}", "{}");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks that the notification posted under id carries the pushed text, then returns the
	 * intent its content PendingIntent would send when tapped.
	 */
	private Intent tapped(int id) {
		Notification n = nm.getNotification(id);
		assertEquals("有新订单", n.extras.getString(Notification.EXTRA_TEXT));
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void orderPushOpensItsOwnOrderWhenLoggedInAndPostsNothingWhenLoggedOut() throws Exception {
		TestSupport.server();
		// With no saved user the order push must post nothing, so the count stays 0.
		Session.save(null, false);
		push("cateOrder", "1006");
		assertEquals(0, nm.size());

		TestSupport.login(TestSupport.token(URIUtil.getLoginUri("13800000001", "123456")), true);
		push("cateOrder", "1001");
		// Two orders in a row: if both shared one notification id or one PendingIntent, tapping
		// the first would open the second order, which the last assertion guards against.
		push("cateOrder", "1006");
		Intent open = tapped(1006);
		assertEquals(DetailOrderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1006", open.getStringExtra("id"));
		// the earlier notification still opens its own order
		assertEquals("1001", tapped(1001).getStringExtra("id"));
	}

	@Test
	public void otherPushOpensIndex() {
		Session.save(null, false);
		push("cateInfo", "");
		assertEquals(IndexActivity.class.getName(), tapped(1).getComponent().getClassName());
	}

	@Test
	public void startKeepsUserAsAliasAndDeviceAsTag() throws Exception {
		TestSupport.server();
		User u = TestSupport.login(TestSupport.token(URIUtil.getLoginUri("13800000002", "123456")), true);
		// Waits until the saved user has reached the "session" preferences before the application
		// is restarted.
		TestSupport.waitFor(() -> app.getSharedPreferences("session", 0).contains("usr"));
		// The device id written here is the tag the last assertion expects back.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev0042");
		app.onCreate();
		assertEquals(u.getUid(), JPushInterface.getAlias());
		assertEquals(Collections.singleton("dev0042"), JPushInterface.getTags());
	}
}
