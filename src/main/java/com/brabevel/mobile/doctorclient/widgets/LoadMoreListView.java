/*
 * Adds a status footer to a ListView and asks a listener for the next page when the last row comes
 * into view. startLoadMore sets the loading flag and calls the listener, and the caller ends it
 * with setLoadMoreComplete, setLoadMoreFailed or setNoMoreData. While any flag is set, scrolling
 * starts no load. After a failure, only a tap on the footer retries.
 */
package com.brabevel.mobile.doctorclient.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brabevel.mobile.doctorclient.R;

/**
 * 滑到底部自动加载更多的ListView；底部显示加载中、加载失败（点击重试）、已加载全部
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private OnScrollListener mOnScrollListener;
	private TextView mFooterText;
	private boolean mLoading;
	private boolean mFailed;
	private boolean mNoMoreData;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		FrameLayout footer = new FrameLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		mFooterText.setPadding(padding, padding, padding, padding);
		mFooterText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 加载失败时点击重试
				if (mFailed) {
					startLoadMore();
				}
			}
		});
		footer.addView(mFooterText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The footer is added with no data and cannot be selected. It still counts in
		// getFooterViewsCount, which onScroll subtracts.
		addFooterView(footer, null, false);
		// The list registers itself through super, because the overridden setOnScrollListener only
		// stores an outside listener that both scroll callbacks pass events on to.
		super.setOnScrollListener(this);
		updateFooter();
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	/**
	 * 外部的滚动监听和加载更多的监听同时生效
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	public void setLoadMoreComplete() {
		mLoading = false;
		updateFooter();
	}

	public void setLoadMoreFailed() {
		mLoading = false;
		mFailed = true;
		updateFooter();
	}

	/**
	 * 设置是否已加载全部，同时结束加载中、加载失败的状态
	 */
	public void setNoMoreData(boolean noMoreData) {
		mNoMoreData = noMoreData;
		mLoading = false;
		mFailed = false;
		updateFooter();
	}

	private void startLoadMore() {
		if (mOnLoadMoreListener == null) {
			return;
		}
		// The flags are set before the listener runs, so a listener that finishes synchronously
		// leaves its own end state rather than loading.
		mLoading = true;
		mFailed = false;
		updateFooter();
		mOnLoadMoreListener.onLoadMore();
	}

	private void updateFooter() {
		// Zero means no message. Loading wins over failed, and failed wins over no more data; with
		// no flag set, the footer text is hidden.
		int text = 0;
		if (mLoading) {
			text = R.string.lm_loading;
		} else if (mFailed) {
			text = R.string.lm_failed;
		} else if (mNoMoreData) {
			text = R.string.lm_no_more;
		}
		if (text == 0) {
			mFooterText.setVisibility(View.GONE);
		} else {
			mFooterText.setText(text);
			mFooterText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// 有数据且已显示到底部
		int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		if (dataCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& !mLoading && !mFailed && !mNoMoreData) {
			startLoadMore();
		}
	}
}
