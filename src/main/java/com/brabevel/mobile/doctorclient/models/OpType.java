/*
 * Cash operation kind read from codes 1 to 3, plus a codeless UNKNOWN.
 */
package com.brabevel.mobile.doctorclient.models;

import com.google.gson.annotations.SerializedName;

public enum OpType {

    @SerializedName("1") ZHUANRU, //转入
    @SerializedName("2") TIXIAN,//提现
    @SerializedName("3") CHONGZHI,//充值
    UNKNOWN;
}
