/*
 * Account balances from the server in fen; available and total arrive as integers, while deposit
 * and its flag are strings.
 */
package com.brabevel.mobile.doctorclient.models;

import java.io.Serializable;

public class AccountDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    public String accountId;
    public int available;//可用账户余额（单位：分）
    public String deposit;//鉴定保证金额（单位：分）
    public String depositFlag;//保证金状态（1 已缴纳，  2未缴纳）
    public int total;//账户总额（单位：分）

}
