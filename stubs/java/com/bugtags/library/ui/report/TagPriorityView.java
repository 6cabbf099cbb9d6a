// Stand-in for the bug-report library com.bugtags.library, which can't be had here: written only
// from what its tag-edit screen com.bugtags.library.fragment.s calls, so that s runs.
package com.bugtags.library.ui.report;

import android.content.Context;
import android.util.AttributeSet;

import com.bugtags.library.R;

/** The tag's priority: an index into btg_tag_priorities, picked in its slave TagPriorityPickView. */
public class TagPriorityView extends a {

    private int g;

    public TagPriorityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPriority(0);
    }

    public void setPriority(int priority) {
        g = priority;
        String[] priorities = getResources().getStringArray(R.array.btg_tag_priorities);
        d.setText(getResources().getString(R.string.btg_tag_priority,
                priority >= 0 && priority < priorities.length ? priorities[priority] : String.valueOf(priority)));
    }

    public int getPriority() {
        return g;
    }
}
