/*
 * Two-step contract: implementers give up resources in one call and rebuild them in the other.
 */
package com.brabevel.mobile.doctorclient.i;

public interface IResourceDischarger {
	/**
	 * 释放页面资源
	 */
	public void releaseResource();

	/**
	 * 重新加载资源
	 */
	public void reloadResource();
}
