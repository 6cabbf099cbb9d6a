package com.brabevel.mobile.doctorclient.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 单一布局的通用Adapter，数据直接使用传入的列表，子类只需实现showData
 */
public abstract class AbsAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected int mLayoutId;
	protected List<T> mDatas;

	public AbsAdapter(Context context, int layoutId, List<T> datas) {
		mContext = context;
		mLayoutId = layoutId;
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		showData(holder, getItem(position), position);
		return convertView;
	}

	public abstract void showData(ViewHolder vHolder, T data, int position);

	/**
	 * 缓存行内查找过的子View
	 */
	public static class ViewHolder {
		private SparseArray<View> mViews = new SparseArray<View>();
		private View mConvertView;

		public ViewHolder(View convertView) {
			mConvertView = convertView;
		}

		public View getView(int id) {
			View view = mViews.get(id);
			if (view == null) {
				view = mConvertView.findViewById(id);
				mViews.put(id, view);
			}
			return view;
		}
	}
}
