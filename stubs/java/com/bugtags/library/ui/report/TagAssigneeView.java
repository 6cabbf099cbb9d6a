// Stand-in for the bug-report library com.bugtags.library, which can't be had here: written only
// from what its tag-edit screen com.bugtags.library.fragment.s calls, so that s runs.
package com.bugtags.library.ui.report;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bugtags.library.R;
import com.bugtags.library.ui.rounded.CircleImageView;

/**
 * The tag's assignee: the member's avatar (left image), name and an arrow; the member list is its
 * slave view. getAssignee() is the member id (null when none).
 */
public class TagAssigneeView extends a {

    private final CircleImageView g;
    private final ImageView h;
    private String i;

    public TagAssigneeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = getResources().getDimensionPixelSize(R.dimen.btg_report_tag_assignee_size);
        g = new CircleImageView(context, null);
        addView(g, 0, new LayoutParams(size, size));
        h = new ImageView(context);
        addView(h, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        d.setText(R.string.btg_tag_assignee_none);
    }

    /** Left image resource. */
    public TagAssigneeView a(int resId) {
        g.setImageResource(resId);
        return this;
    }

    /** Right image resource. */
    public TagAssigneeView b(int resId) {
        h.setImageResource(resId);
        return this;
    }

    /** The name shown. */
    public TagAssigneeView a(String name) {
        d.setText(name);
        return this;
    }

    public ImageView getLeftImage() {
        return g;
    }

    public void setAssignee(String assignee) {
        i = assignee;
    }

    public String getAssignee() {
        return i;
    }
}
