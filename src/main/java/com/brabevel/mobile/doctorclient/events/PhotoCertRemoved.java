/*
 * Field-less marker class; an instance carries no data beyond its type.
 */
package com.brabevel.mobile.doctorclient.events;

/**
 * 资格认证图片已删除事件
 */
public class PhotoCertRemoved {
    public PhotoCertRemoved() {
    }
}
