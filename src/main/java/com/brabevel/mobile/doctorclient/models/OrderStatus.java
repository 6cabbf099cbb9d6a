/*
 * Order states keyed by numeric JSON codes: 0 to 15 for the booking, payment and refund flow, 100
 * upward for bidding states, and UNKNOWN as the fallback.
 */
package com.brabevel.mobile.doctorclient.models;

import com.google.gson.annotations.SerializedName;

public enum OrderStatus {

    @SerializedName("0") YUYUEZHONG, //预约中
    @SerializedName("1") DAIZHIFU,//待支付
    @SerializedName("2") DAICHUDAN,//待出单
    @SerializedName("3") YICHUDAN,//已出单
    @SerializedName("4") WANCHENG,//完成
    @SerializedName("5") QUXIAOYUYUEZHONG,//取消预约中
    @SerializedName("6") WURENJIEDAN,//无人接单
    @SerializedName("7") ZHIFUCHAOSHI,//支付超时
    @SerializedName("8") QUXIAODAIZHIFU,//取消待支付
    @SerializedName("9") QUXIAODAICHUDAN,//取消待出单
    @SerializedName("10") QIANGDANSHENQINGZHONG, // 抢单申请中（待出单状态）
    @SerializedName("11") QIANGDANSHENQINGSHIBAI,// 抢单申请失败（待出单状态）
    @SerializedName("12") TUIKUANSHENQINGZHONG,// 退款申请中
    @SerializedName("13") TUIKUANYISHOULI,// 退款已受理
    @SerializedName("14") TUIKUANCHENGGONG,// 退款成功
    @SerializedName("15") TOUSUZHONG,//投诉中

    /**
     * Codes jump from 15 to 100 and skip 103, so a status of "103" matches no constant, and
     * Order.getStatus then reports UNKNOWN.
     */
    @SerializedName("100") CHUJIAQIANGDAN, // 出价抢单
    @SerializedName("101") YICHUJIA, // 已出价
    @SerializedName("102") QIANGDANCHENGGONG, // 抢单成功
    @SerializedName("104") QIANGDANSHIBAI, // 抢单失败
    UNKNOWN;
}
