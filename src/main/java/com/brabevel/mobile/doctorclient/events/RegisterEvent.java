/*
 * Field-less marker class; an instance carries no data beyond its type.
 */
package com.brabevel.mobile.doctorclient.events;

/**
 * 注册事件
 */
public class RegisterEvent {
    public RegisterEvent() {
    }

}
