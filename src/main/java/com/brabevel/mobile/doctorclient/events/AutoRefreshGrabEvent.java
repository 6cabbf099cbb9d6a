/*
 * Field-less marker class posted on the default EventBus; GrabOrderFragment receives it to scroll
 * to the top and refresh.
 */
package com.brabevel.mobile.doctorclient.events;

/**
 * 抢单列表自动刷新事件
 */
public class AutoRefreshGrabEvent {
    public AutoRefreshGrabEvent() {
    }

}
