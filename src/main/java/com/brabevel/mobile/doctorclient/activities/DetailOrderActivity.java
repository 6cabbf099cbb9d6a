package com.brabevel.mobile.doctorclient.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.models.Order;

/**
 * 订单详情：extra "detail"为订单，extra "id"为订单id（推送打开时只有id）
 */
public class DetailOrderActivity extends BaseNoFragmentActivity {
	private String mOrderId;
	private Order mOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_order);
		configToolBar(R.drawable.ic_back);
		mOrderId = getIntent().getStringExtra("id");
		mOrder = (Order) getIntent().getSerializableExtra("detail");
		if (mOrder != null) {
			((TextView) findViewById(R.id.tv_doctor_name)).setText(mOrder.doctorName);
			((TextView) findViewById(R.id.tv_hospital_info)).setText(mOrder.hospitalFacultyFullName);
			((TextView) findViewById(R.id.tv_order_status)).setText(mOrder.statusName);
		}
	}
}
