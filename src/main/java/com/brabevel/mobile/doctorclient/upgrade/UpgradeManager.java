/*
 * Runs a version check through Volley. The URL comes from URIUtil.getVersion and the response is
 * parsed as Result<UpgradeInfoBean>. The listener then chooses between the upgrade dialog and the
 * caller's callback. The callback runs only when data arrives and no dialog is shown; errors and
 * empty data only produce a toast.
 */
package com.brabevel.mobile.doctorclient.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.YYDoctorApplication;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.models.UpgradeInfoBean;
import com.brabevel.mobile.doctorclient.net.GsonIgnoreCacheHeadersRequest;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.utils.ToastHelper;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;

/**
 * 检查新版本：服务器按请求头里的版本号给出 upgradeCode。有新版本时弹窗，按“立即更新”用浏览器打开下载地址；
 * 否则把结果交给回调。
 */
public class UpgradeManager {

	public interface UpgradeCallBackInf {
		void dealByUpgradeInfo(UpgradeInfoBean upgradeinfo);
	}

	public static void checkVersionUpgrade(final Activity act, final UpgradeCallBackInf callBack) {
		String url = null;
		// A null URI from getVersion becomes a NullPointerException here and is caught along with
		// URL errors. url then stays null, so the method returns without any message.
		try {
			url = URIUtil.getVersion().toURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		GsonIgnoreCacheHeadersRequest<Result<UpgradeInfoBean>> request = new GsonIgnoreCacheHeadersRequest<Result<UpgradeInfoBean>>(
				url, new TypeToken<Result<UpgradeInfoBean>>() {
				}.getType(), null, new Response.Listener<Result<UpgradeInfoBean>>() {

					@Override
					public void onResponse(Result<UpgradeInfoBean> response) {
						// A null response comes from an empty body; the server's msg is shown when
						// present, otherwise the generic network error text.
						if (response == null || response.getData() == null) {
							ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(
									response != null && !TextUtils.isEmpty(response.getMsg()) ? response.getMsg()
											: act.getString(R.string.net_err));
							return;
						}
						UpgradeInfoBean info = response.getData();
						// Examples: code 2 with a download URL opens the forced dialog; code 1
						// with an empty URL, or code 0, goes to the callback instead.
						if ((UpgradeConstants.UPGRADE_YES.equals(info.getUpgradeCode())
								|| UpgradeConstants.UPGRADE_FORCE.equals(info.getUpgradeCode()))
								&& !TextUtils.isEmpty(info.getUpgradeUrl())) {
							showUpgradeDialog(act, info);
						} else if (callBack != null) {
							callBack.dealByUpgradeInfo(info);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.net_err);
					}
				});
		// Tagging with the Activity lets the queue's cancelAll(act) drop this request.
		request.setTag(act);
		// With caching off, the request skips Volley's cache and its entry is never stored, so
		// every check goes to the network.
		request.setShouldCache(false);
		VolleyUtil.getQueue(act).add(request);
	}

	private static void showUpgradeDialog(final Activity act, final UpgradeInfoBean info) {
		// A forced upgrade makes the dialog impossible to cancel with back or an outside touch,
		// and it leaves out the later button.
		boolean force = UpgradeConstants.UPGRADE_FORCE.equals(info.getUpgradeCode());
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(R.string.upgrade_title);
		builder.setMessage(info.getMsg());
		builder.setCancelable(!force);
		builder.setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUpgradeUrl())));
			}
		});
		if (!force) {
			builder.setNegativeButton(R.string.upgrade_later, null);
		}
		builder.create().show();
	}
}
