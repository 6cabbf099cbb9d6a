// Stand-in for the bug-report library com.bugtags.library, which can't be had here: written only
// from what its tag-edit screen com.bugtags.library.fragment.s calls, so that s runs.
package com.bugtags.library.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A screen's result as it goes to the host: c the bundle, e the result code (s sets 200 when it
 * finishes). The host reads only the bundle, so the other arguments of a() are not kept.
 */
public class g {

    public Bundle c;
    public int e;

    public static g a(Fragment from, Object to, Bundle params, int requestCode, boolean flag) {
        g r = new g();
        r.c = params;
        return r;
    }
}
