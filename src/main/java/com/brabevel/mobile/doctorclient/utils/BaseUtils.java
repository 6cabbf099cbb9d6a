/*
 * Stateless helpers around Android intents, package info and time formatting; the only state, the
 * device id, lives in preferences through PrefUtils.
 */
package com.brabevel.mobile.doctorclient.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.brabevel.mobile.doctorclient.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class BaseUtils {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string, never null, when the package lookup fails.
			return "";
		}
	}

	/**
	 * 本机标识（请求头的 mid）：第一次调用时生成并保存，之后不变。
	 */
	public static synchronized String getTokenID() {
		// synchronized keeps two first calls from storing different ids. A UUID's 36 characters
		// lose their four hyphens, leaving 32 hex digits. apply makes the value visible to later
		// reads at once.
		String id = PrefUtils.getStringData("token_id", null);
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			PrefUtils.saveStringData("token_id", id);
		}
		return id;
	}

	/** 直接拨打电话（targetSdk 22，需要 CALL_PHONE 权限） */
	public static void callSomebody(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 去应用市场评分；没有应用市场时提示 */
	public static void rateAppInMarket(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastHelper.getInstance(context).toast(R.string.market_not_found);
		}
	}

	/** 毫秒时间 -> "yyyy-MM-dd HH:mm" */
	public static String formatTime(long millis) {
		// A new SimpleDateFormat is made on each call because instances are not thread-safe; the
		// output uses the device time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}

	/** 预约日期：毫秒数转成 "yyyy-MM-dd"，已是日期文字的原样返回 */
	public static String formatTime(String time) {
		// Only an all-digit string is read as epoch milliseconds; null, empty or text with
		// separators comes back unchanged, and digits beyond the long range throw
		// NumberFormatException.
		if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(time)));
		}
		return time;
	}
}
