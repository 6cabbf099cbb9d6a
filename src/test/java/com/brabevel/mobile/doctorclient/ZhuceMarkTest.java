/*
 * Robolectric tests of the invite-code flow between the profile screen (IndexActivity) and
 * ZhuceMarkActivity. For an uninvited user, the profile entry starts the page with isInvited set
 * to noInvited and a url. The page then loads that url and takes a code. An invited user only gets
 * a toast. The first two tests sign in through ProfileTest and depend on each account's invite
 * state on the server, which the first test changes.
 */
package com.brabevel.mobile.doctorclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.brabevel.mobile.doctorclient.activities.IndexActivity;
import com.brabevel.mobile.doctorclient.activities.ZhuceMarkActivity;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.models.User;
import com.brabevel.mobile.doctorclient.net.URIUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The invite-code entry of the profile and its page (ZhuceMarkActivity). */
@RunWith(RobolectricTestRunner.class)
public class ZhuceMarkTest {

	@Test
	public void aCodeTheServerKnowsInvitesTheUserAndHidesTheEntry() throws Exception {
		// The account must start uninvited, or the entry would show a toast instead of starting
		// the page; after a passing run it is left invited on the server.
		User user = ProfileTest.signIn("13974400011");
		IndexActivity index = ProfileTest.openProfile();
		View entry = index.findViewById(R.id.ll_getmark);
		entry.performClick();
		Intent open = shadowOf(index).getNextStartedActivity();
		assertEquals("noInvited", open.getStringExtra("isInvited"));
		ZhuceMarkActivity page = Robolectric.buildActivity(ZhuceMarkActivity.class, open).setup().get();
		assertEquals(open.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

		EditText code = page.findViewById(R.id.et_invite_code);
		code.setText("NO1234");
		page.findViewById(R.id.btn_submit_code).performClick();
		// The reply to the submit arrives asynchronously, so the test waits for the toast; a
		// rejected code must leave the page open and the Session flag at 0.
		TestSupport.waitFor(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(page.isFinishing());
		assertEquals(0, Session.getmUsrInfo().getIsInvited());

		code.setText("YY8888");
		page.findViewById(R.id.btn_submit_code).performClick();
		TestSupport.waitFor(page::isFinishing);
		assertEquals("邀请码填写成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Session.getmUsrInfo().getIsInvited());
		// entry was found before the page opened, so this checks the same profile view, now hidden
		// without the profile being opened again.
		assertEquals(View.GONE, entry.getVisibility());
		// Reads the user back from the server with the sign-in token, so the flag is checked where
		// it is stored and not only in Session.
		assertEquals(1, TestSupport.call(URIUtil.getUserInfo(user.getToken())).getAsJsonObject("data").get("isInvited").getAsInt());
	}

	@Test
	public void anInvitedUserTappingTheEntryIsToldHeHasACode() throws Exception {
		ProfileTest.signIn("13800000002");
		IndexActivity index = ProfileTest.openProfile();
		index.findViewById(R.id.ll_getmark).performClick();
		assertEquals("已有邀请码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(index).getNextStartedActivity());
	}

	@Test
	public void withoutNoInvitedThePageOnlyShowsTheUrl() {
		ZhuceMarkActivity page = Robolectric.buildActivity(ZhuceMarkActivity.class,
				new Intent().putExtra("url", "file:///android_asset/invite.html")).setup().get();
		assertEquals("file:///android_asset/invite.html", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		// Without the noInvited extra the page's view tree has no code field, so the lookup gives
		// null.
		assertNull(page.findViewById(R.id.et_invite_code));
	}
}
