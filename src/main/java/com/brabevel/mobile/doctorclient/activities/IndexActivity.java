package com.brabevel.mobile.doctorclient.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.fragments.GrabOrderFragment;
import com.brabevel.mobile.doctorclient.fragments.MyOrdersFragment;
import com.brabevel.mobile.doctorclient.fragments.ProfileFragment;
import com.brabevel.mobile.doctorclient.utils.SharedPreferencesUtil;

/**
 * 首页：抢单、我的订单、我的 三个标签；标题栏显示当前城市，点击选择城市
 */
public class IndexActivity extends BaseNoFragmentActivity implements View.OnClickListener {
	private static final int REQUEST_SELECT_CITY = 1;
	private static final String KEY_TAB = "tab";
	private static final String[] TAGS = {"grab", "orders", "profile"};

	private View[] mTabs = new View[3];
	private Fragment[] mFragments = new Fragment[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		setTitle(SharedPreferencesUtil.getParam(getApplicationContext(), "location", "北京") + "");
		mToolBar.setOnClickListener(this);

		mTabs[0] = findViewById(R.id.tab_grab);
		mTabs[1] = findViewById(R.id.tab_my_orders);
		mTabs[2] = findViewById(R.id.tab_profile);
		for (View tab : mTabs) {
			tab.setOnClickListener(this);
		}

		FragmentManager fm = getSupportFragmentManager();
		if (savedInstanceState == null) {
			mFragments[0] = new GrabOrderFragment();
			mFragments[1] = new MyOrdersFragment();
			mFragments[2] = new ProfileFragment();
			FragmentTransaction ft = fm.beginTransaction();
			for (int i = 0; i < TAGS.length; i++) {
				ft.add(R.id.fl_content, mFragments[i], TAGS[i]);
			}
			ft.commit();
			selectTab(0);
		} else {
			for (int i = 0; i < TAGS.length; i++) {
				mFragments[i] = fm.findFragmentByTag(TAGS[i]);
			}
			selectTab(savedInstanceState.getInt(KEY_TAB, 0));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (int i = 0; i < mTabs.length; i++) {
			if (mTabs[i].isSelected()) {
				outState.putInt(KEY_TAB, i);
			}
		}
	}

	/**
	 * 显示选中标签的Fragment，隐藏其他
	 */
	private void selectTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			mTabs[i].setSelected(i == index);
			if (i == index) {
				ft.show(mFragments[i]);
			} else {
				ft.hide(mFragments[i]);
			}
		}
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		if (v == mToolBar) {
			startActivityForResult(new Intent(this, SelectCityActivity.class), REQUEST_SELECT_CITY);
			return;
		}
		for (int i = 0; i < mTabs.length; i++) {
			if (v == mTabs[i]) {
				selectTab(i);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择城市返回，显示新的城市
		if (requestCode == REQUEST_SELECT_CITY && resultCode == RESULT_OK && data != null) {
			setTitle(data.getStringExtra("city"));
		}
	}
}
