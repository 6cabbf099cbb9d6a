// Stand-in for the bug-report library com.bugtags.library, which can't be had here: written only
// from what its tag-edit screen com.bugtags.library.fragment.s calls, so that s runs.
package com.bugtags.library.fragment;

import android.view.View;

/** A tap on the member list outside a member: the same toggle as a tap on the assignee view, so it closes the list. */
final class v implements View.OnClickListener {

    private final s a;

    v(s a) {
        this.a = a;
    }

    @Override
    public void onClick(View view) {
        a.a(a.f);
    }
}
