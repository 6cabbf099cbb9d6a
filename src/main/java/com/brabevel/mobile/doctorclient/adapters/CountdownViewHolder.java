/*
 * Base class for holders whose row shows a live countdown to an Order's expirationTime.
 * CountdownAdapter calls updateTimeRemaining every second while needUpdate is set, and
 * getCountdownStr turns the milliseconds left into a minutes:seconds label.
 */
package com.brabevel.mobile.doctorclient.adapters;

import android.view.View;

import com.brabevel.mobile.doctorclient.models.Order;

/**
 * Description 拥有倒计时，定时更新UI的ViewHolder
 */

public abstract class CountdownViewHolder extends BaseViewHolder {

    /**
     * Read by CountdownAdapter's tick, which calls updateTimeRemaining only on holders where this
     * is true.
     */
    public boolean needUpdate;

    public CountdownViewHolder(View itemView, int itemViewType) {
        super(itemView, itemViewType);
    }

    public abstract void refreshView(Order mData, int currentPosition);

    /** 设定倒计时更新时自行刷新的UI */
    public abstract void updateTimeRemaining(long currentTime);

    /**
     * Minutes are not capped at 59: 3,725,000 ms left gives second 5 and minute 62, shown as
     * 62:05, and 65,000 ms gives 01:05.
     */
    public static String getCountdownStr(long currentTime, Order mData) {
        String countdownText;

        long timeRemaining = mData.expirationTime - currentTime;

        if (timeRemaining > 0) {
            // 当前秒数
            int second = (int) (timeRemaining / 1000) % 60;
            // 返回总分钟
            int minute = (int) (timeRemaining / (60 * 1000));

            // Each branch pads a value below 10 to two digits with a leading zero.
            if (second < 10) {
                if (minute < 10) {
                    countdownText = "0" + minute + ":0" + second;
                } else {
                    countdownText = minute + ":" + "0" + second;
                }
            } else {
                if (minute < 10) {
                    countdownText = "0" + minute + ":" + second;
                } else {
                    countdownText = minute + ":" + second;
                }
            }
        } else {
            // Zero or negative time left, meaning at or after expiry, shows a placeholder instead
            // of digits.
            countdownText = "--:--";
        }

        return countdownText;
    }

}
