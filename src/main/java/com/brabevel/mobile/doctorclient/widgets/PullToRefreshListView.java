/*
 * Only the class differs from LoadMoreListView; the footer and load-more behaviour are all
 * inherited.
 */
package com.brabevel.mobile.doctorclient.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在PullToRefreshView中的列表，下拉刷新由外层PullToRefreshView处理，加载更多继承自LoadMoreListView
 */
public class PullToRefreshListView extends LoadMoreListView {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
