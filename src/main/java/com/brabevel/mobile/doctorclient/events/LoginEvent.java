/*
 * Field-less marker class; order fragments receive it to reload page 1 with the new session token.
 */
package com.brabevel.mobile.doctorclient.events;

/**
 * 登入事件
 */
public class LoginEvent {
    public LoginEvent() {
    }

}
