/*
 * Upgrade-check response holding a prompt code, a message, a download address and the latest
 * version, all strings. The fields are private, with plain getters and setters that neither
 * validate nor convert, so null or empty values pass through unchanged.
 */
package com.brabevel.mobile.doctorclient.models;

import java.io.Serializable;

/**
 * 版本更新的javaBean
 * 
 */
public class UpgradeInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 提示编码（升级提示的时候传递）
	 */
	private String upgradeCode;

	/**
	 * 提示信息（升级提示的时候传递）
	 */
	private String msg;
	/**
	 * 新版本地址
	 */
	private String upgradeUrl;
	/**
	 * 最新版本代码
	 */
	private String latestVersion;

	public String getUpgradeCode() {
		return upgradeCode;
	}

	public void setUpgradeCode(String upgradeCode) {
		this.upgradeCode = upgradeCode;
	}

	public String getMsg() {
		return msg;
	}

	public String getUpgradeUrl() {
		return upgradeUrl;
	}

	public void setUpgradeUrl(String upgradeUrl) {
		this.upgradeUrl = upgradeUrl;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}

}
