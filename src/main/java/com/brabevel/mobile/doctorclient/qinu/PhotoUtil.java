/*
 * Prepares a camera capture: getPhotoFile names a fresh JPEG in a cache directory, and passing
 * that file to getTakePickIntent makes the camera app write its picture there.
 */
package com.brabevel.mobile.doctorclient.qinu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class PhotoUtil {

	/**
	 * 新的图片文件（外部缓存目录，相机应用可写；不可用时用内部缓存目录），每次文件名不同。
	 */
	public static File getPhotoFile(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		// Names come from the millisecond clock, so two calls within the same millisecond give the
		// same file.
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	/** 拍照并把照片写入 file */
	public static Intent getTakePickIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}
}
