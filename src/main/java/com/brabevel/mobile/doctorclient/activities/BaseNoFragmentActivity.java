package com.brabevel.mobile.doctorclient.activities;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.brabevel.mobile.doctorclient.R;

/**
 * 所有界面的基类：内容布局放在统一的Toolbar下面，Toolbar作为ActionBar
 */
public class BaseNoFragmentActivity extends AppCompatActivity {

	protected Toolbar mToolBar;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.activity_base);
		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		findViewById(R.id.toolbar_shadow).setVisibility(hasActionbarShadow() ? View.VISIBLE : View.GONE);
		getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.layout_content), true);
		setSupportActionBar(mToolBar);
	}

	/**
	 * 设置返回图标，点击关闭当前界面
	 */
	protected Toolbar configToolBar(int navigationIconId) {
		mToolBar.setNavigationIcon(navigationIconId);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return mToolBar;
	}

	/**
	 * Toolbar下是否显示阴影
	 */
	protected boolean hasActionbarShadow() {
		return true;
	}
}
