package com.brabevel.mobile.doctorclient;

import android.app.Application;
import android.provider.Settings;

import com.brabevel.mobile.doctorclient.jpush.JPushController;
import com.brabevel.mobile.doctorclient.models.Session;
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
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 别名为用户id，标签为设备id
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		JPushController.initPush(this, Session.getUid(), deviceId, getPackageName());
	}
}
