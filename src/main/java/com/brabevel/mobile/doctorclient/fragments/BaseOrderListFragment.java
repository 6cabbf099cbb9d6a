package com.brabevel.mobile.doctorclient.fragments;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.YYDoctorApplication;
import com.brabevel.mobile.doctorclient.adapters.CountdownAdapter;
import com.brabevel.mobile.doctorclient.models.DicCode.RefreshType;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.net.GsonIgnoreCacheHeadersRequest;
import com.brabevel.mobile.doctorclient.utils.ToastHelper;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;
import com.brabevel.mobile.doctorclient.widgets.LoadMoreListView;
import com.brabevel.mobile.doctorclient.widgets.PullToRefreshListView;
import com.brabevel.mobile.doctorclient.widgets.PullToRefreshView;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.List;

/**
 * 下拉刷新、加载更多的订单列表基类；子类设置mType、mURI并实现onRefresh、onLoadMore，
 * 加载更多失败时由子类自己回退mPage
 */
public abstract class BaseOrderListFragment<T> extends BaseFragment implements PullToRefreshView.OnRefreshListener,
		LoadMoreListView.OnLoadMoreListener {
	protected CountdownAdapter<T> mAdapter;
	protected PullToRefreshListView mListView;
	protected PullToRefreshView mPullToRefreshView;
	/** 请求类型 */
	protected Type mType = null;
	/** 请求路径 */
	protected URI mURI = null;
	protected int mPage = 1;

	protected void initViews(View rootView, LayoutInflater inflater, int adapterType) {
		mPullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_refresh_view);
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.inner_list);
		mAdapter = new CountdownAdapter<T>(mActivity, null, adapterType);
		mListView.setAdapter(mAdapter);
		mPullToRefreshView.setRefreshListener(this);
		mListView.setOnLoadMoreListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 倒计时每秒刷新
		mAdapter.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mAdapter.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mAdapter.onDestroyView();
	}

	/**
	 * refreshType：1 首次加载，2 手动刷新，3 加载更多（不用缓存）
	 */
	protected void refresh(final int refreshType, URI uri) {
		String url = null;
		if (uri != null) {
			try {
				url = uri.toURL().toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!TextUtils.isEmpty(url)) {
			GsonIgnoreCacheHeadersRequest<Result<List<T>>> request = new GsonIgnoreCacheHeadersRequest<>(url,
					mType, null,
					new Response.Listener<Result<List<T>>>() {
						@Override
						public void onResponse(Result<List<T>> response) {
							onFeedsResponse(response, refreshType);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							onFeedsErrorResponse(error, refreshType);
						}
					}
			);

			request.setTag(this);
			if (refreshType == RefreshType.R_PULL_DOWN) {
				// 设置手动刷新
				request.setManuallyRefresh(true);
			} else if (refreshType == RefreshType.R_PULL_UP) {
				request.setShouldCache(false);
			}

			VolleyUtil.getQueue(getActivity()).add(request);
		}
	}

	protected void onFeedsErrorResponse(VolleyError error, int refreshType) {
		mPullToRefreshView.completeRefresh();
		if (refreshType != RefreshType.R_PULL_UP) {
			ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.net_err);
		} else {
			mListView.setLoadMoreFailed();
		}
	}

	protected void onFeedsResponse(Result<List<T>> result, int refreshType) {
		mPullToRefreshView.completeRefresh();
		if (result != null && result.getStatus() == 0 && result.getData() != null) {
			List<T> list = result.getData();
			if (refreshType == RefreshType.R_PULL_UP) {
				mListView.setLoadMoreComplete();
				// 如果数据不到一页，表示没有更多数据
				mListView.setNoMoreData(list.size() < 20);
				mAdapter.appendList(list);
			} else {
				mListView.setNoMoreData(false);
				mAdapter.setList(list);
			}
			mAdapter.notifyDataSetChanged();
		} else if (result != null && !TextUtils.isEmpty(result.getMsg())) {
			ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(result.getMsg());
		}
		// 加载更多没有拿到数据，按失败处理
		if (refreshType == RefreshType.R_PULL_UP && (result == null || result.getStatus() != 0 || result.getData() == null)) {
			onFeedsErrorResponse(null, refreshType);
		}
	}
}
