/*
 * Lists grabbable orders for the area stored in shared preferences and polls the server for a
 * count of newer orders. The list loads through the inherited refresh and onFeedsResponse path, 20
 * orders per page, using mPage and the stored latitude, longitude and area name. While the
 * fragment is resumed, mUIUpdater calls run every mInterval seconds, and run requests the count
 * since mLastRefreshCountTime. A positive new-order count reveals the floating refresh view;
 * tapping it posts AutoRefreshGrabEvent, which this same fragment receives to scroll up and
 * refresh. Login and order-cancel events and city-change broadcasts each reload page 1.
 */
package com.brabevel.mobile.doctorclient.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.brabevel.mobile.doctorclient.events.AutoRefreshGrabEvent;
import com.brabevel.mobile.doctorclient.events.LoginEvent;
import com.brabevel.mobile.doctorclient.events.LogoutEvent;
import com.brabevel.mobile.doctorclient.events.OrderCancelled;
import com.brabevel.mobile.doctorclient.models.DicCode.RefreshType;
import com.brabevel.mobile.doctorclient.models.LatestCount;
import com.brabevel.mobile.doctorclient.models.Order;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.net.GsonIgnoreCacheHeadersRequest;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.utils.PrefUtils;
import com.brabevel.mobile.doctorclient.utils.SharedPreferencesUtil;
import com.brabevel.mobile.doctorclient.utils.UIUpdater;
import com.brabevel.mobile.doctorclient.utils.UIUtils;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * 抢单界面
 */
