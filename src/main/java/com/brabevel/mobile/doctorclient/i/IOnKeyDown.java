/*
 * Lets a component receive a forwarded key code and KeyEvent, returning a boolean.
 */
package com.brabevel.mobile.doctorclient.i;

import android.view.KeyEvent;

public interface IOnKeyDown {
	public boolean onKeyDown(int keyCode, KeyEvent event);
}
