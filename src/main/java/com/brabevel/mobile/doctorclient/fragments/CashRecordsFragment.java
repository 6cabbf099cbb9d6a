/*
 * Shows the signed-in user's cash withdrawal records in a pull-to-refresh list with load-more
 * paging, 20 rows per page. onCreateView, onRefresh and onLoadMore each build a records URI for
 * mPage and pass it to refresh, which queues a Volley request whose callbacks go to
 * onFeedsResponse or onFeedsErrorResponse. The refresh type carried through decides whether rows
 * replace or extend the adapter's list, and whether a failure shows a toast or marks load-more
 * failed. onLoadMore advances mPage before asking, and a failed load-more moves it back.
 */
package com.brabevel.mobile.doctorclient.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.YYDoctorApplication;
import com.brabevel.mobile.doctorclient.adapters.CommonAdapter;
import com.brabevel.mobile.doctorclient.models.CashRecord;
import com.brabevel.mobile.doctorclient.models.CashRecordWrapper;
import com.brabevel.mobile.doctorclient.models.DicCode.RefreshType;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.net.GsonIgnoreCacheHeadersRequest;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.utils.ToastHelper;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;
import com.brabevel.mobile.doctorclient.widgets.LoadMoreListView;
import com.brabevel.mobile.doctorclient.widgets.PullToRefreshListView;
import com.brabevel.mobile.doctorclient.widgets.PullToRefreshView;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.List;

/**
 * 提现记录
 */
public class CashRecordsFragment extends BaseFragment implements PullToRefreshView.OnRefreshListener, LoadMoreListView.OnLoadMoreListener{
    protected CommonAdapter<CashRecord> mAdapter;
    protected PullToRefreshListView mListView;
    protected PullToRefreshView mPullToRefreshView;
    /**
     * Gson target type for every response; it is set in onCreateView before the first request is
     * made.
     */
    protected Type mType = null;
    protected URI mURI = null;
    /**
     * 1-based page of the last requested batch; onRefresh resets it to 1.
     */
    protected int mPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cash_records, container, false);
        initViews(rootView, inflater, CommonAdapter.TYPE_CASH_RECORDS);
        mType = new TypeToken<Result<CashRecordWrapper>>(){}.getType();
        mPage = 1;
        // With no session user info, no request is made and the list stays empty until a
        // pull-down.
        if (!Session.isUserInfoEmpty()) {
            mURI = URIUtil.getCashRecords(Session.getToken(), mPage, 20);
            refresh(RefreshType.R_INIT, mURI);
        }
        return rootView;
    }

    /**
     * The adapter starts with a null list; rows arrive only through onFeedsResponse.
     */
    private void initViews(View rootView, LayoutInflater inflater, int adapterType) {
        mPullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_refresh_view);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.inner_list);
        mAdapter = new CommonAdapter<CashRecord>(mActivity, null, adapterType);
        mListView.setAdapter(mAdapter);
        mPullToRefreshView.setRefreshListener(this);
        mListView.setOnLoadMoreListener(this);
    }

    /**
     * If the URI is null or its toURL throws, url stays null, nothing is queued, and neither
     * callback runs.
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
            GsonIgnoreCacheHeadersRequest<Result<CashRecordWrapper>> request = new GsonIgnoreCacheHeadersRequest<>(url,
                    mType, null,
                    new Response.Listener<Result<CashRecordWrapper>>() {
                        @Override
                        public void onResponse(Result<CashRecordWrapper> response) {
                            onFeedsResponse(response, refreshType);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onFeedsErrorResponse(error, refreshType);
                }
            }
            );

            // Tagged with this fragment so its requests can be found on the queue by tag.
            request.setTag(CashRecordsFragment.this);
            if (refreshType == RefreshType.R_PULL_DOWN) {
                // 设置手动刷新
                request.setManuallyRefresh(true);
            } else if(refreshType == RefreshType.R_PULL_UP) {
                // Pull-up pages are neither read from nor stored in the Volley cache; R_INIT keeps
                // the request's default cache settings.
                request.setShouldCache(false);
            }

            VolleyUtil.getQueue(getActivity()).add(request);
        }
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        mURI = URIUtil.getCashRecords(Session.getToken(), mPage, 20);
        refresh(RefreshType.R_PULL_DOWN, mURI);
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request; onFeedsErrorResponse moves it back if this page fails.
        mPage++;
        mURI = URIUtil.getCashRecords(Session.getToken(), mPage, 20);
        refresh(RefreshType.R_PULL_UP, mURI);
    }

    /**
     * error may be null when onFeedsResponse routes a failed load-more here. A failed pull-up
     * marks the footer failed without a toast; every other type toasts a network error.
     */
    protected void onFeedsErrorResponse(VolleyError error, int refreshType) {
        mPullToRefreshView.completeRefresh();
        if (refreshType != RefreshType.R_PULL_UP) {
            ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.net_err);
        } else {
            mListView.setLoadMoreFailed();
        }

        // Undoes onLoadMore's increment so the next load-more asks for the same page: if page 3
        // fails, mPage drops back to 2, and the retry requests page 3 again.
        if ( refreshType == RefreshType.R_PULL_UP) {
            mPage--;
        }
    }

    private void onFeedsResponse(Result<CashRecordWrapper> result, int refreshType) {
        mPullToRefreshView.completeRefresh();
        // Only status 0 with data is applied. Otherwise any server message is toasted. A null list
        // leaves the adapter untouched, and a load-more without a list ends as a failed one.
        if (result != null && result.getStatus() == 0 && result.getData() != null) {
            List<CashRecord> list = result.getData().list;
            if (list != null) {
                if (refreshType == RefreshType.R_PULL_UP) {
                    mListView.setLoadMoreComplete();
                    // 如果数据不到一页，表示没有数据可显示
                    if(list.size() < 20) {
                        mListView.setNoMoreData(true);
                    } else {
                        mListView.setNoMoreData(false);
                    }
                    mAdapter.appendList(list);
                } else {
                    // A pull-down or initial load replaces all rows and re-enables load-more.
                    mListView.setNoMoreData(false);
                    mAdapter.setList(list);
                }
                mAdapter.notifyDataSetChanged();
            }
        } else if (result != null && !TextUtils.isEmpty(result.getMsg())) {
            ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(result.getMsg());
        }
        // Mirrors the success test above, so any pull-up that yields no list is handled as a
        // failed load-more: the footer is marked failed and mPage rolls back. Any server message
        // was already toasted above.
        if (refreshType == RefreshType.R_PULL_UP && (result == null || result.getStatus() != 0 || result.getData() == null || result.getData().list == null)) {
            onFeedsErrorResponse(null, refreshType);
        }
    }
}
