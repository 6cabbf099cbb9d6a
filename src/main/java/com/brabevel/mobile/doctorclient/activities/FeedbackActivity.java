/*
 * Collects feedback text and a contact, then sends both with the session token through Volley. The
 * contact field starts with the session's phone when one exists, and sending requires content of
 * at least five characters. A status of 0 shows a success toast and closes the screen; any other
 * status shows the server's message or a network error toast.
 */
package com.brabevel.mobile.doctorclient.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.YYDoctorApplication;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.net.GsonIgnoreCacheHeadersRequest;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.utils.ToastHelper;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;

import java.lang.reflect.Type;
import java.net.URI;

public class FeedbackActivity extends BaseNoFragmentActivity {

	private EditText mEtContact;
	private EditText mEtContent;

	/**
	 * Gson type for the untyped Result that the reply is parsed into.
	 */
	private Type mType = new TypeToken<Result>() {
	}.getType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		configToolBar(R.drawable.ic_back);

		initViews();
	}

	private void initViews() {
		mEtContact = (EditText) findViewById(R.id.et_contact);
		if (Session.getSession() != null && Session.getSession().getPhone() != null) {
			mEtContact.setText(Session.getSession().getPhone());
		}
		mEtContent = (EditText) findViewById(R.id.et_content);

		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: empty content gets its own message before the length check.
				// Then "abcd" (4 characters) is rejected while "abcde" passes.
				if (TextUtils.isEmpty(mEtContent.getText())) {
					ToastHelper.getInstance(getApplicationContext()).toast(R.string.feedback_content_null);
				} else if (mEtContent.getText().toString().length() < 5) {
					ToastHelper.getInstance(getApplicationContext()).toast(R.string.feedback_content_too_short);
				} else {
					feedbackRequest(mEtContent.getText().toString(), mEtContact.getText().toString());
				}
			}
		});

	}

	protected void feedbackRequest(String content, String contact) {
		URI uri = URIUtil.getFeedback(Session.getToken(), content, contact);
		String url = null;
		// If building the URL throws, url stays null, the isEmpty check below fails and no request
		// is sent.
		try {
			url = uri.toURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(url)) {
			GsonIgnoreCacheHeadersRequest<Result> request = new GsonIgnoreCacheHeadersRequest<Result>(url, mType, null, new Response.Listener<Result>() {

				@Override
				public void onResponse(Result response) {
					if (response != null) {
						if (response.getStatus() == 0) {
							// Toasts use the application instance, which stays valid after
							// finish() closes this activity.
							ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.feedback_ok);
							FeedbackActivity.this.finish();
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
			// Tagged with this activity so the queue can cancel it by that tag; caching is off so
			// each send reaches the server.
			request.setTag(this);
			request.setShouldCache(false);
			VolleyUtil.getQueue(this).add(request);
		}
	}

}
