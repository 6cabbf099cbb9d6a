/*
 * Resets a password by phone in two steps: the user requests an SMS code for the entered number,
 * then submits the number, the code and a new password. Both steps build a URL through URIUtil,
 * send a Volley request parsed by Gson, and treat status 0 as success. A successful code request
 * starts VerifyCodeTimer, which keeps the send view disabled and shows the seconds left until it
 * finishes. A successful reset shows a toast and closes the screen. mTimer is shared between the
 * SMS callback, which replaces it, and onDestroy, which cancels it.
 */
package com.brabevel.mobile.doctorclient.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.YYDoctorApplication;
import com.brabevel.mobile.doctorclient.models.MsgType;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.models.Token;
import com.brabevel.mobile.doctorclient.net.GsonIgnoreCacheHeadersRequest;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.utils.ToastHelper;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;

import java.lang.reflect.Type;
import java.net.URI;

public class FindPwdActivity extends BaseNoFragmentActivity implements View.OnClickListener {

	private EditText mEtMobile, mEtSms, mEtPwd;
	private TextView mTvTimeLeft, mTvSendSms;
	private Button mBtnSend;

	/**
	 * Null until the first successful code request.
	 */
	private VerifyCodeTimer mTimer;

	private Type mSmsType = new TypeToken<Result>() {
	}.getType();

	/**
	 * Parses the reset reply as a Result carrying a Token.
	 */
	private Type mRegisterType = new TypeToken<Result<Token>>() {
	}.getType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);

		configToolBar(R.drawable.ic_back);

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The countdown keeps running after the activity is gone; cancelling it stops its
		// callbacks from writing to this screen's views.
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
		mBtnSend = (Button) findViewById(R.id.btn_find_pwd);
		mBtnSend.setOnClickListener(this);

	}

	private void sendSmsRequest(String mobile) {
		URI uri = URIUtil.getSendSms(mobile, MsgType.FINDPASSWD.toString());
		String url = null;
		try {
			// A toURL failure leaves url null, so the request below is skipped and the user sees
			// no toast.
			url = uri.toURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(url)) {
			GsonIgnoreCacheHeadersRequest<Result> request = new GsonIgnoreCacheHeadersRequest<Result>(url, mSmsType, null, new Response.Listener<Result>() {

				@Override
				public void onResponse(Result response) {
					if (response != null && response.getStatus() == 0) {
						ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.register_sent);
						// 60 s countdown ticking every 1000 ms. Only one runs at a time: the send
						// view stays disabled until onFinish, and a timer started by an earlier
						// tap is cancelled first.
						if (mTimer != null) {
							mTimer.cancel();
						}
						mTimer = new VerifyCodeTimer(60 * 1000, 1000);
						mTimer.start();
						mTvSendSms.setText(R.string.register_sent);
						mTvSendSms.setEnabled(false);
					} else {
						if (response != null && !TextUtils.isEmpty(response.getMsg())) {
							ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(response.getMsg());
						} else {
							ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.net_err);
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.net_err);
				}
			});
			// Tagged with the activity so it can be cancelled by tag; caching is off so every tap
			// sends a fresh request.
			request.setTag(this);
			request.setShouldCache(false);
			VolleyUtil.getQueue(this).add(request);
		}
	}

	private void findPwdRequest(String mobile, String authCode, String pwd) {
		URI uri = URIUtil.getFindPwd(mobile, authCode, pwd);
		String url = null;
		try {
			url = uri.toURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(url)) {
			GsonIgnoreCacheHeadersRequest<Result<Token>> request = new GsonIgnoreCacheHeadersRequest<Result<Token>>(url, mRegisterType, null, new Response.Listener<Result<Token>>() {

				@Override
				public void onResponse(Result<Token> response) {
					if (response != null) {
						// Only status 0 closes the screen; a failure leaves the inputs in place so
						// the user can retry.
						if (response.getStatus() == 0) {
							ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.find_pwd_ok);
							FindPwdActivity.this.finish();
						} else if (response != null && !TextUtils.isEmpty(response.getMsg())) {
							ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(response.getMsg());
						} else {
							ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.net_err);
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.net_err);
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
		// Asking for a code needs only the mobile number.
		case R.id.tv_get_code:
			if (TextUtils.isEmpty(mEtMobile.getText())) {
				ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.phonenum_empty);
			} else {
				sendSmsRequest(mEtMobile.getText().toString());
			}
			break;
		case R.id.btn_find_pwd:
			// Fields are checked in the order mobile, code, password, and only the first empty one
			// is reported. With mobile and code both empty, only phonenum_empty appears.
			if (TextUtils.isEmpty(mEtMobile.getText())) {
				ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.phonenum_empty);
			} else if (TextUtils.isEmpty(mEtSms.getText())) {
				ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.sms_empty);
			} else if (TextUtils.isEmpty(mEtPwd.getText())) {
				ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.pwd_empty);
			} else {
				findPwdRequest(mEtMobile.getText().toString(), mEtSms.getText().toString(), mEtPwd.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * An inner class, not static, so it can reach the activity's views. Constructing it already
	 * makes the time-left view visible, before start() is called.
	 */
	public class VerifyCodeTimer extends CountDownTimer {

		public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			mTvTimeLeft.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFinish() {
			// Restores the send view with the resend text and hides the countdown.
			mTvSendSms.setText(R.string.register_resend);
			mTvSendSms.setEnabled(true);
			mTvTimeLeft.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds come from integer division, so 59400 ms left shows as 59.
			mTvTimeLeft.setText(String.format(getResources().getString(R.string.register_time_left), millisUntilFinished / 1000));
		}
	}
}
