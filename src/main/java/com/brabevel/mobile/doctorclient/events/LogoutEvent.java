/*
 * Field-less marker class; receivers show the login prompt or clear their order lists.
 */
package com.brabevel.mobile.doctorclient.events;

/**
 * 登出事件
 */
public class LogoutEvent {
    public LogoutEvent() {
    }

}
