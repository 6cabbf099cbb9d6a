package com.brabevel.mobile.doctorclient.i;

/**
 * Implemented by Activities that report whether they may be killed.
 */
public interface IKillable {
	/**
	 * Returns whether the Activity is killable
	 */
	public boolean isKillable();
}
