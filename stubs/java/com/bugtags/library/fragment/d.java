// Stand-in for the bug-report library com.bugtags.library, which can't be had here: written only
// from what its tag-edit screen com.bugtags.library.fragment.s calls, so that s runs.
package com.bugtags.library.fragment;

/**
 * What a screen calls on its host (the activity or parent fragment that shows it; see a.d_2).
 */
public interface d {

    /** A picker below a tag view opened (priority or assignee): make room for it, e.g. hide the keyboard. */
    void a();

    /** The user cancelled: close the screen. */
    void b();

    /** The screen finished with a result: r.c is its bundle, r.e its result code. */
    void a(com.bugtags.library.base.g r);
}
