package com.brabevel.mobile.doctorclient.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.models.AccountDetail;

/**
 * 提现：显示extra "data"（AccountDetail）中的可用余额
 */
public class WithdrawCashActivity extends BaseNoFragmentActivity {
	private AccountDetail mAccountDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_cash);
		configToolBar(R.drawable.ic_back);
		// 余额没有刷新成功时没有数据，按0显示
		mAccountDetail = (AccountDetail) getIntent().getSerializableExtra("data");
		int available = mAccountDetail == null ? 0 : mAccountDetail.available;
		// 金额单位为分
		((TextView) findViewById(R.id.tv_available)).setText(getString(R.string.withdraw_available, available / 100.0));
	}
}
