/*
 * Only R appears in the callback; P exists only as a type parameter.
 */
package com.brabevel.mobile.doctorclient.tasks;

/**
 * 后台任务结束的回调（主线程）。P 为任务进度类型，R 为结果类型。
 */
public interface OnTaskFinishedListener<P, R> {

	void onNetRequest(int task_request_code, R result);
}
