// Stand-in for the bug-report library com.bugtags.library, which can't be had here: written only
// from what its tag-edit screen com.bugtags.library.fragment.s calls, so that s runs.
package com.bugtags.library.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A screen's result as it goes to the host: a the screen, b the screen it goes to (null: the host),
 * c the bundle, d the request code, e the result code (s sets 200 when it finishes), f the flag the
 * screen passed.
 */
public class g {

    public Fragment a;
    public Object b;
    public Bundle c;
    public int d;
    public int e;
    public boolean f;

    public static g a(Fragment from, Object to, Bundle params, int requestCode, boolean flag) {
        g r = new g();
        r.a = from;
        r.b = to;
        r.c = params;
        r.d = requestCode;
        r.f = flag;
        return r;
    }
}
