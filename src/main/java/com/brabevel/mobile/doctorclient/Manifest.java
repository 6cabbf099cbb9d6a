/*
 * Holds a custom permission name as a string constant for use in code.
 */
package com.brabevel.mobile.doctorclient;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE =
				"com.brabevel.mobile.doctorclient.permission.JPUSH_MESSAGE";
	}
}
