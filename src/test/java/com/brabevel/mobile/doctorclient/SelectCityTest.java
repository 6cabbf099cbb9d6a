/*
 * Exercises SelectCityActivity with a controlled Baidu location: LocationClient.setFix sets the
 * location the screen receives, and the @After method clears it so one test's location never
 * carries into the next. Each test starts the server and clears the push alias and tags, so any
 * tags seen afterwards come from the city switch under test. The tests check the located-city
 * label, the unserved-city notice, the city grid, the activity result and the push tags for the
 * chosen city. One test follows the result back into IndexActivity and its grab list.
 */
package com.brabevel.mobile.doctorclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.brabevel.mobile.doctorclient.activities.IndexActivity;
import com.brabevel.mobile.doctorclient.activities.SelectCityActivity;
import com.brabevel.mobile.doctorclient.models.City;
import com.brabevel.mobile.doctorclient.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class SelectCityTest {
	private SelectCityActivity select;
	private TextView located;
	private GridView grid;

	@Before
	public void freshDevice() {
		TestSupport.server();
		JPushInterface.setAliasAndTags(YYDoctorApplication.getInstance(), "", new HashSet<String>());
	}

	@After
	public void noFix() {
		LocationClient.setFix(null);
	}

	/** Opens the screen with the device's fix and waits for the located city and the city grid. */
	private void open(Intent intent, BDLocation fix, String shown) {
		LocationClient.setFix(fix);
		select = Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
		located = (TextView) select.findViewById(R.id.select_location_city);
		grid = (GridView) select.findViewById(R.id.city_gridview);
		// Three things must hold at once: the label shows the expected short name (the location
		// "上海市" shows as "上海"), every grid item is laid out as a child so getChildAt can be
		// clicked, and at least five cities have loaded.
		TestSupport.waitFor(() -> shown.equals(located.getText().toString()) && grid.getChildCount() == grid.getCount()
				&& grid.getCount() >= 5);
	}

	/**
	 * Visibility of the notice shown when the located city is not one the app serves.
	 */
	private int notice() {
		return select.findViewById(R.id.select_have_city).getVisibility();
	}

	@Test
	public void cityTapSwitchesItOnTheServerSetsPushTagsAndReturnsItToTheListScreen() {
		GrabListTest.login("13800000002");
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// The grab list lives in the fragment tagged "grab"; waiting for more than one row makes
		// sure it has loaded before the city changes.
		ListView list = (ListView) index.getSupportFragmentManager().findFragmentByTag("grab").getView().findViewById(R.id.inner_list);
		TestSupport.waitFor(() -> list.getCount() > 1);
		index.findViewById(R.id.toolbar).performClick();
		// The toolbar tap starts the city screen for a result; the same request intent is reused
		// later to hand the result back.
		Intent request = shadowOf(index).getNextStartedActivityForResult().intent;
		open(request, new BDLocation(31.23, 121.47, "上海市"), "上海");
		// Shanghai is served, so the notice stays hidden and the located label can be tapped.
		assertEquals(View.GONE, notice());
		assertTrue(located.isClickable());
		assertEquals("北京", ((TextView) select.findViewById(R.id.select_current_city)).getText().toString());

		// Finds 深圳 by area name rather than by a fixed position, so the order in which the server
		// lists cities does not matter.
		int pos = 0;
		while (!"深圳".equals(((City) grid.getItemAtPosition(pos)).getAreaName())) pos++;
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// the server keeps the new city (id 4) and the push tags it computes come from it
		TestSupport.waitFor(() -> !JPushInterface.getTags().isEmpty());
		// The tags are city_ plus the city id and uid_ plus the user id, and the alias is the bare
		// user id 10002.
		assertEquals(new HashSet<>(Arrays.asList("city_4", "uid_10002")), JPushInterface.getTags());
		assertEquals("10002", JPushInterface.getAlias());

		// Robolectric does not route the result back by itself, so the test hands the select
		// screen's result intent to IndexActivity.
		shadowOf(index).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("深圳", index.getTitle().toString());
		// the broadcast of the change has reloaded the grab list for the new city
		TestSupport.waitFor(() -> GrabListTest.shown(list).equals(GrabListTest.served("深圳")));
	}

	@Test
	public void noFixShowsLocationFailedAndAnUnservedCityTheNotice() {
		// With no location at all, the label reads 定位失败, the notice shows and the label cannot be
		// tapped.
		open(null, null, "定位失败");
		assertEquals(View.VISIBLE, notice());
		assertFalse(located.isClickable());

		// A later location reaches the screen while it is still open; Chengdu is not served, so
		// the notice stays and the label stays unclickable.
		LocationClient.setFix(new BDLocation(30.66, 104.07, "成都市"));
		TestSupport.waitFor(() -> "成都".equals(located.getText().toString()));
		assertEquals(View.VISIBLE, notice());
		assertFalse(located.isClickable());
	}

	@Test
	public void currentCityTapSwitchesToTheCurrentCityNotTheLocatedOne() {
		GrabListTest.login("13800000003");
		// The stored location is the current city; tapping the current city must return it rather
		// than the located Shanghai, and switch the push tags to its id 5.
		SharedPreferencesUtil.setParam(YYDoctorApplication.getInstance(), "location", "杭州");
		open(null, new BDLocation(31.23, 121.47, "上海市"), "上海");
		select.findViewById(R.id.select_current_city).performClick();
		assertEquals("杭州", shadowOf(select).getResultIntent().getStringExtra("city"));
		assertEquals("杭州", SharedPreferencesUtil.getParam(select, "location", ""));
		TestSupport.waitFor(() -> JPushInterface.getTags().contains("city_5"));
	}
}
