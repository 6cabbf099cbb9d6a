/*
 * Drives the my-orders tab of IndexActivity, whose fragment holds a ViewPager of three order lists
 * behind a login cover, and checks it against the local server. The session is changed first and
 * only then LoginEvent or LogoutEvent is posted on the default EventBus, so the fragment reloads
 * with the new session. The private list() and orders() helpers reach each page's fragment through
 * the pager's tag scheme and read its orders without header and footer rows; a page's list exists
 * only while the pager keeps its fragment, so tab 2 is selected before it is read.
 */
package com.brabevel.mobile.doctorclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brabevel.mobile.doctorclient.activities.DetailOrderActivity;
import com.brabevel.mobile.doctorclient.activities.IndexActivity;
import com.brabevel.mobile.doctorclient.activities.LoginActivity;
import com.brabevel.mobile.doctorclient.adapters.CountdownViewHolder;
import com.brabevel.mobile.doctorclient.events.LoginEvent;
import com.brabevel.mobile.doctorclient.events.LogoutEvent;
import com.brabevel.mobile.doctorclient.models.Order;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.net.URIUtil;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** My orders, three tabs under a login cover. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

	@Test
	public void loginCoverThenTheTabsLoadOnLoginOpenTheDetailAndEmptyOnLogout() throws Exception {
		TestSupport.server();
		Session.save(null, false);
		IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
		a.findViewById(R.id.tab_my_orders).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame lays the pager out, which adds its pages
		Fragment orders = a.getSupportFragmentManager().findFragmentByTag("orders");
		// Logged out, the first two tabs hold no orders at all.
		assertEquals(0, orders(orders, 0).size() + orders(orders, 1).size());
		View cover = orders.getView().findViewById(R.id.lay_no_login);
		assertEquals(View.VISIBLE, cover.getVisibility());
		cover.findViewById(R.id.btn_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		ViewPager pager = orders.getView().findViewById(R.id.pager);
		assertEquals("未完成 已完成 全部订单", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2));

		TestSupport.login(TestSupport.token(URIUtil.getLoginUri("13800000002", "123456")), false); // bid on 1005 (lost) and 1007 (won) in the seed
		EventBus.getDefault().post(new LoginEvent());
		assertEquals(View.GONE, cover.getVisibility());
		TestSupport.waitFor(() -> orders(orders, 0).size() + orders(orders, 1).size() == 2);
		HashSet<String> ids = new HashSet<>();
		// Tab 0 takes only the two bidding status names and tab 1 all others; ids.add returns
		// false on a repeat, so an order listed in both tabs fails.
		for (Order o : orders(orders, 0)) assertTrue(o.statusName, ids.add(o.orderId) && (o.statusName.equals("已出价") || o.statusName.equals("待出单")));
		for (Order o : orders(orders, 1)) assertTrue(o.statusName, ids.add(o.orderId) && !o.statusName.equals("已出价") && !o.statusName.equals("待出单"));
		assertEquals(new HashSet<>(List.of("1005", "1007")), ids);
		// Page 2 is beyond the pager's kept neighbours of page 0, so its fragment and list exist
		// only after it is selected and a frame has run.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.waitFor(() -> orders(orders, 2).size() == 2);
		List<Order> all = orders(orders, 2);

		ListView list = list(orders, 2);
		// The first order sits after the header views; tapping its row must pass that order's id
		// as the "id" extra.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailOrderActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(all.get(0).orderId, detail.getStringExtra("id"));

		Session.save(null, false);
		EventBus.getDefault().post(new LogoutEvent());
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertEquals(0, orders(orders, 1).size() + orders(orders, 2).size()); // tab 0 is off screen now
	}

	@Test
	public void aRecreatedScreenKeepsEachTabsOrdersAndARowCountsWithTheOrderItWasRefreshedTo() throws Exception {
		TestSupport.server();
		String token = TestSupport.token(URIUtil.getLoginUri("13800000002", "123456"));
		// The extra request for 5001 gives this account a third order besides the two from the
		// seed.
		TestSupport.data(URIUtil.getAdvanceRob(token, "5001", 120));
		TestSupport.login(token, false);
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
		c.get().findViewById(R.id.tab_my_orders).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		c.recreate(); // the phone is turned: the system makes the tabs' fragments anew
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Fragment orders = c.get().getSupportFragmentManager().findFragmentByTag("orders");
		TestSupport.waitFor(() -> orders(orders, 0).size() + orders(orders, 1).size() == 3);
		for (Order o : orders(orders, 1)) assertFalse(o.statusName, o.statusName.equals("已出价") || o.statusName.equals("待出单"));

		// a moment before bidding ends the row asks the server for its order, and from then on counts with that copy
		int i = orders(orders, 0).get(0).orderId.equals("5001") ? 0 : 1;
		ListView list = list(orders, 0);
		// The row is built from the adapter past the headers; its tag is the CountdownViewHolder
		// that updates its time view.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		TextView time = row.findViewById(R.id.tv_time);
		CountdownViewHolder holder = (CountdownViewHolder) row.getTag();
		long end = orders(orders, 0).get(i).expirationTime;
		// As in the grab list, a time 500 ms before the end makes the row fetch its order, and the
		// repeated call checks the dashes stay.
		holder.updateTimeRemaining(end - 500);
		TestSupport.waitFor(() -> "--:--".equals(time.getText().toString()));
		holder.updateTimeRemaining(end - 500);
		assertEquals("--:--", time.getText().toString());
	}

	/** The list of a tab; FragmentPagerAdapter tags its fragments by the pager's id and the position. */
	private static ListView list(Fragment orders, int tab) {
		// E.g. tab 1 is found under "android:switcher:" + the pager id + ":1"; a tab whose
		// fragment is not attached gives null here and a NullPointerException.
		return orders.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView().findViewById(R.id.inner_list);
	}

	private static List<Order> orders(Fragment orders, int tab) {
		ListView l = list(orders, tab);
		List<Order> list = new ArrayList<>();
		// The adapter's count includes header and footer rows, so with one of each and count 7,
		// positions 1 to 5 are the orders.
		for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) list.add((Order) l.getAdapter().getItem(i));
		return list;
	}
}
