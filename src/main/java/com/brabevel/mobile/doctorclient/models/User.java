/*
 * User data filled by Gson; every field is read-only except isInvited, whose setter lets local
 * code change that flag without fetching the user again.
 */
package com.brabevel.mobile.doctorclient.models;

import java.io.Serializable;

/**
 * 登录用户（/user/info 的返回），token 为会话凭证，随用户信息一起保存。
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String token;
	private String uid;
	private String phone;
	private String avatar;
	/** 1 已填写邀请码，0 未填写 */
	private int isInvited;

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	public String getPhone() {
		return phone;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getIsInvited() {
		return isInvited;
	}

	public void setIsInvited(int isInvited) {
		this.isInvited = isInvited;
	}
}
