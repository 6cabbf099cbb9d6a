/*
 * Generic envelope; the data type must be given to Gson as a TypeToken, as UpgradeManager does
 * with Result<UpgradeInfoBean>.
 */
package com.brabevel.mobile.doctorclient.models;

/**
 * 服务器统一返回：status 为 0 表示成功，否则 msg 说明原因；data 为具体数据。
 */
public class Result<T> {
	private int status;
	private String msg;
	private T data;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}
}
