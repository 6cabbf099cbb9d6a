/*
 * Order details carried by a push: order id string and status code.
 */
package com.brabevel.mobile.doctorclient.jpush;

import java.io.Serializable;

public class PayloadContent implements Serializable {
	private static final long serialVersionUID = 1L;

	public String orderId;
	public int status;
	
}
