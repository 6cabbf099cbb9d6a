/*
 * A vertical layout with a header TextView as child 0 and the list as child 1.
 * onInterceptTouchEvent takes the gesture once the finger moves down past the touch slop while the
 * list is at the top. onTouchEvent then sizes the header to half the drag. Releasing at full
 * header height calls refresh, which keeps the header open until completeRefresh.
 */
package com.brabevel.mobile.doctorclient.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevel.mobile.doctorclient.R;

/**
 * 下拉刷新容器：唯一的子View（列表）在顶部时下拉，松手超过头部高度即刷新
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mRefreshListener;
	private TextView mHeader;
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mDownY;
	private boolean mDragging;
	private boolean mRefreshing;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (56 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		// The height starts at 0, so the header stays hidden until it is dragged or refreshing.
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * 显示正在刷新并通知监听者
	 */
	public void refresh() {
		mRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		mHeader.setText(R.string.ptr_refreshing);
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	public void completeRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		mHeader.getLayoutParams().height = height;
		mHeader.requestLayout();
	}

	/** 列表已在顶部（不能再向上滚动） */
	private boolean isTargetAtTop() {
		// With no list child, the view counts as being at the top.
		View target = getChildCount() > 1 ? getChildAt(1) : null;
		return target == null || !target.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing && ev.getY() - mDownY > mTouchSlop && isTargetAtTop()) {
				mDragging = true;
			}
			break;
		}
		// Returning true takes the rest of the gesture away from the child.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing) {
				// 阻尼：头部高度为下拉距离的一半
				int height = (int) Math.max(0, (ev.getY() - mDownY) / 2);
				setHeaderHeight(height);
				mHeader.setText(height >= mHeaderHeight ? R.string.ptr_release : R.string.ptr_pull);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			if (!mRefreshing) {
				// Only a real release at full height refreshes; a cancel or a short pull collapses
				// the header.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && mHeader.getLayoutParams().height >= mHeaderHeight) {
					refresh();
				} else {
					setHeaderHeight(0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
