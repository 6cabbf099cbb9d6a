/*
 * Creates the shared request queue lazily on the first call. Because the method is synchronized,
 * two threads cannot build two queues.
 */
package com.brabevel.mobile.doctorclient.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全应用共用一个请求队列（用 Application Context 创建）。
 */
public class VolleyUtil {

	private static RequestQueue sQueue;

	public static synchronized RequestQueue getQueue(Context context) {
		if (sQueue == null) {
			sQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sQueue;
	}
}
