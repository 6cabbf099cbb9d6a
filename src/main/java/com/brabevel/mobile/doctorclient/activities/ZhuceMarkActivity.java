package com.brabevel.mobile.doctorclient.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.YYDoctorApplication;
import com.brabevel.mobile.doctorclient.events.LoginEvent;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.net.GsonIgnoreCacheHeadersRequest;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.utils.ToastHelper;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;

import de.greenrobot.event.EventBus;

/**
 * 邀请码说明页：显示extra "url"的网页，extra "isInvited"为"noInvited"表示还没有邀请码，网页下方可以填写并提交
 */
public class ZhuceMarkActivity extends DetailWebActivity {
	protected String mIsInvited;
	private EditText mEtCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsInvited = getIntent().getStringExtra("isInvited");
		if ("noInvited".equals(mIsInvited)) {
			// 输入框放在网页下面
			getLayoutInflater().inflate(R.layout.layout_invite_code_bar,
					(ViewGroup) findViewById(R.id.layout_content).getParent(), true);
			mEtCode = (EditText) findViewById(R.id.et_invite_code);
			findViewById(R.id.btn_submit_code).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String code = mEtCode.getText().toString().trim();
					if (TextUtils.isEmpty(code)) {
						ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast("请输入邀请码");
					} else {
						editMarkRequest(code);
					}
				}
			});
		}
	}

	private void editMarkRequest(String code) {
		String url = null;
		try {
			url = URIUtil.getEditMark(Session.getToken(), code).toURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		GsonIgnoreCacheHeadersRequest<Result> request = new GsonIgnoreCacheHeadersRequest<Result>(url, Result.class, null,
				new Response.Listener<Result>() {

					@Override
					public void onResponse(Result response) {
						if (response != null && response.getStatus() == 0) {
							// 本地用户记为已邀请并保存，LoginEvent让个人页隐藏填写邀请码入口
							Session.getmUsrInfo().setIsInvited(1);
							Session.save(Session.getmUsrInfo(), true);
							EventBus.getDefault().post(new LoginEvent());
							ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast("邀请码填写成功");
							finish();
						} else if (response != null && !TextUtils.isEmpty(response.getMsg())) {
							ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(response.getMsg());
						} else {
							ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.net_err);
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
