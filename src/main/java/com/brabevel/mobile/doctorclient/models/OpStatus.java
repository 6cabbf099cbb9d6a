/*
 * Cash operation status read from codes 1 to 6; CashRecord.getStatus swaps a null field for
 * UNKNOWN, the one constant with no code.
 */
package com.brabevel.mobile.doctorclient.models;

import com.google.gson.annotations.SerializedName;

public enum OpStatus {

    @SerializedName("1") RUZHANGCHENGGONG, //入账成功
    @SerializedName("2") TIXIANZHONG, //提现中
    @SerializedName("3") TIXIANCHENGGONG,//提现成功
    @SerializedName("4") CHONGZHIZHONG,//充值中
    @SerializedName("5") CHONGZHICHENGGONG,//充值成功
    @SerializedName("6") CHONGZHISHIBAI,//充值失败
    UNKNOWN;
}
