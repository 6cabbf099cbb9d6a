/*
 * Encrypts a string with a key given as text; a 16-character ASCII key yields 16 bytes and so
 * AES-128. Key lengths other than 16, 24 or 32 bytes fail in init and surface, like every other
 * error, as IllegalStateException.
 */
package com.brabevel.mobile.doctorclient.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数加密：AES/ECB/PKCS5Padding，密钥为 key 的 UTF-8 字节，结果为不换行的 Base64。
 */
public class AESUtils {

	public static String aesEncryptParams(String plain, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
