/*
 * Each call fetches the preferences through SharedPreferencesUtil.getPrefs with the application
 * instance, so the Application must exist before use. Writes use apply, which updates memory at
 * once and saves to disk later.
 */
package com.brabevel.mobile.doctorclient.utils;

import com.brabevel.mobile.doctorclient.YYDoctorApplication;

/**
 * 不需要 Context 的偏好读写，与 SharedPreferencesUtil 用同一个文件。
 */
public class PrefUtils {

	public static long getLongData(String key, long defValue) {
		return SharedPreferencesUtil.getPrefs(YYDoctorApplication.getInstance()).getLong(key, defValue);
	}

	public static void saveLongData(String key, long value) {
		SharedPreferencesUtil.getPrefs(YYDoctorApplication.getInstance()).edit().putLong(key, value).apply();
	}

	public static String getStringData(String key, String defValue) {
		return SharedPreferencesUtil.getPrefs(YYDoctorApplication.getInstance()).getString(key, defValue);
	}

	public static void saveStringData(String key, String value) {
		SharedPreferencesUtil.getPrefs(YYDoctorApplication.getInstance()).edit().putString(key, value).apply();
	}
}
