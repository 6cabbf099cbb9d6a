// Stand-in for the bug-report library com.bugtags.library, which can't be had here: written only
// from what its tag-edit screen com.bugtags.library.fragment.s calls, so that s runs.
package com.bugtags.library.utils;

import android.util.Log;

/** Debug log, tagged with the caller's class. */
public class i {

    public static void a(Object from, String message) {
        Log.d(from == null ? "btg" : from.getClass().getSimpleName(), message);
    }
}
