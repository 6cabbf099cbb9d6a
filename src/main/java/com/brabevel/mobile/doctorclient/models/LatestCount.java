/*
 * Polling result holding a new-order count and an interval. Gson fills the private fields by
 * reflection, both default to 0 when absent, and the getters and setters pass values through
 * unchanged.
 */
package com.brabevel.mobile.doctorclient.models;

import java.io.Serializable;

public class LatestCount implements Serializable {
	private static final long serialVersionUID = 1L;
	private int newOrderNum;
	private int timeInterval;
	public int getNewOrderNum() {
		return newOrderNum;
	}
	public void setNewOrderNum(int newOrderNum) {
		this.newOrderNum = newOrderNum;
	}
	public int getTimeInterval() {
		return timeInterval;
	}
	public void setTimeInterval(int timeInterval) {
		this.timeInterval = timeInterval;
	}
}
