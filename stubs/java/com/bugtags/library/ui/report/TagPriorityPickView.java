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
 * The priority picker: one choice per entry of btg_tag_priorities; the chosen one is selected, and
 * a tap on a choice selects it and reports it to the listener (a).
 */
public class TagPriorityPickView extends LinearLayout {

    public interface a {
        void a(TagPriorityPickView view, int priority);
    }

    private a b;

    public TagPriorityPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        String[] priorities = getResources().getStringArray(R.array.btg_tag_priorities);
        for (int i = 0; i < priorities.length; i++) {
            final int priority = i;
            TextView choice = new TextView(context);
            choice.setText(priorities[i]);
            choice.setGravity(Gravity.CENTER);
            choice.setTextColor(getResources().getColor(R.color.btg_text));
            choice.setBackgroundResource(R.drawable.btg_tag_bg);
            choice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setPriority(priority);
                    if (b != null) {
                        b.a(TagPriorityPickView.this, priority);
                    }
                }
            });
            addView(choice, new LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.btg_report_tag_height), 1));
        }
        setPriority(0);
    }

    public void setPriorityListener(a listener) {
        b = listener;
    }

    public void setPriority(int priority) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == priority);
        }
    }
}
