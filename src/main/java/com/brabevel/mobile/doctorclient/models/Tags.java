/*
 * Holds a single tags string as received.
 */
package com.brabevel.mobile.doctorclient.models;

import java.io.Serializable;

public class Tags implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String tags;
}
