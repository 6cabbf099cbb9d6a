/*
 * Checks the profile's upgrade dialog for three installed versions by overwriting the versionName
 * that Robolectric's package manager reports, then opening the profile and tapping the upgrade
 * row. An older version is offered the download with a visible negative button. A version below
 * the floor gets a dialog that cannot be cancelled and has no negative button. The latest version
 * gets the up-to-date message.
 */
package com.brabevel.mobile.doctorclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brabevel.mobile.doctorclient.activities.IndexActivity;
import com.brabevel.mobile.doctorclient.net.NetConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The profile's upgrade check against the server's latest version 1.2.0 (forced below 0.9). */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	private static AlertDialog check(String versionName) {
		// The version has to be set before the profile opens, so that the upgrade check sees it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = versionName;
		IndexActivity activity = ProfileTest.openProfile();
		activity.findViewById(R.id.ll_upgrade).performClick();
		// The answer comes from the server, so the dialog appears asynchronously.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void anOlderVersionIsOfferedTheDownload() {
		AlertDialog dialog = check("1.0");
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("发现新版本1.2.0"));
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the click's posted work run before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download is an ACTION_VIEW of the apk for the offered version under the server base.
		assertEquals(NetConstants.SERVER + "/download/doctorclient-1.2.0.apk", download.getDataString());
	}

	@Test
	public void aVersionBelowTheFloorMustUpgrade() {
		AlertDialog dialog = check("0.8");
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void theLatestVersionIsToldSoWithTheServersMessage() {
		AlertDialog dialog = check("1.2.0");
		assertEquals("当前已是最新版本", shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}
}
