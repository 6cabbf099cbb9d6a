/*
 * Sets up push delivery for one user. It stores the package name, turns on debug logging, and
 * registers the user id as alias with the device id as the only tag. Only then does it initialise
 * the push service.
 */
package com.brabevel.mobile.doctorclient.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.HashSet;

public class JPushController {
	private static String TAG = JPushController.class.getSimpleName();
	public static String PACKAGE_NAME;

	public static void initPush(Context context, String uid, String deviceId, String packageName){
		PACKAGE_NAME = packageName;
		// 开启debug
		JPushInterface.setDebugMode(true);
		// 设置标签
		HashSet<String> tags = null;
		// With no device id, null is passed instead of an empty tag set.
		if(deviceId != null) {
			tags = new HashSet<String>();
			tags.add(deviceId);
		}
		JPushInterface.setAliasAndTags(context, uid, tags);
		// 初始化jpush
		JPushInterface.init(context);
	}
}
