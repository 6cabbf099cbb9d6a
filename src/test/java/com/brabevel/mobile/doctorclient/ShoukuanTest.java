/*
 * Runs the collect-payment screen end to end against the server. The tests pick an amount in the
 * dialog, decode the QR bitmap the screen shows with ZXing, and open the decoded link as a payer's
 * wallet would. They then check the payment list, its new marks and its totals. Native graphics
 * mode is needed so the drawn bitmap holds real pixels for the decoder. The static helpers are
 * shared with WithdrawCashTest: freshUser registers and saves a session, pay pays without the UI,
 * call and get fetch from the server, and rows, row and scrollToEnd read the list past its header
 * and footer views.
 */
package com.brabevel.mobile.doctorclient;

import static com.brabevel.mobile.doctorclient.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.brabevel.mobile.doctorclient.activities.IndexActivity;
import com.brabevel.mobile.doctorclient.activities.RulesActivity;
import com.brabevel.mobile.doctorclient.activities.ShoukuanActivity;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.models.User;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.utils.GsonUtils;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;
import com.brabevel.mobile.doctorclient.widgets.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

/** Collect payment from the profile: amount dialog, QR image paid as a wallet would, records, new marks, rules, load more. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShoukuanTest {

	@Test
	public void alipayFrom51ShowsTheQrWhosePaymentARefreshShows() throws Exception {
		freshUser();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		index.findViewById(R.id.tab_profile).performClick();
		index.findViewById(R.id.ll_shoukuan).performClick();
		ShoukuanActivity a = Robolectric.buildActivity(ShoukuanActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
		// The screen hides its loading layout once the account data has arrived, and the payment
		// buttons are used only after that.
		waitFor(() -> a.findViewById(R.id.shoukuan_layout_loading).getVisibility() == View.GONE);

		a.findViewById(R.id.select_zhifubao_tv).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The confirm button stays unclickable at 50 and becomes clickable at 51, which matches
		// the 不低于51元 on the rules page checked in another test.
		assertFalse(amount(d, "50").isClickable());
		assertTrue(amount(d, "51").isClickable());
		amount(d, "60").performClick();
		assertEquals("收款金额60元", text(a, R.id.getmoney_tv));
		// Opening the decoded link makes the payment, and the page it returns contains the amount.
		assertTrue(get(scanShownQr(a)).contains("付款 60 元"));

		((PullToRefreshView) a.findViewById(R.id.pull_refresh_view)).refresh();
		// A pull reloads the records; the new payment is the only row and carries the new mark.
		waitFor(() -> rows(a) == 1);
		assertEquals("60元", text(row(a, 0), R.id.tv_shoukuan_money));
		assertEquals(View.VISIBLE, mark(a, 0));
		// The totals are 60 yuan collected and a 1 yuan bonus on it.
		waitFor(() -> "60元".equals(text(a, R.id.id_all_money)) && "1元".equals(text(a, R.id.id_bonus_money)));
	}

	@Test
	public void nextVisitMarksOnlyNewPaymentsAndTheMenuOpensTheRules() throws Exception {
		// This payment is made before the screen has ever been opened, so the first visit marks it
		// as new.
		pay(freshUser().getToken(), 70);
		ShoukuanActivity a = open(1);
		assertEquals(View.VISIBLE, mark(a, 0));
		a.findViewById(R.id.select_weixin_iv).performClick();
		amount(ShadowDialog.getLatestDialog(), "88").performClick();
		get(scanShownQr(a));

		// On the second visit only the 88 yuan payment made since the first visit is new; the 70
		// yuan row below it is no longer marked.
		ShoukuanActivity b = open(2);
		assertEquals("88元", text(row(b, 0), R.id.tv_shoukuan_money));
		assertEquals(View.VISIBLE, mark(b, 0));
		assertEquals(View.INVISIBLE, mark(b, 1));

		((Toolbar) b.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_shoukuan_rule).getActionView().performClick();
		Intent rules = shadowOf(b).getNextStartedActivity();
		RulesActivity r = Robolectric.buildActivity(RulesActivity.class, rules).setup().get();
		String link = rules.getStringExtra("ruleLink");
		// The web view loads exactly the link passed in the ruleLink extra.
		assertEquals(link, shadowOf((WebView) r.findViewById(R.id.rules_wv)).getLastLoadedUrl());
		assertTrue(get(link).contains("不低于51元"));
	}

	@Test
	public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
		String token = freshUser().getToken();
		// 21 payments with the distinct amounts 51 to 71 yuan, one more than the first page of 20
		// holds, so a second page exists and every row can be told apart.
		for (int i = 0; i < 21; i++) {
			pay(token, 51 + i);
		}
		ShoukuanActivity a = open(20);
		// the network fails while the next page loads (the app's one Volley queue is swapped for a failing one)
		Field queue = VolleyUtil.class.getDeclaredField("sQueue");
		queue.setAccessible(true);
		Object real = queue.get(null);
		// A queue whose network throws NoConnectionError for every request, so the load-more
		// request fails.
		RequestQueue failing = new RequestQueue(new NoCache(), request -> { throw new NoConnectionError(); });
		failing.start();
		ListView list = (ListView) a.findViewById(R.id.inner_list);
		TextView footer;
		queue.set(null, failing);
		try {
			footer = scrollToEnd(list);
			waitFor(() -> "加载失败，点击重试".equals(footer.getText().toString()));
		} finally {
			queue.set(null, real);
			failing.stop();
		}
		// The retry goes out on the real queue again.
		footer.performClick();
		// the page that failed, not the one after it: 21 different payments
		waitFor(() -> rows(a) == 21);
		// Twenty-one distinct amounts prove the retry fetched page 2: a repeat of page 1 would
		// duplicate amounts, and page 3 would add no rows.
		assertEquals(21, IntStream.range(0, 21).mapToObj(i -> text(row(a, i), R.id.tv_shoukuan_money)).distinct().count());
	}

	/** Registers a new phone with the SMS code the server sent and logs it in. */
	static User freshUser() throws Exception {
		// A phone number from the clock: 137 followed by eight digits between 10000000 and
		// 99999999, so each call registers a new number.
		String tel = "137" + (10000000 + System.nanoTime() % 90000000);
		User u = new Gson().fromJson(register(tel, "123456", null), User.class);
		Session.save(u, false);
		return u;
	}

	/** A payment of yuan as the payer's wallet makes it: scans the QR image of the amount and opens its link. */
	static void pay(String token, int yuan) throws Exception {
		// The server answers with the URL of a PNG; the image is read, its ARGB pixels are
		// decoded, and the link found in them is opened.
		String png = call(URIUtil.getErweima(token, "" + yuan, "zfb"), String.class);
		BufferedImage img = ImageIO.read(new URL(png));
		get(scan(img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth()), img.getWidth(), img.getHeight()));
	}

	static <T> T call(URI uri, Type type) throws Exception {
		// Wraps type in Result for Gson, asserts status 0 with the server's msg as the failure
		// message, and returns data.
		Result<T> r = GsonUtils.fromJson(get(uri.toString()), TypeToken.getParameterized(Result.class, type).getType());
		assertEquals(r.getMsg(), 0, r.getStatus());
		return r.getData();
	}

	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole body as UTF-8.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String scan(int[] pixels, int w, int h) throws Exception {
		// Takes luminance from the ARGB pixels, binarizes it and runs the QR reader, which throws
		// if it finds no code.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
	}

	/** The link in the QR image that the screen shows once it has loaded. */
	private static String scanShownQr(Activity a) throws Exception {
		ImageView iv = (ImageView) a.findViewById(R.id.id_erweima_iv);
		// Waits until the loading layout is gone and ImageLoader has no pending URI for the view,
		// so the drawable is the finished QR bitmap.
		waitFor(() -> a.findViewById(R.id.erweima_layout_loading).getVisibility() == View.GONE
				&& ImageLoader.getInstance().getLoadingUriForView(iv) == null);
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		// Copies the pixels with a stride equal to the width, the row layout scan expects.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return scan(px, b.getWidth(), b.getHeight());
	}

	/** Types the amount into the amount dialog; answers its confirm button. */
	private static View amount(Dialog d, String yuan) {
		((EditText) d.findViewById(R.id.id_add_recommend_code_et)).setText(yuan);
		return d.findViewById(R.id.id_add_recommend_confirm_bt);
	}

	/**
	 * Visibility of a row's new mark: VISIBLE for a new payment and INVISIBLE for one already
	 * seen.
	 */
	private static int mark(Activity a, int row) {
		return row(a, row).findViewById(R.id.iv_shoukuan_new).getVisibility();
	}

	/**
	 * Opens a new screen with an explicit intent and waits until it lists exactly rows records.
	 */
	private static ShoukuanActivity open(int rows) {
		ShoukuanActivity a = Robolectric.buildActivity(ShoukuanActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShoukuanActivity.class)).setup().get();
		waitFor(() -> rows(a) == rows);
		return a;
	}

	/** Scrolls the list to its end, as a finger would; answers the load-more footer. */
	static TextView scrollToEnd(ListView list) {
		// Scrolls one list height at a time, at most 50 times, until the last item is visible,
		// which is what makes the list ask for the next page.
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight());
		}
		// Has the adapter build its last item, the footer, and returns that item's first child as
		// the footer's text view.
		return (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
	}

	static int rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.inner_list);
		// Counts only records, for example 22 adapter items with one header and one footer give
		// 20.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static View row(Activity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.inner_list);
		// Offsets by the header count so that row 0 is the first record; the adapter builds a new
		// view rather than taking one from the screen.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}
}
