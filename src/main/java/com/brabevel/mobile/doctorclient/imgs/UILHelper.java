/*
 * Shows an image from a URL in an ImageView through the shared Universal Image Loader singleton.
 * Display options are built fresh on every call: one placeholder drawable covers loading, an empty
 * URL and failure, images are cached in memory and on disk, and round picks a circular or a plain
 * displayer.
 */
package com.brabevel.mobile.doctorclient.imgs;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * Universal Image Loader 加载图片（内存和磁盘缓存）。
 */
public class UILHelper {

	/**
	 * @param round 是否显示成圆形（列表头像）
	 * @param defaultRes 加载中、地址为空或失败时显示的图片，0 表示不显示
	 */
	public static void loadImage(ImageView imageView, String url, boolean round, int defaultRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(round ? new CircleBitmapDisplayer() : new SimpleBitmapDisplayer())
				.build();
		// ImageLoader must already be initialized with a configuration, or
		// getInstance().displayImage throws.
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
