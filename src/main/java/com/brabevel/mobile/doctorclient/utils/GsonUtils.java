/*
 * One shared Gson instance, usable from any thread; an empty JSON string makes fromJson return
 * null rather than throw.
 */
package com.brabevel.mobile.doctorclient.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {

	private static final Gson sGson = new Gson();

	public static String toJson(Object obj) {
		return sGson.toJson(obj);
	}

	public static <T> T fromJson(String json, Type type) {
		return sGson.fromJson(json, type);
	}
}
