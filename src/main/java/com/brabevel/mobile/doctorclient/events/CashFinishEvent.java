/*
 * Field-less marker class; an instance carries no data beyond its type.
 */
package com.brabevel.mobile.doctorclient.events;

/**
 * 提现完成
 */
public class CashFinishEvent {
    public CashFinishEvent() {
    }

}
