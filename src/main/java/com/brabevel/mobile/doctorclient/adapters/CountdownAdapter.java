/*
 * Builds on CommonAdapter so that each holder it creates that is a CountdownViewHolder is kept in
 * a list and refreshed once per second. A java.util.Timer fires on its own thread and only posts
 * updateRemainingTimeRunnable to the Handler, so the holder updates run on the thread that built
 * the adapter. Callers start ticking with onResume, stop it with onPause and release the timer and
 * Handler with onDestroyView. The holder list is locked both in the tick and when holders are
 * added.
 */
package com.brabevel.mobile.doctorclient.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter that refreshes its countdown view holders once per second.
 */

public class CountdownAdapter<T> extends CommonAdapter<T> {

    private Handler mHandler = new Handler();

    private Timer mTimer;

    /**
     * Reads the clock once per tick, so every holder counts down from the same instant; holders
     * whose needUpdate is false are skipped.
     */
    private Runnable updateRemainingTimeRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (lstHolders) {
                long currentTime = System.currentTimeMillis();
                // 更新所有需要更新的viewHolder
                for (CountdownViewHolder holder : lstHolders) {
                    if (holder.needUpdate) {
                        holder.updateTimeRemaining(currentTime);
                    }
                }
            }
        }
    };

    /**
     * Grows by one entry for each countdown holder created; nothing in this adapter removes
     * entries.
     */
    private List<CountdownViewHolder> lstHolders = new ArrayList<>();

    public CountdownAdapter(Activity mActivity, List<T> mDatas, int adapterType) {
        super(mActivity, mDatas, adapterType);
    }

    /**
     * Each call makes a new Timer whose first tick comes after 1000 ms and then every 1000 ms.
     */
    public void onResume() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(updateRemainingTimeRunnable);
            }
        }, 1000, 1000);
    }

    public void onPause() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Cancels the timer and, through removeCallbacksAndMessages(null), drops any tick that was
     * posted but has not run yet.
     */
    public void onDestroyView() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    /**
     * The parent class builds the holder, and it is registered for ticks only when it is a
     * countdown holder.
     */
    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int itemViewType) {
        BaseViewHolder holder = super.onCreateViewHolder(parent, itemViewType);

        if (holder instanceof CountdownViewHolder) {
            synchronized (lstHolders) {
                lstHolders.add((CountdownViewHolder) holder);
            }
        }
        return holder;
    }

}
