// Stand-in for the bug-report library com.bugtags.library, which can't be had here: written only
// from what its tag-edit screen com.bugtags.library.fragment.s calls, so that s runs.
package com.bugtags.library.ui.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugtags.library.R;

/**
 * A tag view: a row showing one field of the tag. A tap reports it to the state listener (a_2),
 * which decides which tag view is current: c() makes this one current (selected, its slave view,
 * the picker below it, shown), b() makes it not current (slave hidden).
 */
public class a extends LinearLayout implements View.OnClickListener {

    public interface a_2 {
        void a(a tagView);
    }

    /** The text of the row. */
    protected final TextView d;
    private a_2 e;
    private View f;

    public a(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.btg_tag_bg);
        d = new TextView(context);
        d.setTextColor(getResources().getColor(R.color.btg_text));
        addView(d, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setOnClickListener(this);
    }

    public void setStateListener(a_2 listener) {
        e = listener;
    }

    public void setSlaveView(View slave) {
        f = slave;
        f.setVisibility(isSelected() ? VISIBLE : GONE);
    }

    /** Not current. */
    public void b() {
        setSelected(false);
        if (f != null) {
            f.setVisibility(GONE);
        }
    }

    /** Current. */
    public void c() {
        setSelected(true);
        if (f != null) {
            f.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (e != null) {
            e.a(this);
        }
    }
}
