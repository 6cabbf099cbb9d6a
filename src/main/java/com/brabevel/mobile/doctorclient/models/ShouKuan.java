/*
 * Read-only model filled by Gson: amounts stay as the text the server sent, count is a separate
 * integer rather than the size of list, and list or any string stays null when absent from the
 * JSON.
 */
package com.brabevel.mobile.doctorclient.models;

import java.io.Serializable;
import java.util.List;

/**
 * 收款记录页：total/bonus 为整数金额（元）的文字，count 为收款总笔数，ruleLink 为规则页地址。
 */
public class ShouKuan implements Serializable {
	private static final long serialVersionUID = 1L;
	private String total;
	private String bonus;
	private int count;
	private String ruleLink;
	private List<ShoukuanRecord> list;

	public String getTotal() {
		return total;
	}

	public String getBonus() {
		return bonus;
	}

	public int getCount() {
		return count;
	}

	public String getRuleLink() {
		return ruleLink;
	}

	public List<ShoukuanRecord> getList() {
		return list;
	}
}
