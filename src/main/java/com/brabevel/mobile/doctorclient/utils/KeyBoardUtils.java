/*
 * Shows or hides the soft keyboard for an EditText, either after a delay or immediately.
 */
package com.brabevel.mobile.doctorclient.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {

	/**
	 * "open" 稍后弹出软键盘（对话框显示之后输入框才能获得焦点），其他值收起软键盘。
	 */
	public static void KeyBoard(final EditText editText, final String status) {
		// Posting to the main looper lets callers use any thread; the 300 ms wait gives a newly
		// shown dialog time to take window focus.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) editText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if ("open".equals(status)) {
					// showSoftInput is ignored unless the view has focus, so focus is requested
					// first.
					editText.requestFocus();
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				} else {
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
			}
		}, 300);
	}

	public static void closeKeybord(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
