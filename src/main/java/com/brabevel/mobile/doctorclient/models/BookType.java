/*
 * Booking type read from codes "1" and "2"; UNKNOWN has no code and stands in when the field is
 * absent.
 */
package com.brabevel.mobile.doctorclient.models;

import com.google.gson.annotations.SerializedName;

public enum BookType {

    @SerializedName("1") EXPERT, //专家预约
    @SerializedName("2") SPECIAL,//特需预约

    UNKNOWN;
}
