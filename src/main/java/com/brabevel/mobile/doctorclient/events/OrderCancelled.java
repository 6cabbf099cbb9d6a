/*
 * Field-less marker class; GrabOrderFragment receives it to reload its order list from page 1.
 */
package com.brabevel.mobile.doctorclient.events;

/**
 * 用户取消订单
 */
public class OrderCancelled {
    public OrderCancelled() {
    }
}
