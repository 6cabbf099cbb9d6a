/*
 * One entry of ShouKuan.list; all values stay as server text without parsing, and Serializable
 * lets a row travel in an Intent or Bundle.
 */
package com.brabevel.mobile.doctorclient.models;

import java.io.Serializable;

public class ShoukuanRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 收款时间 */
	private String dateTime;
	/** 收款金额（元） */
	private String money;
	/** 收款单号 */
	private String receivableNo;

	public String getDateTime() {
		return dateTime;
	}

	public String getMoney() {
		return money;
	}

	public String getReceivableNo() {
		return receivableNo;
	}
}
