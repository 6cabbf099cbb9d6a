package com.brabevel.mobile.doctorclient.activities;

import android.os.Bundle;

/**
 * 邀请码说明页：显示extra "url"的网页，extra "isInvited"为"noInvited"表示还没有邀请码
 */
public class ZhuceMarkActivity extends DetailWebActivity {
	protected String mIsInvited;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsInvited = getIntent().getStringExtra("isInvited");
	}
}
