/*
 * Time-of-day slot read from codes 1 to 3; UNKNOWN covers absent values.
 */
package com.brabevel.mobile.doctorclient.models;

import com.google.gson.annotations.SerializedName;

public enum DayType {

    @SerializedName("1") 上午,
    @SerializedName("2") 下午,
    @SerializedName("3") 晚上,
    UNKNOWN;
}
