/*
 * Draws one equal-width title per ViewPager page, with an underline that follows the swipe.
 * setViewPager builds the tabs from the adapter and hooks a page listener. onPageScrolled stores
 * the page and offset that onDraw uses to place the underline, and onPageSelected moves the
 * selected state. Tab clicks call setCurrentItem, whose result comes back through the same
 * listener.
 */
package com.brabevel.mobile.doctorclient.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与ViewPager绑定的标签栏：每页一个等宽的标题，当前页标题为选中状态，下方有跟随滑动的指示线
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private ColorStateList mTextColor;
	private Paint mIndicatorPaint = new Paint();
	private int mIndicatorHeight;
	private int mCurrentPosition;
	private float mCurrentOffset;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the tab row to the full width, so the weight-1 tabs share it
		// equally. Turning drawing on lets onDraw paint the underline.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The underline is 2 dp high and dark gray until a colour list is set.
		mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
		mIndicatorPaint.setColor(Color.DKGRAY);
	}

	/**
	 * 标题文字颜色，选中的标题使用state_selected的颜色，指示线也用该颜色
	 */
	public void setTextColorDrawableResource(int resId) {
		mTextColor = getResources().getColorStateList(resId);
		mIndicatorPaint.setColor(mTextColor.getColorForState(new int[] {android.R.attr.state_selected},
				mTextColor.getDefaultColor()));
		// This recolours tabs that are already built, so the method works whether it is called
		// before or after setViewPager.
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			((TextView) mTabsContainer.getChildAt(i)).setTextColor(mTextColor);
		}
		invalidate();
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mCurrentPosition = position;
				mCurrentOffset = positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				updateSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mTabsContainer.removeAllViews();
		// The pager needs its adapter before this call. The tabs are rebuilt from scratch each
		// time.
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			if (mTextColor != null) {
				tab.setTextColor(mTextColor);
			}
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// The current page is marked at once rather than waiting for the listener.
		mCurrentPosition = pager.getCurrentItem();
		updateSelected(mCurrentPosition);
	}

	private void updateSelected(int position) {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			mTabsContainer.getChildAt(i).setSelected(i == position);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTabsContainer.getChildCount() == 0) {
			return;
		}
		// 指示线在当前标题与下一个标题之间按滑动比例移动
		View current = mTabsContainer.getChildAt(mCurrentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		// With offset 0.25 between tab 0 (0-100) and tab 1 (100-200), left becomes 25 and right
		// becomes 125. On the last tab there is no next tab, so the line stays under it.
		if (mCurrentOffset > 0 && mCurrentPosition < mTabsContainer.getChildCount() - 1) {
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			left += (next.getLeft() - left) * mCurrentOffset;
			right += (next.getRight() - right) * mCurrentOffset;
		}
		// The line sits along the bottom edge and is mIndicatorHeight pixels tall.
		canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
	}
}
