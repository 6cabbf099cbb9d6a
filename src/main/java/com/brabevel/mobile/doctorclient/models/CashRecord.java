package com.brabevel.mobile.doctorclient.models;

import java.io.Serializable;

public class CashRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     *   "recordId": "12345",
     "userId": "UID0001",
     "cardUser": "张三",
     "cardNo": "1233333333333333333",
     "bankAdd": "北京支行",
     "bankName": "中国工商银行",
     "money": "2000",
     "status": 1, //1 上账成功、 2提现中 、 3提现成功、4充值中
     "operateDate": 12346700000,
     "operateType", 1
     */
    public String recordId;//记录ID
    public String userId;//字符串
    public String cardUser;//扣款人姓名
    public String cardNo;//银行卡号
    public String bankAdd;//银行地址
    public String bankName;//银行名称
    public String phone;//电话
    public int money;//扣款金额（单位：分）
    public OpStatus status;//操作状态
    public long operateDate;//操作日期
    public OpType operateType;//操作类型（1 转入， 2提现， 3充值）

    /**
     * Absent or unmapped status codes deserialize as null; the getter stores UNKNOWN instead, so
     * it never returns null.
     */
    public OpStatus getStatus() {
        if (status == null) {
            status = OpStatus.UNKNOWN;
        }
        return status;
    }

    /**
     * Same null-to-UNKNOWN rule for operateType.
     */
    public OpType getOperateType() {
        if (operateType == null) {
            operateType = OpType.UNKNOWN;
        }
        return operateType;
    }
}
