/*
 * Robolectric tests of the order detail screen and of the server's order rules. Each test logs in
 * a fresh agent or a seeded account, opens DetailOrderActivity with an intent, and waits for the
 * status text that the server's answer brings. Some steps call the server directly with URIUtil
 * URIs to set up a state or to check the result. GSON turns the data of a reply into an Order, and
 * a static counter gives each new agent its own phone number.
 */
package com.brabevel.mobile.doctorclient;

import static com.brabevel.mobile.doctorclient.TestSupport.*;
import static com.brabevel.mobile.doctorclient.net.URIUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.Server;

import com.android.volley.RequestQueue;
import com.brabevel.mobile.doctorclient.activities.BigImageActivity;
import com.brabevel.mobile.doctorclient.activities.DetailOrderActivity;
import com.brabevel.mobile.doctorclient.activities.OrderCancelActivity;
import com.brabevel.mobile.doctorclient.events.OrderCancelled;
import com.brabevel.mobile.doctorclient.models.Order;
import com.brabevel.mobile.doctorclient.models.OrderStatus;
import com.brabevel.mobile.doctorclient.net.NetConstants;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order detail (bid, change the bid, registration slip, cancel) and the server's order rules. */
@RunWith(RobolectricTestRunner.class)
public class DetailOrderTest {
	private static final Gson GSON = new Gson();
	private static int sPhones;
	private final Server server = TestSupport.server();
	private int cancelled;

	/**
	 * Counts the OrderCancelled events that EventBus delivers while this instance is registered.
	 */
	public void onEvent(OrderCancelled e) {
		cancelled++;
	}

