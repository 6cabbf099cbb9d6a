package com.brabevel.mobile.doctorclient.upgrade;

/**
 * UpgradeInfoBean.upgradeCode 的取值。
 */
public class UpgradeConstants {
	/** 已是最新版本 */
	public static final String UPGRADE_NO = "0";
	/** 有新版本，可以稍后更新 */
	public static final String UPGRADE_YES = "1";
	/** 有新版本，必须更新 */
	public static final String UPGRADE_FORCE = "2";
}
