/*
 * Lets the user pick a reason for cancelling one order and sends it to the server along with the
 * session token. The caller's intent must carry a list of reasons under "data" and the order id
 * under "id"; without either, the screen closes at once. The tapped row is held in mRemark, and
 * picking the final "other" row reveals a text field whose content replaces that row as the
 * reason. A successful reply posts OrderCancelled on the default EventBus and closes the screen;
 * failures show the server's message or a network error.
 */
package com.brabevel.mobile.doctorclient.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.YYDoctorApplication;
import com.brabevel.mobile.doctorclient.events.OrderCancelled;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.net.GsonIgnoreCacheHeadersRequest;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.utils.ToastHelper;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class OrderCancelActivity extends BaseNoFragmentActivity {

	private List<String> mContent;
	private ListView mList;
	// Last list entry ("other"), which lets the user type a free-text reason
	public static final String QITA = "其它";
	private EditText mEtOthers;
	protected String mOrderId = null;
	protected String mRemark = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContent = getIntent().getStringArrayListExtra("data");
		mOrderId = getIntent().getStringExtra("id");

		if (mContent == null || TextUtils.isEmpty(mOrderId)) {
			finish();
			return;
		}

		// A copy, as a recreated screen gets the same intent's list again
		mContent = new ArrayList<String>(mContent);
		mContent.add(QITA);
		setContentView(R.layout.activity_order_cancel);
		configToolBar(R.drawable.ic_back);
		mList = (ListView) findViewById(R.id.list);
		mList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.row_checkedtextview, mContent));

		// mEtOthers is assigned below, but this handler only runs on a tap after onCreate returns,
		// so the field is set by then.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The appended "other" row is always last, e.g. with three reasons from the intent
				// it sits at position 3 of a list of size 4.
				if (position == mContent.size() - 1) {
					mEtOthers.setVisibility(View.VISIBLE);
				} else {
					mEtOthers.setVisibility(View.GONE);
				}

				mRemark = mContent.get(position);

			}
		});

		mEtOthers = (EditText) findViewById(R.id.et_others);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mRemark stays null until a row is tapped, so this catches sending with nothing
				// chosen.
				if (TextUtils.isEmpty(mRemark)) {
					ToastHelper.getInstance(getApplicationContext()).toast(
							R.string.order_cancel_reason);
				} else {
					// Typed text replaces the reason only when "other" is chosen; if the field is
					// empty, the row's own label is sent as the reason.
					if (!TextUtils.isEmpty(mEtOthers.getText())
							&& QITA.equals(mRemark)) {
						mRemark = mEtOthers.getText().toString();
					}
					cancelOrderWithExcuse(mOrderId, mRemark);
				}
			}
		});

	}

	private void cancelOrderWithExcuse(String id, String remark) {
		URI uri = URIUtil
				.getSubmitExcuse(Session.getToken(), id, remark);

		String url = null;
		try {
			url = uri.toURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(url)) {
			GsonIgnoreCacheHeadersRequest<Result> request = new GsonIgnoreCacheHeadersRequest<Result>(
					url, new TypeToken<Result>() {
					}.getType(), null, new Response.Listener<Result>() {

						@Override
						public void onResponse(Result response) {
							// Only status 0 counts as success; the data part of the reply isn't
							// read.
							if (response != null && response.getStatus() == 0) {
								ToastHelper
										.getInstance(getApplicationContext())
										.toast(R.string.order_cancel_ok);
								EventBus.getDefault()
										.post(new OrderCancelled());
								finish();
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
							ToastHelper.getInstance(YYDoctorApplication.getInstance())
									.toast(R.string.net_err);
						}
					});

			request.setTag(this);
			request.setShouldCache(false);
			VolleyUtil.getQueue(this).add(request);
		}
	}
}
