package com.brabevel.mobile.doctorclient;

import android.app.Application;
import android.provider.Settings;

import com.brabevel.mobile.doctorclient.jpush.JPushController;
import com.brabevel.mobile.doctorclient.models.Session;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：恢复登录信息、初始化图片加载和推送
 */
public class YYDoctorApplication extends Application {

	private static YYDoctorApplication sInstance;

	public static YYDoctorApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		// 恢复上次保存的用户
		Session.restore(this);
		// 未指定选项时（如头像）：地址为空或加载失败显示默认头像，图片缓存在内存和磁盘
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_user_avatar)
				.showImageOnFail(R.drawable.ic_user_avatar)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
		// 别名为用户id，标签为设备id
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		JPushController.initPush(this, Session.getUid(), deviceId, getPackageName());
	}
}
