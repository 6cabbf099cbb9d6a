/*
 * Gson target for responses whose data is a single token string, read through getToken.
 */
package com.brabevel.mobile.doctorclient.models;

import java.io.Serializable;

/**
 * 登录/注册得到的会话 token；七牛上传凭证也放在 token 里。
 */
public class Token implements Serializable {
	private static final long serialVersionUID = 1L;
	private String token;

	public String getToken() {
		return token;
	}
}
