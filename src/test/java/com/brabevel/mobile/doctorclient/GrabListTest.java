/*
 * Drives the grab-order tab of IndexActivity under Robolectric against the local backend server,
 * comparing the order ids the list shows with what the server's latest-list endpoint returns for
 * the same city. Each test starts the server through TestSupport.server(), then open() builds the
 * activity, finds the fragment tagged "grab" and its inner list, and waits for a first order row.
 * The fields activity, fragment and list are shared by the private helpers, so open() or an equal
 * setup must run before footer() or row() is used. The static shown, served and login helpers are
 * package-visible so other tests can reuse them.
 */
package com.brabevel.mobile.doctorclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brabevel.mobile.doctorclient.activities.DetailOrderActivity;
import com.brabevel.mobile.doctorclient.activities.GrabTipsActivity;
import com.brabevel.mobile.doctorclient.activities.IndexActivity;
import com.brabevel.mobile.doctorclient.activities.LoginActivity;
import com.brabevel.mobile.doctorclient.adapters.CountdownViewHolder;
import com.brabevel.mobile.doctorclient.fragments.BaseOrderListFragment;
import com.brabevel.mobile.doctorclient.fragments.GrabOrderFragment;
import com.brabevel.mobile.doctorclient.models.Order;
import com.brabevel.mobile.doctorclient.models.OrderStatus;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.utils.PrefUtils;
import com.brabevel.mobile.doctorclient.utils.SharedPreferencesUtil;
import com.brabevel.mobile.doctorclient.widgets.PullToRefreshListView;
import com.brabevel.mobile.doctorclient.widgets.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class GrabListTest {
	/**
	 * Null until open() runs or a test sets them by hand; shown(), footer() and row() all read
	 * list.
	 */
	private IndexActivity activity;
	private GrabOrderFragment fragment;
	private PullToRefreshListView list;

	/**
	 * A non-null city is written to the "location" preference before the activity is built, so the
	 * fragment reads it on its first load; null keeps whatever city is already stored. The wait
	 * counts the footer as an item, so it ends once at least one order row has arrived.
	 */
	private void open(String city) {
		if (city != null) SharedPreferencesUtil.setParam(YYDoctorApplication.getInstance(), "location", city);
		activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		fragment = (GrabOrderFragment) activity.getSupportFragmentManager().findFragmentByTag("grab");
		list = (PullToRefreshListView) fragment.getView().findViewById(R.id.inner_list);
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 1);
	}

	private List<String> shown() {
		return shown(list);
	}

	/** The ids of the rows a grab list shows (its footer left out). */
	static List<String> shown(ListView list) {
		List<String> ids = new ArrayList<>();
		// The loop stops before getCount() - 1 because the last position is the footer; a list
		// holding only its footer gives an empty result. Every other position is cast to Order.
		for (int i = 0; i < list.getCount() - 1; i++) ids.add(((Order) list.getItemAtPosition(i)).orderId);
		return ids;
	}

	/** What the server serves as the first page of the city's grab list now. */
	static List<String> served(String city) {
		// Fetches page 1 with size 20 and the session token over plain HTTP, outside the app's own
		// request path, so it is an independent reading of the server's current state. An
		// IOException becomes an AssertionError so a failed fetch fails the test without a throws
		// clause.
		try (InputStreamReader in = new InputStreamReader(URIUtil.getLatestList(Session.getToken(), 1, 20, "0", "0", city)
				.toURL().openStream(), "UTF-8")) {
			// The TypeToken keeps the generic type Result<List<Order>>, so Gson builds Order
			// objects rather than maps.
			Result<List<Order>> r = new Gson().fromJson(in, new TypeToken<Result<List<Order>>>() {}.getType());
			List<String> ids = new ArrayList<>();
			for (Order o : r.getData()) ids.add(o.orderId);
			return ids;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The footer's text when it shows, else "". */
	private String footer() {
		// The view for the last position is built with no view to reuse, and its first child is
		// taken as the footer text; text that is set but not VISIBLE counts as no footer.
		TextView t = (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	/** The row of the order, scrolled into sight. */
	private View row(String orderId) {
		// indexOf gives -1 for an id not in the list, and then the wait below can never be met, so
		// callers must pass an id that is shown.
		int pos = shown().indexOf(orderId);
		list.setSelection(pos);
		TestSupport.waitFor(() -> list.getFirstVisiblePosition() <= pos && pos <= list.getLastVisiblePosition());
		// getChildAt indexes only the views on screen, so the position is shifted by the first
		// visible one; e.g. position 12 with rows 10 to 15 visible is child 2.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/**
	 * Logs in through the LoginActivity form with the password all these tests use, and returns
	 * only once the session holds a user with that phone, so callers can read Session right after.
	 */
	static void login(String phone) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestSupport.set(login, R.id.et_phonenum, phone);
		TestSupport.set(login, R.id.et_pwd, "123456");
		TestSupport.click(login, R.id.btn_login);
		TestSupport.waitFor(() -> !Session.isUserInfoEmpty() && phone.equals(Session.getSession().getPhone()));
	}

	/**
	 * The first page matches the server, a scroll to the end yields the no-more footer, closing
	 * the warning hides it, and after the server's clock moves on a pull to refresh brings the new
	 * orders in and clears the footer.
	 */
	@Test
	public void firstPageLoadMoreNoMoreAndPullToRefreshShowNewOrders() throws Exception {
		Server server = TestSupport.server();
		open(null);
		assertEquals(served("北京"), shown());
		// the short first page is all shown: the list asks for page 2 as a scroll to its end does, gets nothing, so no more
		list.onScroll(list, 0, list.getCount(), list.getCount());
		TestSupport.waitFor(() -> footer().equals(activity.getString(R.string.lm_no_more)));
		// Comparing again shows the empty page 2 neither added nor removed rows.
		assertEquals(served("北京"), shown());

		fragment.getView().findViewById(R.id.iv_close).performClick();
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.rl_warning).getVisibility());

		server.advance(700); // orders 1003 and 1004 arrive
		((PullToRefreshView) fragment.getView().findViewById(R.id.pull_refresh_view)).refresh();
		// Waiting on 1004 alone and then checking 1003 relies on both arriving in the same
		// refresh.
		TestSupport.waitFor(() -> shown().contains("1004"));
		assertTrue(shown().contains("1003"));
		assertEquals(served("北京"), shown());
		// The refresh must also reset the footer: the earlier no-more text may not stay.
		assertEquals("", footer());
	}

	@Test
	public void failedLoadMoreAsksForTheSamePageAgain() throws Exception {
		TestSupport.server();
		open(null);
		List<String> before = shown();
		// mPage is read by reflection to see which page the fragment will ask for next.
		Field page = BaseOrderListFragment.class.getDeclaredField("mPage");
		page.setAccessible(true);
		// With the server stopped, the scroll's request for page 2 fails, which must show the
		// failed footer rather than no more.
		TestSupport.server().stop();
		try {
			list.onScroll(list, 0, list.getCount(), list.getCount());
			TestSupport.waitFor(() -> footer().equals(activity.getString(R.string.lm_failed)));
			// The page stays at 1 after the failure, so a retry asks for page 2 again instead of
			// skipping to 3.
			assertEquals(1, page.getInt(fragment));
		} finally {
			// Starting the server again in finally brings it back even when an assertion above
			// fails.
			TestSupport.server();
		}
		((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick(); // tap to retry
		assertEquals(2, page.getInt(fragment));
		TestSupport.waitFor(() -> footer().equals(activity.getString(R.string.lm_no_more)));
		assertEquals(before, shown());
	}

	@Test
	public void rowsCountDownTheTimeLeftToBid() throws Exception {
		TestSupport.server();
		// This city's first order is still open for bidding, so its row shows a minutes:seconds
		// countdown.
		open("杭州");
		Order order = (Order) list.getItemAtPosition(0);
		assertEquals(OrderStatus.CHUJIAQIANGDAN, order.getStatus());
		TextView countdown = (TextView) row(order.orderId).findViewById(R.id.tv_countdown);
		String before = countdown.getText().toString();
		// The text must have any number of minute digits, a colon and exactly two second digits,
		// e.g. 4:05 or 12:30.
		assertTrue(before, before.matches("\\d+:\\d\\d"));
		TestSupport.waitFor(() -> !countdown.getText().toString().equals(before)); // the next second's tick
		// One tick apart the texts differ by 1 second, e.g. 4:05 then 4:04 gives 245 - 244 = 1; 2
		// is allowed for a wait that spans two ticks.
		int passed = secs(before) - secs(countdown.getText().toString());
		assertTrue(passed + "", passed >= 1 && passed <= 2);

		// a moment before bidding ends the row asks the server for its order, and from then on counts with that copy
		TestSupport.login(TestSupport.token(URIUtil.getLoginUri("13800000001", "123456")), false);
		CountdownViewHolder holder = (CountdownViewHolder) row(order.orderId).getTag();
		holder.updateTimeRemaining(order.expirationTime - 500);
		TestSupport.waitFor(() -> "--:--".equals(countdown.getText().toString()));
		// The second call, with the same time, shows the dashes are kept rather than a countdown
		// coming back.
		holder.updateTimeRemaining(order.expirationTime - 500);
		assertEquals("--:--", countdown.getText().toString());
	}

	private static int secs(String mmss) {
		// Splits on the colon, so "12:30" gives 12 * 60 + 30 = 750; text without a colon throws.
		return Integer.parseInt(mmss.split(":")[0]) * 60 + Integer.parseInt(mmss.split(":")[1]);
	}

	@Test
	public void pollingShowsTheBadgeWhoseTapRefreshesAndJumpsToTheTop() throws Exception {
		TestSupport.server();
		PrefUtils.saveLongData("last_refresh_count_time", 0); // last polled long ago: every order of the city is new
		open(null);
		View badge = fragment.getView().findViewById(R.id.fl_floating_refresh);
		assertEquals(View.INVISIBLE, badge.getVisibility());
		// run() is called directly to make one poll happen now; the badge shows only after its
		// answer arrives, hence the wait.
		fragment.run();
		TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);

		// Scrolling away from the top first makes the jump back to position 0 observable.
		list.setSelection(3);
		TestSupport.waitFor(() -> list.getFirstVisiblePosition() == 3);
		badge.performClick();
		// The badge hides at the tap itself, before the refresh answers.
		assertEquals(View.INVISIBLE, badge.getVisibility());
		TestSupport.waitFor(() -> list.getFirstVisiblePosition() == 0);
		TestSupport.waitFor(() -> footer().isEmpty()); // the refresh answered
		assertEquals(served("北京"), shown());

		fragment.run(); // nothing has arrived since the last poll
		// With nothing to wait for when the badge should stay hidden, the test sleeps and then
		// runs the main looper's queued work, so any answer to this poll is handled before the
		// check.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}

	@Test
	public void cityChangeBroadcastReloadsTheListForTheNewCityAlsoOnATurnedScreen() throws Exception {
		TestSupport.server();
		// The activity is recreated, so the broadcast must reach the fragment made after the
		// recreate; the fields are set by hand because open() would build another activity. The
		// new city is stored before the broadcast so the fragment reads it when the broadcast
		// arrives.
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
		c.recreate(); // the phone is turned: the screen and its fragments are made anew
		activity = c.get();
		fragment = (GrabOrderFragment) activity.getSupportFragmentManager().findFragmentByTag("grab");
		list = (PullToRefreshListView) fragment.getView().findViewById(R.id.inner_list);
		SharedPreferencesUtil.setParam(activity, "location", "广州");
		activity.sendBroadcast(new Intent("com.brabevel.city.change"));
		TestSupport.waitFor(() -> shown().equals(served("广州")));
	}

	@Test
	public void rowTapAsksForLoginShowsTipsToTheUninvitedAndTheDetailOtherwise() throws Exception {
		TestSupport.server();
		open(null);
		// Logged out, a row tap starts LoginActivity. The user whose isInvited is 0 gets
		// GrabTipsActivity, whose WebView loads the url passed as an extra; the second user opens
		// DetailOrderActivity with the Order as a serializable extra.
		row("1001").performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		login("13800000003"); // isInvited 0
		// After a login the list reloads; waiting until it matches the server again keeps the tap
		// off a list still being rebuilt.
		TestSupport.waitFor(() -> shown().equals(served("北京")));
		row("1001").performClick();
		Intent tips = shadowOf(activity).getNextStartedActivity();
		assertEquals(GrabTipsActivity.class.getName(), tips.getComponent().getClassName());
		GrabTipsActivity page = Robolectric.buildActivity(GrabTipsActivity.class, tips).setup().get();
		assertEquals(tips.getStringExtra("url"), shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		row("1007").performClick(); // grabbed by another agent: nothing to open
		// getNextStartedActivity removes each intent it returns, so null means the tap on 1007
		// started nothing new.
		assertNull(shadowOf(activity).getNextStartedActivity());

		login("13800000001");
		TestSupport.waitFor(() -> shown().equals(served("北京")));
		row("1001").performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailOrderActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", ((Order) detail.getSerializableExtra("detail")).orderId);
	}
}
