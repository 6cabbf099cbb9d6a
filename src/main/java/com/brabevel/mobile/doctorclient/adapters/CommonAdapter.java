package com.brabevel.mobile.doctorclient.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brabevel.mobile.doctorclient.rows.RowCashRecords;
import com.brabevel.mobile.doctorclient.rows.RowGrabOrder;
import com.brabevel.mobile.doctorclient.rows.RowMyOrder;
import com.brabevel.mobile.doctorclient.rows.RowNone;
import com.brabevel.mobile.doctorclient.rows.RowShoukuanRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表通用Adapter，行的样式由adapterType决定：
 * 1 抢单(RowGrabOrder)，2 我的订单(RowMyOrder)，3 提现记录(RowCashRecords)，4 收款记录(RowShoukuanRecord)，其他为空行(RowNone)
 */
public class CommonAdapter<T> extends BaseAdapter {
	public static final int TYPE_GRAB_ORDER = 1;
	public static final int TYPE_MY_ORDER = 2;
	public static final int TYPE_CASH_RECORDS = 3;
	public static final int TYPE_SHOUKUAN_RECORD = 4;

	protected Activity mActivity;
	protected List<T> mDatas = new ArrayList<T>();
	protected int mAdapterType;

	public CommonAdapter(Activity mActivity, List<T> mDatas, int adapterType) {
		this.mActivity = mActivity;
		this.mAdapterType = adapterType;
		setList(mDatas);
	}

	/**
	 * 替换全部数据，null表示清空
	 */
	public void setList(List<T> list) {
		mDatas = new ArrayList<T>();
		if (list != null) {
			mDatas.addAll(list);
		}
	}

	public void appendList(List<T> list) {
		if (list != null) {
			mDatas.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder holder;
		if (convertView == null) {
			holder = onCreateViewHolder(parent, mAdapterType);
			holder.itemView.setTag(holder);
		} else {
			holder = (BaseViewHolder) convertView.getTag();
		}
		onBindViewHolder(holder, position);
		return holder.itemView;
	}

	protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int itemViewType) {
		switch (itemViewType) {
		case TYPE_GRAB_ORDER:
			return RowGrabOrder.createViewHolder(mActivity, itemViewType);
		case TYPE_MY_ORDER:
			return RowMyOrder.createViewHolder(mActivity, itemViewType);
		case TYPE_CASH_RECORDS:
			return RowCashRecords.createViewHolder(mActivity, itemViewType);
		case TYPE_SHOUKUAN_RECORD:
			return RowShoukuanRecord.createViewHolder(mActivity, itemViewType);
		default:
			return RowNone.createViewHolder(mActivity, itemViewType);
		}
	}

	protected void onBindViewHolder(BaseViewHolder holder, int position) {
		switch (holder.itemViewType) {
		case TYPE_GRAB_ORDER:
			RowGrabOrder.bindViewHolder(mActivity, holder, position, mDatas);
			break;
		case TYPE_MY_ORDER:
			RowMyOrder.bindViewHolder(mActivity, holder, position, mDatas);
			break;
		case TYPE_CASH_RECORDS:
			RowCashRecords.bindViewHolder(mActivity, holder, position, getItem(position));
			break;
		case TYPE_SHOUKUAN_RECORD:
			RowShoukuanRecord.bindViewHolder(mActivity, holder, position, getItem(position));
			break;
		default:
			RowNone.bindViewHolder(holder);
			break;
		}
	}
}
