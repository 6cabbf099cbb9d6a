// Stand-in for the bug-report library com.bugtags.library, which can't be had here: written only
// from what its tag-edit screen com.bugtags.library.fragment.s calls, so that s runs.
package com.bugtags.library.fragment;

import android.view.View;

/** Cancel button: tells the host (s.h). */
final class u_2 implements View.OnClickListener {

    private final s a;

    u_2(s a) {
        this.a = a;
    }

    @Override
    public void onClick(View view) {
        a.h();
    }
}
