/*
 * Repeats a task on the main looper whichever thread schedules it. mRepeater runs the task and
 * then posts itself again, so each interval counts from the end of the previous run.
 */
package com.brabevel.mobile.doctorclient.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程上每隔 interval 毫秒执行一次任务：startUpdates() 后第一次在一个间隔之后，stopUpdates() 停止。
 */
public class UIUpdater {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mTask;
	private long mInterval;

	private final Runnable mRepeater = new Runnable() {
		@Override
		public void run() {
			mTask.run();
			mHandler.postDelayed(this, mInterval);
		}
	};

	public UIUpdater(Runnable task, long intervalMs) {
		mTask = task;
		mInterval = intervalMs;
	}

	/** 新间隔从下一次执行起生效 */
	public void setInterval(long intervalMs) {
		mInterval = intervalMs;
	}

	public void startUpdates() {
		// Removing first keeps a second start from scheduling a second chain of runs.
		mHandler.removeCallbacks(mRepeater);
		mHandler.postDelayed(mRepeater, mInterval);
	}

	public void stopUpdates() {
		mHandler.removeCallbacks(mRepeater);
	}
}
