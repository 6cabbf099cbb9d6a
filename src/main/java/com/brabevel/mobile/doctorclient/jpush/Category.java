/*
 * Push message categories that Gson reads from the JSON strings; toString returns that same
 * string, e.g. CATEORDER gives cateOrder.
 */
package com.brabevel.mobile.doctorclient.jpush;

import com.google.gson.annotations.SerializedName;

public enum Category {
	@SerializedName("cateOrder")
	CATEORDER("cateOrder"),
	@SerializedName("cateInfo")
	CATEINFO("cateInfo");
	private String nType;

	Category(String type) {
		nType = type;
	}

	public String toString() {
		return nType;
	}
}
