/*
 * Lets a component receive an Intent handed on after creation.
 */
package com.brabevel.mobile.doctorclient.i;

import android.content.Intent;

public interface INewIntent {
	public void onNewIntent(Intent intent);
}
