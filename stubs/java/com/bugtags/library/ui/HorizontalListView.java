// Stand-in for the bug-report library com.bugtags.library, which can't be had here: written only
// from what its tag-edit screen com.bugtags.library.fragment.s calls, so that s runs.
package com.bugtags.library.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right, one child per adapter item, scrolled by dragging. A tap on an item
 * goes to the item click listener; a tap beside the items goes to the click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter a;
    private OnClickListener b;
    /** How far the items are scrolled to the left, in pixels. */
    private int c;
    private final GestureDetector d;
    private final DataSetObserver e = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        d = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                f((int) event.getX(), (int) event.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent first, MotionEvent event, float dx, float dy) {
                c += (int) dx;
                requestLayout();
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return a;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (a != null) {
            a.unregisterDataSetObserver(e);
        }
        a = adapter;
        if (a != null) {
            a.registerDataSetObserver(e);
        }
        c = 0;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /** AdapterView refuses click listeners; here it gets the taps beside the items. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        b = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return d.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One child per item, made again from the adapter (with the old child to reuse) on each pass.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        int count = a == null ? 0 : a.getCount();
        int childHeight = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < count; i++) {
            View child = a.getView(i, i < old.length ? old[i] : null, this);
            LayoutParams params = child.getLayoutParams();
            addViewInLayout(child, -1, params == null ? generateDefaultLayoutParams() : params, true);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeight);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        c = Math.max(0, Math.min(c, total - (right - left - getPaddingLeft() - getPaddingRight())));
        int x = getPaddingLeft() - c;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private void f(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                performItemClick(child, i, a.getItemId(i));
                return;
            }
        }
        if (b != null) {
            b.onClick(this);
        }
    }
}
