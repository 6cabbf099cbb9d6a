/*
 * Robolectric tests that drive the login, register, password-reset, profile and feedback screens,
 * and that also call the server directly through URIUtil URIs and TestSupport helpers. Results
 * that come from local input checks are asserted at once, while outcomes that need a server reply
 * are awaited with waitFor or toast. Phone numbers come from a static counter, so each
 * registration uses a number this class has not used before.
 */
package com.brabevel.mobile.doctorclient;

import static com.brabevel.mobile.doctorclient.TestSupport.*;
import static com.brabevel.mobile.doctorclient.net.URIUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import backend.Server;

import com.brabevel.mobile.doctorclient.activities.*;
import com.brabevel.mobile.doctorclient.events.LoginEvent;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.models.User;
import com.brabevel.mobile.doctorclient.net.NetConstants;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login, register, reset password, logout, feedback, and the server's account rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static int sPhones;
	private final Server server = TestSupport.server();
	private int logins;

	/**
	 * EventBus calls this for each LoginEvent while the test is registered, and the count must end
	 * at exactly one.
	 */
	public void onEvent(LoginEvent e) {
		logins++;
	}

	@Test
	public void loginSavesSessionPostsLoginEventAndKeepsPhone() {
		// The session is saved as null first, so the phone read back later can only come from this
		// login.
		Session.save(null, false);
		EventBus.getDefault().register(this);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		set(a, R.id.et_phonenum, "");
		click(a, R.id.btn_login);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		set(a, R.id.et_phonenum, "13800000002");
		click(a, R.id.btn_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		set(a, R.id.et_pwd, "654321");
		click(a, R.id.btn_login);
		// The server refuses the wrong password, so its toast is awaited rather than read at once.
		toast("手机号或密码错误");
		set(a, R.id.et_pwd, "123456");
		click(a, R.id.btn_login);
		TestSupport.waitFor(a::isFinishing);
		// Unregistering happens before the asserts, so a failing assert leaves no subscriber
		// behind.
		EventBus.getDefault().unregister(this);
		assertEquals(1, logins);
		assertEquals("13800000002", Session.getSession().getPhone());
		// A fresh login screen must show the phone kept from this login.
		assertEquals("13800000002", text(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.et_phonenum));
	}

	@Test
	public void registerSendsCodeRunsCountdownAndClosesLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(login).clickMenuItem(R.id.menu_item_register);
		Intent next = shadowOf(login).getNextStartedActivity();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		set(a, R.id.et_phonenum, "13800000001");
		click(a, R.id.tv_get_code);
		toast("该手机号已注册");
		String tel = newPhone();
		set(a, R.id.et_phonenum, tel);
		click(a, R.id.tv_get_code);
		toast("验证码已发送");
		// Idling the main looper for 30 seconds leaves the button disabled, with the countdown
		// showing 29 or 30 seconds depending on how the ticks fall. Another 30 seconds ends the
		// countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(a.findViewById(R.id.tv_get_code).isEnabled());
		assertTrue(text(a, R.id.tv_time_left).matches("(29|30)秒后可重新获取"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("重新获取", text(a, R.id.tv_get_code));
		assertTrue(a.findViewById(R.id.tv_get_code).isEnabled());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_time_left).getVisibility());

		String code = server.lastSmsCode(tel);
		set(a, R.id.et_verify_code, code.equals("0000") ? "1111" : "0000");
		set(a, R.id.et_pwd, "pw2468");
		click(a, R.id.btn_register);
		toast("验证码错误");
		set(a, R.id.et_verify_code, code);
		click(a, R.id.btn_register);
		TestSupport.waitFor(a::isFinishing);
		// Registering also closes the login screen that opened the register screen.
		assertTrue(login.isFinishing());
		assertEquals(tel, Session.getSession().getPhone());
	}

	@Test
	public void findPwdResetsThePassword() throws Exception {
		String tel = register("old111");
		FindPwdActivity a = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		set(a, R.id.et_phonenum, tel);
		click(a, R.id.tv_get_code);
		toast("验证码已发送");
		set(a, R.id.et_verify_code, server.lastSmsCode(tel));
		set(a, R.id.et_pwd, "new222");
		click(a, R.id.btn_find_pwd);
		TestSupport.waitFor(a::isFinishing);
		assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
		// token() must succeed with the new password, and the old password must now get the login
		// error.
		token(getLoginUri(tel, "new222"));
		assertEquals("手机号或密码错误", msg(getLoginUri(tel, "old111")));
	}

	@Test
	public void logoutClearsSessionAndResetsProfileAndOrders() throws Exception {
		login(token(getLoginUri("13800000002", "123456")), true);
		IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
		click(a, R.id.tab_my_orders);
		Fragment orders = a.getSupportFragmentManager().findFragmentByTag("orders");
		// Waiting for the orders to load means the later zero proves that logout cleared them.
		TestSupport.waitFor(() -> items(orders) > 0);
		click(a, R.id.tab_profile);
		click(a, R.id.btn_logout);
		assertTrue(Session.isUserInfoEmpty());
		assertEquals(View.GONE, a.findViewById(R.id.btn_logout).getVisibility());
		assertEquals("点击登录", text(a, R.id.tv_name));
		assertEquals(View.VISIBLE, orders.getView().findViewById(R.id.lay_no_login).getVisibility());
		assertEquals(0, items(orders));
	}

	@Test
	public void feedbackOfFiveCharsOrMoreIsKeptWithTheContact() throws Exception {
		User u = login(token(getLoginUri(register("fb1234"), "fb1234")), true);
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		assertEquals(u.getPhone(), text(a, R.id.et_contact));
		set(a, R.id.et_content, "太慢了");
		click(a, R.id.btn_send);
		// Three characters fall under the five-character minimum; the next text has seven.
		assertEquals("反馈内容不能少于5个字", ShadowToast.getTextOfLatestToast());
		set(a, R.id.et_content, "抢单页面太慢了");
		click(a, R.id.btn_send);
		TestSupport.waitFor(a::isFinishing);
		Map<String, String> kept = server.feedback().get(server.feedback().size() - 1);
		// The contact field was prefilled with the user's phone and is sent as feederTel.
		assertEquals(Map.of("uid", u.getUid(), "content", "抢单页面太慢了", "feederTel", u.getPhone()), kept);
	}

	@Test
	public void tokenIdentifiesTheUserAndBadRequestsAreRefused() throws Exception {
		// Both users share a password, so each token must still name its own phone.
		String p = register("pw1"), q = register("pw1");
		assertEquals(p, data(getUserInfo(token(getLoginUri(p, "pw1")))).get("phone").getAsString());
		assertEquals(q, data(getUserInfo(token(getLoginUri(q, "pw1")))).get("phone").getAsString());
		assertEquals("请先登录", msg(getUserInfo("nosuchtoken")));
		// A hand-built query with a raw param value must get the server's parse error.
		assertEquals("请求无法解析", msg(new URI(NetConstants.SERVER + NetConstants.PATH_USER_INFO + "?param=bm90IGpzb24")));
	}

	@Test
	public void codeIsValidOnlyForItsPhoneAndPurpose() throws Exception {
		String p = newPhone(), q = newPhone();
		call(getSendSms(p, "register"));
		String code = server.lastSmsCode(p);
		// Sends to q until its code differs from p's, so q's refusal proves the code is bound to
		// p.
		do call(getSendSms(q, "register")); while (code.equals(server.lastSmsCode(q)));
		assertEquals("验证码错误", msg(getRegister(q, code, "pw1", null)));
		token(getRegister(p, code, "pw1", null));
		// The same loop runs for the reset purpose, so p's register code must fail for a password
		// reset.
		do call(getSendSms(p, "findpasswd")); while (code.equals(server.lastSmsCode(p)));
		assertEquals("验证码错误", msg(getFindPwd(p, code, "pw2")));
		token(getFindPwd(p, server.lastSmsCode(p), "pw2"));
	}

	static void toast(String s) {
		TestSupport.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Items of the order list in each tab of the my-orders fragment. */
	static int items(Fragment orders) {
		int n = 0;
		for (Fragment f : orders.getChildFragmentManager().getFragments()) {
			ListView l = f.getView().findViewById(R.id.inner_list);
			n += l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
		}
		return n;
	}

	static String newPhone() {
		// The counter fills five zero-padded digits after a fixed prefix, so counter 1 ends in
		// 00001.
		return String.format("137410%05d", ++sPhones);
	}

	/** A new user registered through the server with password pwd; its phone. */
	String register(String pwd) throws Exception {
		String tel = newPhone();
		TestSupport.register(tel, pwd, null);
		return tel;
	}
}
