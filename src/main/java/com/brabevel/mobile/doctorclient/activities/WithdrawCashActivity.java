package com.brabevel.mobile.doctorclient.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.dialogs.WithdrawDialog;
import com.brabevel.mobile.doctorclient.events.RefreshAccountEvent;
import com.brabevel.mobile.doctorclient.fragments.CashRecordsFragment;
import com.brabevel.mobile.doctorclient.models.AccountDetail;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.net.GsonIgnoreCacheHeadersRequest;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.utils.ToastHelper;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;

import de.greenrobot.event.EventBus;

/**
 * 提现：显示extra "data"（AccountDetail）中的可用余额，填写银行卡信息和金额提现，下方是提现记录
 */
public class WithdrawCashActivity extends BaseNoFragmentActivity implements View.OnClickListener {
	private AccountDetail mAccountDetail;
	private TextView mTvAvailable;
	/** 持卡人、卡号、开户银行、开户支行、金额 */
	private EditText[] mFields;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_cash);
		configToolBar(R.drawable.ic_back);
		// 表单放在提现记录列表的头部
		ListView records = (ListView) findViewById(R.id.inner_list);
		View form = getLayoutInflater().inflate(R.layout.layout_head_withdraw, records, false);
		records.addHeaderView(form, null, false);
		mTvAvailable = (TextView) form.findViewById(R.id.tv_available);
		// 余额没有刷新成功时没有数据，按0显示
		mAccountDetail = (AccountDetail) getIntent().getSerializableExtra("data");
		showAvailable();
		mFields = new EditText[] { (EditText) form.findViewById(R.id.et_card_user), (EditText) form.findViewById(R.id.et_card_no),
				(EditText) form.findViewById(R.id.et_bank_name), (EditText) form.findViewById(R.id.et_bank_add),
				(EditText) form.findViewById(R.id.et_money) };
		form.findViewById(R.id.btn_withdraw).setOnClickListener(this);
	}

	private void showAvailable() {
		int available = mAccountDetail == null ? 0 : mAccountDetail.available;
		// 金额单位为分
		mTvAvailable.setText(getString(R.string.withdraw_available, available / 100.0));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_withdraw, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_item_withdraw_help) {
			// 联系客服
			new WithdrawDialog(this).showDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		for (EditText field : mFields) {
			// 每一项都要填写，空着的一项提示它自己的内容
			if (TextUtils.isEmpty(field.getText().toString().trim())) {
				ToastHelper.getInstance(this).toast(field.getHint().toString());
				field.requestFocus();
				return;
			}
		}
		// 提现金额和余额一样以分为单位；不知道余额时由服务器判断
		int money = Integer.parseInt(text(4));
		if (mAccountDetail != null && money > mAccountDetail.available) {
			ToastHelper.getInstance(this).toast("提现金额不能超过可提现余额");
			return;
		}
		withdraw(money);
	}

	private void withdraw(int money) {
		String url = URIUtil.getWithdrawal(Session.getToken(), text(0), text(1), text(2), text(3), money).toString();
		GsonIgnoreCacheHeadersRequest<Result<AccountDetail>> request = new GsonIgnoreCacheHeadersRequest<Result<AccountDetail>>(
				url, new TypeToken<Result<AccountDetail>>() {
				}.getType(), null, new Response.Listener<Result<AccountDetail>>() {

					@Override
					public void onResponse(Result<AccountDetail> response) {
						if (response != null && response.getStatus() == 0) {
							ToastHelper.getInstance(WithdrawCashActivity.this).toast("提现申请已提交");
							// 个人中心的余额跟着刷新
							EventBus.getDefault().post(new RefreshAccountEvent());
							if (response.getData() != null) {
								mAccountDetail = response.getData();
								showAvailable();
							}
							mFields[4].setText("");
							((CashRecordsFragment) getSupportFragmentManager().findFragmentById(
									R.id.fragment_cash_records)).onRefresh();
						} else if (response != null) {
							ToastHelper.getInstance(WithdrawCashActivity.this).toast(response.getMsg());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastHelper.getInstance(WithdrawCashActivity.this).toast(R.string.net_err);
					}
				});
		request.setTag(this);
		// 提现不能读缓存
		request.setShouldCache(false);
		VolleyUtil.getQueue(this).add(request);
	}

	private String text(int field) {
		return mFields[field].getText().toString().trim();
	}
}
