/*
 * Signs a user in with phone number and password through two chained Volley calls: loginRequest
 * fetches a token, and its success handler passes that token to getUserInfo, whose success saves
 * the user through Session, posts a LoginEvent and closes the screen. Empty fields are caught
 * locally before any request is sent, and every failure is shown as a toast, either the server's
 * message or a generic network error. The screen stays registered on the default EventBus for its
 * whole life, so a finished registration, announced as a RegisterEvent, closes it too. The last
 * phone number entered is kept in shared preferences and prefilled on the next visit.
 */
package com.brabevel.mobile.doctorclient.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.YYDoctorApplication;
import com.brabevel.mobile.doctorclient.events.LoginEvent;
import com.brabevel.mobile.doctorclient.events.RegisterEvent;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.models.Token;
import com.brabevel.mobile.doctorclient.models.User;
import com.brabevel.mobile.doctorclient.net.GsonIgnoreCacheHeadersRequest;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.utils.SharedPreferencesUtil;
import com.brabevel.mobile.doctorclient.utils.ToastHelper;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.net.URI;

public class LoginActivity extends BaseNoFragmentActivity implements
		View.OnClickListener {

	private Button mBtnLogin;
	private EditText mEtMobile;
	private EditText mEtPwd;
	/**
	 * Gson needs the full generic type to fill Result's data as a Token; a plain Result.class
	 * would lose it to erasure, so the anonymous TypeToken subclass captures it.
	 */
	private Type mTokenType = new TypeToken<Result<Token>>() {
	}.getType();
	private Type mUserType = new TypeToken<Result<User>>() {
	}.getType();

	private boolean mLoginOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		configToolBar(R.drawable.ic_back);
		// Paired with the unregister in onDestroy; while registered, onEvent below receives
		// RegisterEvent posts.
		EventBus.getDefault().register(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus picks this method by its name and parameter type; RegisterActivity posts the event
	 * after a successful sign-up, so the user moves past this screen instead of landing back on
	 * it.
	 */
	public void onEvent(RegisterEvent event) {
		finish();
	}

	private void initViews() {
		mEtMobile = (EditText) findViewById(R.id.et_phonenum);
		// The stored value is concatenated onto an empty string to turn whatever getParam returns
		// into text; with nothing stored, the default leaves the field blank.
		mEtMobile.setText(""
				+ SharedPreferencesUtil.getParam(getApplicationContext(),
						"userphone", ""));
		mEtPwd = (EditText) findViewById(R.id.et_pwd);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mBtnLogin.setOnClickListener(this);
		findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_register, menu);
		MenuItem item = menu.findItem(R.id.menu_item_register);
		// An item with an action view doesn't deliver its taps to onOptionsItemSelected, so the
		// view gets its own listener; the case there covers the item when it is shown without that
		// view.
		MenuItemCompat.getActionView(item).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(LoginActivity.this,
								RegisterActivity.class));
					}
				});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle = false;
		switch (item.getItemId()) {
		case R.id.menu_item_register:
			startActivity(new Intent(this, RegisterActivity.class));
			handle = true;
			break;
		default:
			handle = super.onOptionsItemSelected(item);
		}
		return handle;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_forget_pwd:
			startActivity(new Intent(this, FindPwdActivity.class));
			break;
		case R.id.btn_login:
			// Only emptiness is checked here; whether the number and password are correct is left
			// to the server.
			if (TextUtils.isEmpty(mEtMobile.getText())) {
				ToastHelper.getInstance(YYDoctorApplication.getInstance())
						.toast(R.string.phonenum_empty);
				break;
			}
			if (TextUtils.isEmpty(mEtPwd.getText())) {
				ToastHelper.getInstance(YYDoctorApplication.getInstance())
						.toast(R.string.pwd_empty);
				break;
			}
			loginRequest(mEtMobile.getText().toString(), mEtPwd.getText()
					.toString());
			// Saved right after the request is queued, before any reply, so even a number that
			// fails to sign in is prefilled next time.
			SharedPreferencesUtil
					.setParam(getApplicationContext(), "userphone",
							mEtMobile.getText().toString());
			break;
		default:
			break;
		}

	}

	private void loginRequest(String mobile, String pwd) {
		URI uri = URIUtil.getLoginUri(mobile, pwd);
		// toURL throws when the URI isn't absolute or has no known protocol; the catch leaves url
		// null, and then no request is sent and no message is shown.
		String url = null;
		try {
			url = uri.toURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(url)) {
			GsonIgnoreCacheHeadersRequest<Result<Token>> request = new GsonIgnoreCacheHeadersRequest<Result<Token>>(
					url, mTokenType, null, new Response.Listener<Result<Token>>() {

						@Override
						public void onResponse(Result<Token> response) {
							// A token in data is enough to go on; the status code isn't checked at
							// this step.
							if (response != null && response.getData() != null) {
								getUserInfo(response.getData().getToken());
							} else if (response != null) {
								ToastHelper
										.getInstance(
												YYDoctorApplication
														.getInstance())
										.toast(response.getMsg());
							} else {
								ToastHelper
										.getInstance(
												YYDoctorApplication
														.getInstance())
										.toast(R.string.net_err);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							ToastHelper.getInstance(
									YYDoctorApplication.getInstance()).toast(
									R.string.net_err);
						}
					});

			// Tagging with the activity groups this screen's requests so Volley can cancel them
			// together by that tag; caching is off so each login reaches the server.
			request.setTag(this);
			request.setShouldCache(false);
			VolleyUtil.getQueue(this).add(request);
		}
	}

	private void getUserInfo(String token) {
		URI uri = URIUtil.getUserInfo(token);
		String url = null;
		try {
			url = uri.toURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(url)) {
			GsonIgnoreCacheHeadersRequest<Result<User>> request = new GsonIgnoreCacheHeadersRequest<Result<User>>(
					url, mUserType, null, new Response.Listener<Result<User>>() {

						@Override
						public void onResponse(Result<User> response) {
							if (response != null) {
								// Success needs both status 0 and user data; only then is the
								// session saved and LoginEvent posted before the screen closes.
								if (response.getStatus() == 0
										&& response.getData() != null) {
									ToastHelper
											.getInstance(
													YYDoctorApplication
															.getInstance())
											.toast(R.string.login_ok);
									mLoginOk = true;
									Session.save(response.getData(), true);
									EventBus.getDefault()
											.post(new LoginEvent());
									finish();
								} else if (response != null
										&& !TextUtils
												.isEmpty(response.getMsg())) {
									ToastHelper
											.getInstance(
													YYDoctorApplication
															.getInstance())
											.toast(response.getMsg());
								} else {
									ToastHelper
											.getInstance(
													YYDoctorApplication
															.getInstance())
											.toast(R.string.net_err);
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							ToastHelper.getInstance(
									YYDoctorApplication.getInstance()).toast(
									R.string.net_err);
						}
					});

			request.setTag(this);
			request.setShouldCache(false);
			VolleyUtil.getQueue(this).add(request);
		}
	}

}
