/*
 * Push payload read from JSON: title and text to display, a Category, and optional order details.
 */
package com.brabevel.mobile.doctorclient.jpush;

import java.io.Serializable;

public class JPushMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title;
	public String message;
	public Category category;
	public PayloadContent payloadContent;
}
