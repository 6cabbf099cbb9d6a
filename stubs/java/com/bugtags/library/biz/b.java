// Stand-in for the bug-report library com.bugtags.library, which can't be had here: written only
// from what its tag-edit screen com.bugtags.library.fragment.s calls, so that s runs.
package com.bugtags.library.biz;

import com.bugtags.library.utils.g;

/** The library's state: d() the members a tag can be assigned to (null until a(g) gives them). */
public class b {

    private static final b a = new b();
    private g b;

    public static b a() {
        return a;
    }

    public void a(g members) {
        b = members;
    }

    public g d() {
        return b;
    }
}
