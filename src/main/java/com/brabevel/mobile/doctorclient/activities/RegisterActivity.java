/*
 * Registers a new account by phone number in two steps the user drives: an SMS code request, then
 * a sign-up request with that code and a password. Sign-up success returns a token that
 * getUserInfo uses to fetch the user; that reply saves the session, posts LoginEvent, closes the
 * screen and then posts RegisterEvent so LoginActivity closes as well. After a code is sent,
 * VerifyCodeTimer disables the send link and counts down 60 seconds on screen before a resend is
 * allowed. The register button is enabled only while the agreement box is checked.
 */
package com.brabevel.mobile.doctorclient.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.YYDoctorApplication;
import com.brabevel.mobile.doctorclient.events.LoginEvent;
import com.brabevel.mobile.doctorclient.events.RegisterEvent;
import com.brabevel.mobile.doctorclient.models.MsgType;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.models.Token;
import com.brabevel.mobile.doctorclient.models.User;
import com.brabevel.mobile.doctorclient.net.GsonIgnoreCacheHeadersRequest;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.utils.ToastHelper;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.net.URI;

public class RegisterActivity extends BaseNoFragmentActivity implements
		View.OnClickListener {

	private EditText mEtMobile;
	private EditText mEtSms;
	private EditText mEtPwd;
	private Button mBtnRegister;
	private TextView mTvTimeLeft;
	private TextView mTvSendSms;
	private TextView mTvAgreement;
	private CheckBox mCbAgreement;
	/**
	 * Holds the running countdown so a new send or onDestroy can cancel it; null until the first
	 * code is sent.
	 */
	private VerifyCodeTimer mTimer;
	/**
	 * Raw Result for the SMS reply, whose data isn't read; the other two keep their generic types
	 * so Gson fills data as a Token or a User.
	 */
	private Type mSmsType = new TypeToken<Result>() {
	}.getType();
	private Type mRegisterType = new TypeToken<Result<Token>>() {
	}.getType();
	private Type mUserType = new TypeToken<Result<User>>() {
	}.getType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		configToolBar(R.drawable.ic_back);
		initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callbacks don't keep updating views of a destroyed screen.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	private void initViews() {
		mEtMobile = (EditText) findViewById(R.id.et_phonenum);
		mEtSms = (EditText) findViewById(R.id.et_verify_code);
		mEtPwd = (EditText) findViewById(R.id.et_pwd);
		mTvTimeLeft = (TextView) findViewById(R.id.tv_time_left);
		mTvSendSms = (TextView) findViewById(R.id.tv_get_code);
		mTvSendSms.setOnClickListener(this);
		mTvAgreement = (TextView) findViewById(R.id.tv_agreement);
		mTvAgreement.setOnClickListener(this);
		mBtnRegister = (Button) findViewById(R.id.btn_register);
		mBtnRegister.setOnClickListener(this);
		mCbAgreement = (CheckBox) findViewById(R.id.cb_agreement);
		mCbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				if (checked) {
					mBtnRegister.setEnabled(true);
				} else {
					mBtnRegister.setEnabled(false);
				}

			}
		});
		// Set after the listener is attached, so if this changes the box's state the listener runs
		// and the button starts enabled.
		mCbAgreement.setChecked(true);
	}

	private void sendSmsRequest(String mobile) {

		URI uri = URIUtil.getSendSms(mobile, MsgType.REGISTER.toString());
		String url = null;
		// A URI that can't become a URL leaves url null, and then no code is requested and nothing
		// is shown.
		try {
			url = uri.toURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(url)) {
			GsonIgnoreCacheHeadersRequest<Result> request = new GsonIgnoreCacheHeadersRequest<Result>(
					url, mSmsType, null, new Response.Listener<Result>() {

						@Override
						public void onResponse(Result response) {
							if (response != null && response.getStatus() == 0) {
								ToastHelper
										.getInstance(
												YYDoctorApplication
														.getInstance())
										.toast(R.string.register_sent);
								// Any earlier countdown is cancelled first so two timers never
								// write to the same views.
								if (mTimer != null) {
									mTimer.cancel();
								}
								// 60000 ms in 1000 ms steps gives about sixty ticks; the link
								// stays disabled until onFinish re-enables it.
								mTimer = new VerifyCodeTimer(60000, 1000);
								mTimer.start();
								mTvSendSms.setText(R.string.register_sent);
								mTvSendSms.setEnabled(false);

							} else if (response != null
									&& !TextUtils.isEmpty(response.getMsg())) {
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
			request.setTag(this);
			request.setShouldCache(false);
			VolleyUtil.getQueue(this).add(request);
		}
	}

	private void registerRequest(String mobile, String authCode, String pwd,
			String inviteCode) {
		URI uri = URIUtil.getRegister(mobile, authCode, pwd, inviteCode);

		String url = null;
		try {
			url = uri.toURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(url)) {
			GsonIgnoreCacheHeadersRequest<Result<Token>> request = new GsonIgnoreCacheHeadersRequest<Result<Token>>(
					url, mRegisterType, null,
					new Response.Listener<Result<Token>>() {

						@Override
						public void onResponse(Result<Token> response) {
							// With a reply in hand, the server's message is preferred over the
							// generic error; a null reply gives the network error.
							if (response != null) {
								// The token from a successful sign-up goes straight into the
								// user-info request, the same chain LoginActivity uses after
								// signing in.
								if (response.getStatus() == 0
										&& response.getData() != null) {
									getUserInfo(response.getData().getToken());
								} else if (!TextUtils.isEmpty(response.getMsg())) {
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

							} else if (response != null
									&& !TextUtils.isEmpty(response.getMsg())) {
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
								if (response.getStatus() == 0
										&& response.getData() != null) {
									ToastHelper
											.getInstance(
													YYDoctorApplication
															.getInstance())
											.toast(R.string.register_ok);
									// The save comes before the LoginEvent post, so subscribers
									// handling that event run after it.
									Session.save(response.getData(), true);
									EventBus.getDefault()
											.post(new LoginEvent());
									finish();
									// Posted after finish(), which only schedules the close;
									// LoginActivity handles this event by finishing itself, so the
									// user doesn't return to the sign-in screen.
									EventBus.getDefault().post(
											new RegisterEvent());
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_code:
			// Only the phone number is needed to ask for a code; while the countdown runs the link
			// is disabled, so no second request starts.
			if (TextUtils.isEmpty(mEtMobile.getText())) {
				ToastHelper.getInstance(YYDoctorApplication.getInstance())
						.toast(R.string.phonenum_empty);
				break;
			}
			sendSmsRequest(mEtMobile.getText().toString());

			break;
		case R.id.btn_register:
			// Each field must be non-empty; the first empty one stops the click with its own
			// message.
			if (TextUtils.isEmpty(mEtMobile.getText())) {
				ToastHelper.getInstance(YYDoctorApplication.getInstance())
						.toast(R.string.phonenum_empty);
				break;
			}
			if (TextUtils.isEmpty(mEtSms.getText())) {
				ToastHelper.getInstance(YYDoctorApplication.getInstance())
						.toast(R.string.sms_empty);
				break;
			}
			if (TextUtils.isEmpty(mEtPwd.getText())) {
				ToastHelper.getInstance(YYDoctorApplication.getInstance())
						.toast(R.string.pwd_empty);
				break;
			}
			// The invite code is always null from this screen.
			registerRequest(mEtMobile.getText().toString(), mEtSms.getText()
					.toString(), mEtPwd.getText().toString(), null);
			break;
		default:
			break;
		}

	}

	/**
	 * An inner class so it can reach this activity's views; the constructor shows the countdown
	 * label as soon as a timer is made.
	 */
	public class VerifyCodeTimer extends CountDownTimer {
		public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			mTvTimeLeft.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFinish() {
			mTvSendSms.setText(R.string.register_resend);
			mTvSendSms.setEnabled(true);
			mTvTimeLeft.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left by integer division, e.g. 59400 ms becomes 59, fed into the
			// format string from register_time_left.
			mTvTimeLeft.setText(String.format(getResources().getString(
					R.string.register_time_left), millisUntilFinished / 1000));
		}
	}

}
