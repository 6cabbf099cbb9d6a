/*
 * Outer push envelope pairing a type string with the inner message.
 */
package com.brabevel.mobile.doctorclient.jpush;

import java.io.Serializable;

public class JPushMessageWrapper implements Serializable {
	private static final long serialVersionUID = 1L;

	public String type;
	public JPushMessage txt;

}
