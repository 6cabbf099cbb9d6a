/*
 * Shows short toasts from a string resource or from text through one shared instance. Each
 * getInstance call stores the application context of the context it is given, so no activity is
 * held.
 */
package com.brabevel.mobile.doctorclient.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

	private static ToastHelper sInstance;
	private Context mContext;

	private ToastHelper() {
	}

	public static synchronized ToastHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ToastHelper();
		}
		sInstance.mContext = context.getApplicationContext();
		return sInstance;
	}

	public void toast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	public void toast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
}
