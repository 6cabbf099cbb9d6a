/*
 * Hosts the signed-in user's orders as three swipeable tabs, each an OrderListFragment for one
 * order status, with a tab strip bound to the pager. A login prompt overlay sits above the tabs.
 * It is shown at view creation when the session has no user info, hidden on LoginEvent and shown
 * again on LogoutEvent. The overlay's button opens LoginActivity.
 */
package com.brabevel.mobile.doctorclient.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.activities.LoginActivity;
import com.brabevel.mobile.doctorclient.events.LoginEvent;
import com.brabevel.mobile.doctorclient.events.LogoutEvent;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.widgets.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

public class MyOrdersFragment extends BaseFragment {
    private PagerSlidingTabStrip mTabs;
    private ViewPager mPager;
    private OrdersPagerAdapter mAdapter;
    /**
     * Login prompt overlay; its visibility is the only state the bus events change.
     */
    private View mLayoutNoLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_orders, container, false);
        initViews(rootView);
        // Registered for each view and unregistered in onDestroyView, so events posted while no
        // view exists do not reach this fragment.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(LoginEvent event) {
        mLayoutNoLogin.setVisibility(View.GONE);
    }

    public void onEvent(LogoutEvent event) {
        mLayoutNoLogin.setVisibility(View.VISIBLE);
    }

    private void initViews(View rootView) {
        mTabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        mTabs.setTextColorDrawableResource(R.drawable.tabs_text_bg);
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        // Uses the child fragment manager because the tab pages are nested inside this fragment.
        mAdapter = new OrdersPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        mTabs.setViewPager(mPager);
        
        mLayoutNoLogin = rootView.findViewById(R.id.lay_no_login);
        mLayoutNoLogin.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, LoginActivity.class));
            }
        });
        
        // When a session is present, the overlay keeps the visibility the layout gives it.
        if (Session.isUserInfoEmpty()) {
            mLayoutNoLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tab order, the INDEX_* constants and TITLES must stay aligned: positions 0 to 2 select both
     * the title and the index passed to OrderListFragment.
     */
    class OrdersPagerAdapter extends FragmentPagerAdapter {
        /**
         * Bundle key under which OrderListFragment receives its tab index.
         */
        public static final String INDEX = "index";
        public static final int INDEX_UNFINISHED = 0;
        public static final int INDEX_FINISHED = 1;
        public static final int INDEX_ALL = 2;
        private final String[] TITLES = {"未完成", "已完成", "全部订单",};

        public OrdersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // getCount limits positions to 0 to 2, so the null default is never returned for a
            // requested page.
            Fragment frag = null;
            switch (position) {
                case INDEX_UNFINISHED:
                    frag = OrderListFragment.newInstance(INDEX_UNFINISHED);
                    break;
                case INDEX_FINISHED:
                    frag = OrderListFragment.newInstance(INDEX_FINISHED);
                    break;
                case INDEX_ALL:
                    frag = OrderListFragment.newInstance(INDEX_ALL);
                    break;
            }
            return frag;
        }
    }
}
