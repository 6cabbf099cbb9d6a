/*
 * Checks IndexActivity's launch state and its two navigations: the three tab fragments found by
 * tag with grab shown and the stored city as title, a profile-tab tap showing the profile
 * fragment, and a toolbar tap starting SelectCityActivity for a result whose city extra becomes
 * the title.
 */
package com.brabevel.mobile.doctorclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brabevel.mobile.doctorclient.activities.IndexActivity;
import com.brabevel.mobile.doctorclient.activities.SelectCityActivity;
import com.brabevel.mobile.doctorclient.fragments.GrabOrderFragment;
import com.brabevel.mobile.doctorclient.fragments.MyOrdersFragment;
import com.brabevel.mobile.doctorclient.fragments.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	@Test
	public void launcherShowsThreeTabsAndTheCityThatSelectCityReturns() {
		TestSupport.server();
		ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
		IndexActivity activity = controller.get();
		assertTrue(YYDoctorApplication.getInstance() != null);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("grab") instanceof GrabOrderFragment);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("orders") instanceof MyOrdersFragment);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("profile") instanceof ProfileFragment);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("grab").isVisible());
		assertEquals("北京", activity.getTitle().toString());

		activity.findViewById(R.id.tab_profile).performClick();
		// Running the main looper's queued work lets the fragment switch finish before visibility
		// is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("profile").isVisible());

		activity.findViewById(R.id.toolbar).performClick();
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SelectCityActivity.class.getName(), started.getComponent().getClassName());
		// receiveResult hands the result straight to the activity, as if SelectCityActivity had
		// finished with RESULT_OK and a city extra.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("city", "上海"));
		assertEquals("上海", activity.getTitle().toString());
	}
}
