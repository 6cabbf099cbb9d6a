/*
 * Order record read from server JSON. It carries identifiers, booking slot, patient and doctor
 * details, prices and status. Most values stay as the strings sent. The three enum fields are
 * matched by code, and a missing or unmatched code leaves the field null.
 */
package com.brabevel.mobile.doctorclient.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Order implements Serializable {

    public static final long serialVersionUID = 1L;


    //订单id
    public String orderId;
    //agent ID
    public String agentId;
    //订单编号
    public String orderNo;
    //医生id
    public String doctorId;
    //预约类型
    public BookType bookType;
    //支付金额 (预付额鉴定费实际入账金额)
    public String voucherMoney;
    //专家级别
    public String fullGrade;
    //专家出诊医院科室
    public String hospitalFacultyFullName;
    //建议价格price
    public String price;
    //价格区间
    public String priceRange;

    // 指导价 (高 - 低)
    public int[] guidePrice;
    // 指导价下限
    public int lowerLimit;
    // 指导价上限
    public int upperLimit;

    //建议或指导价格
    public String fee;
    //患者电话
    public String patientPhone;
    //患者姓名
    public String patientName;
    //主题图片
    public String img;

    //status 状态
    @SerializedName("status")
    public OrderStatus status;
    //statusName 状态名称
    public String statusName;

    //预约时间
    public String bookingDate;
    //上下午
    public DayType dtype;
    //周几
    public String week;

    //订单创建时间
    public String createDate;
    //过期时间
    public long expirationTime;
    //撤销次数
    public int cancelCount;

    public String ctime;

    public String remark;
    public long remindTime;
    public String payDate;
    public String rtime;
    public String bookEndTime;
    public String robTime;
    public String doctorName;
    public String avatar;

    /**
     * Each enum getter replaces a null field with UNKNOWN and writes it back, so callers can
     * switch on the result without a null check. For example, an order sent without bookType
     * returns BookType.UNKNOWN here.
     */
    public BookType getBookType() {
        if(bookType == null){
            bookType = BookType.UNKNOWN;
        }
        return bookType;
    }

    public DayType getDtype() {
        if(dtype == null){
            dtype = DayType.UNKNOWN;
        }
        return dtype;
    }

    public OrderStatus getStatus() {
        if (status == null) {
            status = OrderStatus.UNKNOWN;
        }
        return status;
    }

}
