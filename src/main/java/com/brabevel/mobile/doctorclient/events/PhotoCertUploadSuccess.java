/*
 * Field-less marker class; an instance carries no data beyond its type.
 */
package com.brabevel.mobile.doctorclient.events;

/**
 * 资格图片上传成功事件
 */
public class PhotoCertUploadSuccess {
    public PhotoCertUploadSuccess() {
    }

}