	@Test
	public void pushOpensByIdAndAnOpenOrderTakesABidWithinItsLimitsThenANotice() throws Exception {
		login(newAgent(), false);
		// The intent carries only an id, as a push would, so everything shown comes from the
		// server.
		DetailOrderActivity a = open(new Intent().putExtra("id", "5001"));
		TestSupport.waitFor(() -> "出价抢单".equals(text(a.findViewById(R.id.tv_order_status))));
		a.findViewById(R.id.btn_rob).performClick();
		Dialog price = ShadowDialog.getLatestDialog();
		assertEquals("50-150元之间包含挂号费", text(price.findViewById(R.id.money_qujian)));
		EditText money = price.findViewById(R.id.id_add_recommend_code_et);
		View confirm = price.findViewById(R.id.id_add_recommend_confirm_bt);
		// 151 is above the 150 limit and disables confirm, while 50, the lower limit, enables it.
		money.setText("151");
		assertFalse(confirm.isClickable());
		money.setText("50");
		assertTrue(confirm.isClickable());
		confirm.performClick();
		// The success dialog replaces the price dialog, so the wait is for a newer dialog.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != price);
		assertEquals("出价成功", text(ShadowDialog.getLatestDialog().findViewById(R.id.id_order_title_tv)));
		assertEquals("已出价", text(a.findViewById(R.id.tv_order_status)));
		assertEquals(View.GONE, a.findViewById(R.id.btn_rob).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_edit_price).getVisibility());
	}

	@Test
	public void detailShowsAtOnceThenTheServersCopyAndTheBidCanBeChanged() throws Exception {
		String token = newAgent();
		login(token, false);
		// The bid is placed on the server first, without the screen taking part.
		data(getAdvanceRob(token, "5001", 120));
		Order seen = order("", "5001"); // as the list showed it before the bid
		RequestQueue queue = VolleyUtil.getQueue(RuntimeEnvironment.getApplication());
		// With the queue stopped no reply can arrive, so the first status must come from the copy
		// passed in the intent.
		queue.stop(); // no answer yet
		DetailOrderActivity a;
		try {
			a = open(new Intent().putExtra("id", "5001").putExtra("detail", seen));
			assertEquals("出价抢单", text(a.findViewById(R.id.tv_order_status)));
		} finally {
			// Restarting in finally means later steps and tests get replies even if the assert
			// fails.
			queue.start();
		}
		TestSupport.waitFor(() -> "已出价".equals(text(a.findViewById(R.id.tv_order_status))));
		a.findViewById(R.id.btn_edit_price).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("修改价格", text(d.findViewById(R.id.dialog_title)));
		((EditText) d.findViewById(R.id.id_add_recommend_code_et)).setText("80");
		d.findViewById(R.id.id_add_recommend_confirm_bt).performClick();
		TestSupport.waitFor(() -> "价格已修改为80元".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("80", order(token, "5001").price);
	}

	@Test
	public void slipIsPickedShownAndDeletedThenPickedAgainUploadedThroughQiniuAndViewed() throws Exception {
		String token = token(getLoginUri("13800000002", "123456")); // the seed's winner of 1007
		login(token, false);
		// The balance before the slip, compared with the balance at the end.
		int balance = data(getAccountInfo(token)).get("available").getAsInt();
		DetailOrderActivity a = open(new Intent().putExtra("id", "1007"));
		TestSupport.waitFor(() -> "待出单".equals(text(a.findViewById(R.id.tv_order_status))));
		assertEquals("患者电话：13900001007", text(a.findViewById(R.id.tv_patient_phone)));

		// pick opens the source dialog from the slip image and returns the intent that was started
		// for a result.
		Intent gallery = pick(a, R.id.tv_choose_from_gallery);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.fromFile(jpeg(new File(a.getCacheDir(), "slip.jpg")));
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_submit_cert).getVisibility());
		a.findViewById(R.id.iv_cert).performClick();
		Intent big = shadowOf(a).getNextStartedActivity();
		// The detail screen passes the status and photo to BigImageActivity through its static
		// fields.
		assertEquals(OrderStatus.DAICHUDAN, BigImageActivity.mStatus);
		assertEquals(picked, BigImageActivity.mPhotoUri);
		BigImageActivity b = Robolectric.buildActivity(BigImageActivity.class, big).setup().get();
		// Deleting the picked photo closes the big image and hides the submit button.
		shadowOf(b).clickMenuItem(R.id.menu_item_del);
		assertTrue(b.isFinishing());
		assertEquals(View.GONE, a.findViewById(R.id.btn_submit_cert).getVisibility());

		// (the camera's file:// output is handed to MediaStore.scanFile on SDK 35, which Robolectric has no provider for)
		shadowOf(a).receiveResult(pick(a, R.id.tv_choose_from_gallery), Activity.RESULT_OK, new Intent().setData(picked));
		a.findViewById(R.id.btn_submit_cert).performClick();
		TestSupport.waitFor(() -> "已出单".equals(text(a.findViewById(R.id.tv_order_status))));
		assertEquals("挂号单已上传", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.iv_cert).performClick();
		// After the upload, clicking the image passes the stored URL in the detail extra.
		String url = shadowOf(a).getNextStartedActivity().getStringExtra("detail");
		assertEquals(OrderStatus.YICHUDAN, BigImageActivity.mStatus);
		assertTrue(url, url.startsWith(NetConstants.SERVER + "/files/1007_"));
		// The URL must actually serve the file.
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		// 26000 fen is 260 yuan.
		assertEquals(balance + 26000, data(getAccountInfo(token)).get("available").getAsInt()); // the winning bid, in fen
	}

	@Test
	public void aSlipTheServerRefusesEndsAsAFailedUpload() throws Exception {
		String token = token(getLoginUri("13800000002", "123456"));
		login(token, false);
		DetailOrderActivity a = open(new Intent().putExtra("id", "1007"));
		TestSupport.waitFor(() -> "待出单".equals(text(a.findViewById(R.id.tv_order_status))));
		shadowOf(a).receiveResult(pick(a, R.id.tv_choose_from_gallery), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(jpeg(new File(a.getCacheDir(), "slip.jpg")))));
		data(getSubmitCert(token, "1007", "x.jpg")); // meanwhile sent from another phone
		a.findViewById(R.id.btn_submit_cert).performClick();
		// The server's refusal text is the latest toast. showedToast searches every toast shown,
		// so the failure toast may have come earlier.
		TestSupport.waitFor(() -> "该订单已上传凭证".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("挂号单上传失败，请重试"));
	}

	@Test
	public void cancelIsConfirmedThenSendsAReasonOrTextTypedForOther() throws Exception {
		String token = newAgent();
		login(token, false);
		// Bids first and keeps the cancel count that the reply carries, to compare after
		// cancelling.
		int count = GSON.fromJson(data(getAdvanceRob(token, "4001", 100)), Order.class).cancelCount;
		DetailOrderActivity a = open(new Intent().putExtra("id", "4001"));
		TestSupport.waitFor(() -> a.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.btn_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.id_order_cancle_sure_bt).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		// The cancel screen receives the reason list from resources, along with the order id.
		assertEquals(Arrays.asList(a.getResources().getStringArray(R.array.order_cancel_reasons)), intent.getStringArrayListExtra("data"));
		assertEquals("4001", intent.getStringExtra("id"));

		OrderCancelActivity c = Robolectric.buildActivity(OrderCancelActivity.class, intent).setup().get();
		c.findViewById(R.id.btn_send).performClick();
		// Sending with no reason picked is refused locally, so the toast is read at once.
		assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
		ListView reasons = c.findViewById(R.id.list);
		// The last reason opens the free-text field, whose text becomes the remark.
		reasons.performItemClick(null, reasons.getCount() - 1, 0); // 其它
		assertEquals(View.VISIBLE, c.findViewById(R.id.et_others).getVisibility());
		((EditText) c.findViewById(R.id.et_others)).setText("患者改约");
		EventBus.getDefault().register(this);
		// Unregistering in finally means a failed wait leaves no subscriber behind for later
		// tests.
		try {
			c.findViewById(R.id.btn_send).performClick();
			TestSupport.waitFor(c::isFinishing);
		} finally {
			EventBus.getDefault().unregister(this);
		}
		assertEquals(1, cancelled);
		TestSupport.waitFor(() -> "取消预约中".equals(text(a.findViewById(R.id.tv_order_status))));
		Order o = order(token, "4001");
		assertEquals("患者改约", o.remark);
		// The server keeps the typed text and adds one to the cancel count.
		assertEquals(count + 1, o.cancelCount);
	}

	@Test
	public void bidsLieWithinTheLimitsAndTheLowestWinsWhenBiddingEndsByTheServerClock() throws Exception {
		String low = newAgent(), high = newAgent();
		// 59 and 161 fall just outside the 60-160 range of order 4002.
		assertEquals("出价须在60-160元之间", msg(getAdvanceRob(low, "4002", 59)));
		assertEquals("出价须在60-160元之间", msg(getAdvanceRob(low, "4002", 161)));
		data(getAdvanceRob(high, "4002", 100));
		Order mine = GSON.fromJson(data(getAdvanceRob(low, "4002", 90)), Order.class);
		assertEquals(OrderStatus.YICHUJIA, mine.getStatus());
		// A bidder sees no patient phone while bidding runs.
		assertNull(mine.patientPhone);
		// Moves the server clock to the order's remind time, which ends the bidding.
		server.advance(mine.remindTime);
		// The lower bid of 90 beats 100, so only the winner gets the waiting status and the
		// patient phone.
		Order won = order(low, "4002"), lost = order(high, "4002");
		assertEquals("待出单", won.statusName);
		assertEquals("13900004002", won.patientPhone);
		assertEquals("抢单失败", lost.statusName);
		assertNull(lost.patientPhone);
		// The losing bidder can neither change its bid nor upload a slip.
		assertEquals("抢单已结束，不能修改价格", msg(getEditPrice(high, "4002", 80)));
		assertEquals("您没有抢到该订单，不能上传凭证", msg(getSubmitCert(high, "4002", "x.jpg")));
	}

	private static Intent pick(DetailOrderActivity a, int source) {
		a.findViewById(R.id.iv_cert).performClick();
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
		// The source click starts an activity for a result, and its intent is handed back so the
		// test can answer it.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	private static File jpeg(File f) throws Exception {
		// A blank 64 by 48 RGB image, written as JPEG with ImageIO, gives a real image file to
		// pick.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	static DetailOrderActivity open(Intent intent) {
		return Robolectric.buildActivity(DetailOrderActivity.class, intent).setup().get();
	}

	static Order order(String token, String id) throws Exception {
		// Fetches the order as the given token sees it and parses its data.
		return GSON.fromJson(data(getOrderDetail(token, id)), Order.class);
	}

	/** A new agent, registered with an invite code so that it may bid; its token. */
	static String newAgent() throws Exception {
		// The prefix differs from AccountTest's, so the two counters never produce the same
		// number.
		return register(String.format("136505%05d", ++sPhones), "123456", "YY8888").get("token").getAsString();
	}
}
