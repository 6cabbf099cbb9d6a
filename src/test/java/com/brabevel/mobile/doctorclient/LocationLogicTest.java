/*
 * Checks LocationLogic's listener list and reset: a location set on LocationClient reaches an
 * added listener once the main looper runs and stops reaching it after removal, and clearData
 * drops the stored location and, when a listener had been added, the instance itself, so
 * getInstance makes a new one.
 */
package com.brabevel.mobile.doctorclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.brabevel.mobile.doctorclient.map.LocationLogic;
import com.brabevel.mobile.doctorclient.map.YYLocationListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LocationLogic over the location stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocationLogicTest {
	/**
	 * Each delivered location is kept as "city lat,lng", so the assertions compare plain strings.
	 */
	private final List<String> got = new ArrayList<>();
	private final YYLocationListener listener = new YYLocationListener() {
		public String getUniqueId() {
			return "test";
		}

		public void onReceiveLocation(BDLocation l) {
			got.add(l.getCity() + " " + l.getLatitude() + "," + l.getLongitude());
		}
	};

	/**
	 * Runs the main looper after setting the location so any delivery has happened before the
	 * caller checks got.
	 */
	private void fix(double lat, double lng, String city) {
		LocationClient.setFix(new BDLocation(lat, lng, city));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listenerGetsTheFixUntilRemovedAndClearDataResets() {
		LocationClient.setFix(new BDLocation(39.9, 116.4, "北京市"));
		LocationLogic logic = LocationLogic.getInstance();
		logic.addLocationListener(listener);
		logic.starLocation();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京市 39.9,116.4", got.get(got.size() - 1));

		logic.removeLocationListener(listener);
		got.clear();
		fix(31.2, 121.5, "上海市");
		assertTrue(got.isEmpty());

		logic.addLocationListener(listener);
		logic.setBDLocation(new BDLocation(31.2, 121.5, "上海市"));
		logic.clearData();
		assertNull(logic.getBdLocation());
		fix(23.1, 113.3, "广州市");
		// Empty even though the listener was added again, so clearData also drops the listeners.
		assertTrue(got.isEmpty());
		LocationLogic fresh = LocationLogic.getInstance();
		assertNotSame(logic, fresh);
		// with no listener ever added, clearData keeps the instance
		fresh.clearData();
		assertSame(fresh, LocationLogic.getInstance());
	}
}
