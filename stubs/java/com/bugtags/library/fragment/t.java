// Stand-in for the bug-report library com.bugtags.library, which can't be had here: written only
// from what its tag-edit screen com.bugtags.library.fragment.s calls, so that s runs.
package com.bugtags.library.fragment;

import android.view.View;

/** Finish button: hands the description and tags on (s.i). */
final class t implements View.OnClickListener {

    private final s a;

    t(s a) {
        this.a = a;
    }

    @Override
    public void onClick(View view) {
        a.i();
    }
}
