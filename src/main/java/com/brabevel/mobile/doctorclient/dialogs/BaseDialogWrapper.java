package com.brabevel.mobile.doctorclient.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.brabevel.mobile.doctorclient.R;

/**
 * 包装一个使用R.style.dialog样式的Dialog，内容为传入的View或布局
 */
public class BaseDialogWrapper {

	protected Dialog mDialog;

	public BaseDialogWrapper(Context context, View contentView) {
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setContentView(contentView);
		mDialog.setCanceledOnTouchOutside(true);
		onFinishInflate(contentView);
	}

	public BaseDialogWrapper(Context context, int layoutId) {
		this(context, LayoutInflater.from(context).inflate(layoutId, null));
	}

	/**
	 * 内容View设置完成后调用，子类在这里查找子View
	 */
	protected void onFinishInflate(View contentView) {
	}

	/**
	 * true时对话框宽度铺满屏幕
	 */
	public void setFullWidth(boolean fullWidth) {
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		if (fullWidth) {
			window.getDecorView().setPadding(0, 0, 0, 0);
		}
		window.setAttributes(lp);
	}

	public void setGravity(int gravity) {
		mDialog.getWindow().setGravity(gravity);
	}

	public void showDialog() {
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void dismissDialog() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
