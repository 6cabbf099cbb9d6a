/*
 * Exercises the profile tab of IndexActivity against the local server: the balance in fen, picking
 * a gallery image as avatar and uploading it, the failure paths of that upload, the entries that
 * send a logged-out user to LoginActivity, the market link and the About page. signIn gets a
 * session through the server's own login or registration; openProfile starts the server, builds
 * the activity and selects the profile tab; pickFromGallery then walks the avatar sheet and
 * returns a JPEG as the picker's result. Toast texts and started intents are read from
 * Robolectric's shadows.
 */
package com.brabevel.mobile.doctorclient;

import static com.brabevel.mobile.doctorclient.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.brabevel.mobile.doctorclient.activities.AboutActivity;
import com.brabevel.mobile.doctorclient.activities.FeedbackActivity;
import com.brabevel.mobile.doctorclient.activities.IndexActivity;
import com.brabevel.mobile.doctorclient.activities.LoginActivity;
import com.brabevel.mobile.doctorclient.events.RefreshAccountEvent;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.models.User;
import com.brabevel.mobile.doctorclient.net.NetConstants;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import de.greenrobot.event.EventBus;

/** The profile tab inside IndexActivity: balance, avatar, the entries that need a user, rate in market, about. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** Logs phone in (registering it through its SMS code when new) and keeps /user/info as the session, as LoginActivity does. */
	static User signIn(String phone) throws Exception {
		TestSupport.server();
		JsonObject r = call(URIUtil.getLoginUri(phone, "123456"));
		// Status 0 means the phone already has an account and the login's data holds the token;
		// any other status registers the phone with the same password and takes the token from the
		// registration's data.
		JsonObject data = r.get("status").getAsInt() == 0 ? r.getAsJsonObject("data") : register(phone, "123456", "");
		return login(data.get("token").getAsString(), false);
	}

	static IndexActivity openProfile() {
		// The server is started here as well, so tests that skip signIn still have one.
		TestSupport.server();
		IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		activity.findViewById(R.id.tab_profile).performClick();
		return activity;
	}

	@Test
	public void balanceInFenOnOpenAndOnRefreshAccountEvent() throws Exception {
		User user = signIn("13974400001");
		TextView balance = openProfile().findViewById(R.id.tv_account_val);
		// A new account starts at a balance of 0, shown with the fen suffix.
		TestSupport.waitFor(() -> "0分".equals(balance.getText().toString()));
		// a patient pays a 60 yuan QR code of this agent: 6000 fen
		String qr = call(URIUtil.getErweima(user.getToken(), "60", "zfb")).get("data").getAsString();
		// The payment number is cut from the QR url between the last "qr_" and its last four
		// characters, e.g. a url ending in qr_123.png gives 123.
		String no = qr.substring(qr.lastIndexOf("qr_") + 3, qr.length() - 4);
		// Fetching /pay/ with that number is how the test makes the server record the payment.
		new URL(NetConstants.SERVER + "/pay/" + no).openStream().close();
		// Posting RefreshAccountEvent makes the open tab read the balance again, which must then
		// show 6000.
		EventBus.getDefault().post(new RefreshAccountEvent());
		TestSupport.waitFor(() -> "6000分".equals(balance.getText().toString()));
	}

	/** Taps the avatar, picks the gallery row of the sheet, and returns a JPEG from the gallery. */
	private static void pickFromGallery(IndexActivity activity) throws Exception {
		activity.findViewById(R.id.iv_user_avatar).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		assertNotNull(sheet.findViewById(R.id.tv_take_photo));
		sheet.findViewById(R.id.tv_choose_from_gallery).performClick();
		// The sheet must close on the choice, before the picker intent is checked.
		assertTrue(!sheet.isShowing());
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A 64 by 48 bitmap compressed as JPEG at quality 90 into the cache dir gives a real image
		// file, whose file Uri is returned as the picked data.
		File jpeg = new File(activity.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
	}

	@Test
	public void avatarFromGalleryIsUploadedAndBecomesTheServersAvatar() throws Exception {
		User user = signIn("13974400002");
		pickFromGallery(openProfile());
		TestSupport.waitFor(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
		String avatar = call(URIUtil.getUserInfo(user.getToken())).getAsJsonObject("data").get("avatar").getAsString();
		// After the upload the user info's avatar must be a server /files/ url that answers 200
		// with image/jpeg.
		assertTrue(avatar, avatar.startsWith(NetConstants.SERVER + "/files/_"));
		HttpURLConnection file = (HttpURLConnection) new URL(avatar).openConnection();
		assertEquals(200, file.getResponseCode());
		assertEquals("image/jpeg", file.getContentType());
	}

	@Test
	public void failedAvatarUploadPutsTheOldAvatarBack() throws Exception {
		// the session has run out on the server: no upload token is given
		Session.save(new Gson().fromJson("{\"token\":\"expired\",\"uid\":\"1\",\"phone\":\"13974400003\"}", User.class), false);
		IndexActivity activity = openProfile();
		ImageView avatar = activity.findViewById(R.id.iv_user_avatar);
		// a user without an avatar sees the default one
		assertEquals(R.drawable.ic_user_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		pickFromGallery(activity);
		TestSupport.waitFor(() -> "上传头像失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// The image view ends on the default avatar resource, not the picked picture.
		assertEquals(R.drawable.ic_user_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void avatarTheServerRefusesEndsAsAFailedUpload() throws Exception {
		signIn("13974400004");
		IndexActivity activity = openProfile();
		// the session runs out on the server once the upload token is given
		RequestQueue.RequestFinishedListener<Object> expire = r -> {
			if (r.getUrl().contains(NetConstants.PATH_QINIU_TOKEN)) Session.save(new Gson().fromJson("{\"token\":\"expired\"}", User.class), false);
		};
		VolleyUtil.getQueue(activity).addRequestFinishedListener(expire);
		try {
			pickFromGallery(activity);
			// The login prompt is the latest toast, so the failure toast is checked afterwards
			// with showedToast, which searches every toast shown.
			TestSupport.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Removing the listener in finally stops it rewriting the session on later token
			// requests.
			VolleyUtil.getQueue(activity).removeRequestFinishedListener(expire);
		}
		assertTrue(ShadowToast.showedToast("上传头像失败，请重试"));
	}

	@Test
	public void loggedOutTheEntriesThatNeedAUserOpenLogin() {
		Session.save(null, false);
		IndexActivity activity = openProfile();
		// Each tap with no session must start LoginActivity; getNextStartedActivity removes the
		// intent it returns, so each id is checked on its own.
		for (int id : new int[]{R.id.iv_user_avatar, R.id.tv_name, R.id.ll_getmark, R.id.ll_shoukuan, R.id.ll_feedback}) {
			activity.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		Session.save(new Gson().fromJson("{\"token\":\"t\"}", User.class), false);
		// A session holding only a token is enough for the feedback entry to open
		// FeedbackActivity.
		activity.findViewById(R.id.ll_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rateInMarketOpensTheAppsMarketPageOrToastsWithoutAMarket() {
		IndexActivity activity = openProfile();
		activity.findViewById(R.id.ll_remark).performClick();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
		// checkActivities(true) makes the shadow application refuse intents no activity resolves,
		// which is how a phone without a market is made; the first tap happened before it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.findViewById(R.id.ll_remark).performClick();
		assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheVersionAndDialsCustomerService() {
		IndexActivity activity = openProfile();
		activity.findViewById(R.id.ll_about).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), open.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
		// About shows the version string, and its customer entry starts an ACTION_CALL to the
		// service number.
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		about.findViewById(R.id.tv_customer).performClick();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}
}
