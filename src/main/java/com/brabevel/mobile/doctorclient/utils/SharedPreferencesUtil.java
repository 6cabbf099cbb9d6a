/*
 * Keeps app settings in one private SharedPreferences file. The runtime type of the value being
 * written, or of the default when reading, chooses the typed put or get call.
 */
package com.brabevel.mobile.doctorclient.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 所有设置存在同一个文件里；默认值的类型决定按哪种类型读写。
 */
public class SharedPreferencesUtil {

	public static final String FILE_NAME = "share_data";

	static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Integer, Boolean, Float and Long keep their type. Anything else is stored as its toString(),
	 * so a Double 3.5 is saved as the String "3.5", and getParam returns it as a String even when
	 * given a Double default.
	 */
	public static void setParam(Context context, String key, Object object) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			editor.putString(key, object == null ? null : object.toString());
		}
		editor.apply();
	}

	public static Object getParam(Context context, String key, Object defaultObject) {
		SharedPreferences sp = getPrefs(context);
		if (defaultObject instanceof Integer) {
			// If a key is read with a default of a different type than it was written with,
			// SharedPreferences throws ClassCastException.
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
	}
}
