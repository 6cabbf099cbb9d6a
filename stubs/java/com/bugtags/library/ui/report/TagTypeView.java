// Stand-in for the bug-report library com.bugtags.library, which can't be had here: written only
// from what its tag-edit screen com.bugtags.library.fragment.s calls, so that s runs.
package com.bugtags.library.ui.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bugtags.library.R;

/** The tag's type: an index into btg_tag_types; each tap moves to the next type. */
public class TagTypeView extends a {

    private int g;

    public TagTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(0);
    }

    public void setType(int type) {
        g = type;
        String[] types = getResources().getStringArray(R.array.btg_tag_types);
        d.setText(getResources().getString(R.string.btg_tag_type, type >= 0 && type < types.length ? types[type] : String.valueOf(type)));
    }

    public int getType() {
        return g;
    }

    @Override
    public void onClick(View view) {
        setType((g + 1) % getResources().getStringArray(R.array.btg_tag_types).length);
        super.onClick(view);
    }
}