public class GrabOrderFragment extends BaseOrderListFragment<Order> implements View.OnClickListener,
        Runnable {
    private View mRlWarning;
    private View mFlFloatingRefresh;
    private AddressChangeReceiver mReceiver;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Location query values, refreshed from preferences by readArgument; list URIs use whatever
     * was read last.
     */
    private String mAddressLat;
    private String mAddressLng;
    private String mAreaName;
    private UIUpdater mUIUpdater;
    /**
     * Polling period in seconds; a count response may replace it with any positive value.
     */
    private int mInterval = 10; // 单位为秒
    /**
     * Seconds since the epoch, not milliseconds. It is sent with each count request and saved
     * under "last_refresh_count_time" when the view is destroyed.
     */
    private long mLastRefreshCountTime;

    /**
     * Missing preference keys fall back to the defaults shown, so URIs get values even before any
     * location has been saved.
     */
    private void readArgument() {
        mAddressLat = (String) SharedPreferencesUtil.getParam(
                getActivity(), "lat", "0");// 支持配置默认地址
        mAddressLng = (String) SharedPreferencesUtil.getParam(
                getActivity(), "lnt", "0");// 支持配置默认地址
        mAreaName = (String) SharedPreferencesUtil.getParam(
                getActivity(), "location", "北京");// 支持配置默认地址
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grab_order, container, false);
        initViews(rootView, inflater, CommonAdapter.TYPE_GRAB_ORDER);
        EventBus.getDefault().register(this);
        // Read before the first URI is built, so the initial page uses the stored location.
        readArgument();
        mType = new TypeToken<Result<ArrayList<Order>>>() {
        }.getType();
        mPage = 1;
        mURI = URIUtil.getLatestList(Session.getToken(), mPage, 20, mAddressLat, mAddressLng,
                mAreaName);
        // Loads page 1 right away; the polling set up below does not start until onResume.
        refresh(RefreshType.R_INIT, mURI);

        // 设置定时任务
        mUIUpdater = new UIUpdater(this, mInterval * 1000);
        // 得到上一次刷新时间
        mLastRefreshCountTime = PrefUtils.getLongData("last_refresh_count_time", 
                System.currentTimeMillis() / 1000);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        readArgument();
        // Undoes the bus and receiver registrations made for this view. The time saved afterwards
        // is what the next onCreateView reads back, defaulting to the current time in seconds when
        // nothing was saved.
        EventBus.getDefault().unregister(this);
        // initViews registers it again for the next view
        getActivity().unregisterReceiver(mBroadcastReceiver);

        // 保存上次刷新
        PrefUtils.saveLongData("last_refresh_count_time", mLastRefreshCountTime);
    }

    /**
     * Adds 8dp dividers, wires the warning-close and floating-refresh clicks, and registers the
     * city-change receiver each time a view is built.
     */
    protected void initViews(View rootView, LayoutInflater inflater,
            int adapterType) {
        super.initViews(rootView, inflater, adapterType);
        mListView.setDividerHeight(UIUtils.dip2px(
                YYDoctorApplication.getInstance(), 8));
        mRlWarning = rootView.findViewById(R.id.rl_warning);
        mRlWarning.findViewById(R.id.iv_close).setOnClickListener(this);
        mFlFloatingRefresh = rootView.findViewById(R.id.fl_floating_refresh);
        mFlFloatingRefresh.setOnClickListener(this);
        registerReceiver();
    }

    /**
     * 刷新
     */
    protected void refresh(int refreshType, URI uri) {
        // Each list request, including load-more, re-reads the location after it is queued, so the
        // next URI built from the fields uses the latest saved area.
        super.refresh(refreshType, uri);
        readArgument();
        //重置为消息不可见
        if (mFlFloatingRefresh.getVisibility() == View.VISIBLE) {
            // Any list request hides the new-orders hint, since fresh data is on its way.
            mFlFloatingRefresh.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Re-reads the location first, so a changed city takes effect on this page-1 request.
        readArgument();
        mPage = 1;
        mURI = URIUtil.getLatestList(Session.getToken(), mPage, 20, mAddressLat, mAddressLng,
                mAreaName);
        refresh(RefreshType.R_PULL_DOWN, mURI);
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request, and moved back by onFeedsErrorResponse on failure; the
        // location fields are used as last read.
        mPage++;
        mURI = URIUtil.getLatestList(Session.getToken(), mPage, 20, mAddressLat, mAddressLng,
                mAreaName);
        refresh(RefreshType.R_PULL_UP, mURI);
    }

    @Override
    protected void onFeedsResponse(Result<List<Order>> response, int refreshType) {
        // Only a successful response with data gets deadlines; the base class still receives every
        // response.
        if (response != null && response.getStatus() == 0
                && response.getData() != null) {
            // remindTime is treated as seconds left and turned into an absolute deadline in ms.
            // For example, remindTime 90 at now T gives T+90000; the 1000L keeps the
            // multiplication in long.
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
        // Undoes onLoadMore's increment so a retry asks for the same page again.
        if (refreshType == RefreshType.R_PULL_UP) {
            mPage--;
        }
    }

    /**
     * Scrolls to the top first, so the pull-to-refresh view's refresh starts from the head of the
     * list.
     */
    public void onEvent(AutoRefreshGrabEvent event) {
        mListView.setSelection(0);
        mPullToRefreshView.refresh();
    }

    /**
     * Builds the URI from the location fields as last read, without re-reading them, and the new
     * session's token.
     */
    public void onEvent(LoginEvent event) {
        mPage = 1;
        mURI = URIUtil.getLatestList(Session.getToken(), mPage, 20, mAddressLat, mAddressLng,
                mAreaName);
        refresh(RefreshType.R_PULL_DOWN, mURI);
    }

    /**
     * Reloads from page 1 as a pull-down after a cancellation.
     */
    public void onEvent(OrderCancelled event) {
        mPage = 1;
        mURI = URIUtil.getLatestList(Session.getToken(), mPage, 20, mAddressLat, mAddressLng,
                mAreaName);
        refresh(RefreshType.R_PULL_DOWN, mURI);
    }

    public void onEvent(LogoutEvent event) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_close:
                mRlWarning.setVisibility(View.GONE);
                break;
            // Hides the hint and posts through the event bus; since this fragment is registered,
            // its own onEvent(AutoRefreshGrabEvent) does the scroll and refresh.
            case R.id.fl_floating_refresh:
                mFlFloatingRefresh.setVisibility(View.INVISIBLE);
                EventBus.getDefault().post(new AutoRefreshGrabEvent());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("onResume()");
        // Polling runs only while the fragment is resumed; onPause stops it.
        mUIUpdater.startUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("onPause()");
        mUIUpdater.stopUpdates();
    }

    /**
     * Invoked by mUIUpdater once per interval.
     */
    @Override
    public void run() {
        System.out.println("repeated task");
        requestLatestCount();
    }
    
    public void requestLatestCount() {
        String url = null;
        // If toURL fails, url stays null and this poll is skipped.
        URI uri = URIUtil.getLatestCount(Session.getToken(), mLastRefreshCountTime, mAreaName);
        try {
            url = uri.toURL().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(url)) {
            GsonIgnoreCacheHeadersRequest<Result<LatestCount>> request = new GsonIgnoreCacheHeadersRequest<>(url,
                    new TypeToken<Result<LatestCount>>() {
                            }.getType(), null,
                    new Response.Listener<Result<LatestCount>>() {
                        @Override
                        public void onResponse(Result<LatestCount> response) {
                            // status is not checked: any response with data counts as a successful
                            // poll and moves the since-time to now.
                            if (response != null && response.getData() != null) {
                                mLastRefreshCountTime = System.currentTimeMillis() / 1000;
                                LatestCount count = response.getData();
                                // A new positive interval reschedules polling, so a value of 30
                                // sets 30000 ms; zero or negative values are ignored.
                                if (count.getTimeInterval() > 0 && count.getTimeInterval() != mInterval) {
                                    mInterval = count.getTimeInterval();
                                    mUIUpdater.setInterval(mInterval * 1000);
                                }
                                
                                // This is the only place the hint is shown; refresh and onClick
                                // hide it.
                                if (count.getNewOrderNum() > 0)
                                    mFlFloatingRefresh.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Response.ErrorListener() {
                        // Errors are ignored and mLastRefreshCountTime stays unchanged, so the
                        // next poll asks again from the same time.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }
            );

            request.setTag(GrabOrderFragment.this);
            // No poll is answered from or stored in the Volley cache.
            request.setShouldCache(false);

            VolleyUtil.getQueue(getActivity()).add(request);
        }
        
    }

    /**
     * 添加广播地址变化
     */
    private void registerReceiver() {
        if(mReceiver == null){
            mReceiver = new AddressChangeReceiver();
        }
        IntentFilter filter = new IntentFilter("com.brabevel.city.change");
        // A new receiver for each registration is kept in mBroadcastReceiver, so onDestroyView
        // unregisters the same instance.
        mBroadcastReceiver = new AddressChangeReceiver();
        getActivity().registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 城市变化时刷新抢单列表
     */
    public class AddressChangeReceiver extends BroadcastReceiver {

        /**
         * Runs on the main thread for the registered action. It calls onRefresh, which re-reads
         * the stored city before reloading page 1.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.brabevel.city.change".equals(action)){
                onRefresh();
            }
        }

    }
}
