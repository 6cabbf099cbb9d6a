/*
 * Field-less marker class; an instance carries no data beyond its type.
 */
package com.brabevel.mobile.doctorclient.events;

/**
 * 刷新用户账户信息
 */
public class RefreshAccountEvent {
    public RefreshAccountEvent() {
    }

}
