/*
 * One tab of the user's orders: a paged list, 20 per page, filtered by a status taken from the tab
 * index in the fragment arguments. Requests go through the inherited refresh path; onLoadMore
 * advances mPage, and onFeedsErrorResponse moves it back after a failed load-more. Each order in a
 * successful response gets an absolute expiration time before the base class shows it. LoginEvent
 * reloads page 1 with the new token, and LogoutEvent clears the list.
 */
package com.brabevel.mobile.doctorclient.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.YYDoctorApplication;
import com.brabevel.mobile.doctorclient.adapters.CommonAdapter;
import com.brabevel.mobile.doctorclient.events.LoginEvent;
import com.brabevel.mobile.doctorclient.events.LogoutEvent;
import com.brabevel.mobile.doctorclient.models.DicCode.RefreshType;
import com.brabevel.mobile.doctorclient.models.Order;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.utils.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 订单记录
 */
public class OrderListFragment extends BaseOrderListFragment<Order>{
    /**
     * Maps a tab index to the status sent to the server. With the current values they are equal,
     * so INDEX_FINISHED 1 sends 1.
     */
    public static final int[] STATUS = {
            0,   // 未完成
            1,// 已完成
            2// 全部
    };
    private int mStatus;

    public static OrderListFragment newInstance(int status) {
        OrderListFragment fragment = new OrderListFragment();
        // Kept in the arguments, so a fragment the system recreates keeps its tab's status.
        Bundle args = new Bundle();
        args.putInt(MyOrdersFragment.OrdersPagerAdapter.INDEX, status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_list, container, false);
        // A missing key gives Bundle's default 0, the first status; an index above 2 throws
        // ArrayIndexOutOfBoundsException.
        mStatus = STATUS[getArguments().getInt(MyOrdersFragment.OrdersPagerAdapter.INDEX)];
        initViews(rootView, inflater, CommonAdapter.TYPE_MY_ORDER);
        mType = new TypeToken<Result<List<Order>>>() {
        }.getType();
        EventBus.getDefault().register(this);
        mPage = 1;
        // When logged out, nothing loads until a LoginEvent or a pull-down.
        if (!Session.isUserInfoEmpty()) {
            mURI = URIUtil.getMyOrderList(Session.getToken(), mPage, 20, mStatus);
            refresh(RefreshType.R_INIT, mURI);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    protected void initViews(View rootView, LayoutInflater inflater, int adapterType) {
        super.initViews(rootView, inflater, adapterType);
        mListView.setDividerHeight(UIUtils.dip2px(YYDoctorApplication.getInstance(), 8));
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        mURI = URIUtil.getMyOrderList(Session.getToken(), mPage, 20, mStatus);
        refresh(RefreshType.R_PULL_DOWN, mURI);
    }

    @Override
    public void onLoadMore() {
        mPage++;
        mURI = URIUtil.getMyOrderList(Session.getToken(), mPage, 20, mStatus);
        refresh(RefreshType.R_PULL_UP, mURI);
    }

    @Override
    protected void onFeedsResponse(Result<List<Order>> response, int refreshType) {
        if (response != null && response.getStatus() == 0
                && response.getData() != null) {
            // Converts remindTime seconds into a wall-clock deadline in ms, so remindTime 60 at
            // now T gives T+60000.
            long cur = System.currentTimeMillis();
            for (Order item : response.getData()) {
                item.expirationTime = item.remindTime * 1000L + cur;
            }
        }
        super.onFeedsResponse(response, refreshType);
    }

    @Override
    protected void onFeedsErrorResponse(VolleyError error, int refreshType) {
        super.onFeedsErrorResponse(error, refreshType);
        // Undoes onLoadMore's increment so a retry asks for the same page.
        if (refreshType == RefreshType.R_PULL_UP) {
            mPage--;
        }
    }

    /**
     * Loads page 1 for the new session as a pull-down.
     */
    public void onEvent(LoginEvent event) {
        mPage = 1;
        mURI = URIUtil.getMyOrderList(Session.getToken(), mPage, 20, mStatus);
        refresh(RefreshType.R_PULL_DOWN, mURI);
    }

    /**
     * Empties the adapter at once, so the previous user's orders no longer show.
     */
    public void onEvent(LogoutEvent event) {
        mAdapter.setList(null);
        mAdapter.notifyDataSetChanged();
    }

}
