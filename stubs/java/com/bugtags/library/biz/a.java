// Stand-in for the bug-report library com.bugtags.library, which can't be had here: written only
// from what its tag-edit screen com.bugtags.library.fragment.s calls, so that s runs.
package com.bugtags.library.biz;

import android.text.TextUtils;

/** Address of an avatar image at the given size in pixels (null when there is no avatar). */
public class a {

    public static String a(String avatar, int size) {
        if (TextUtils.isEmpty(avatar)) {
            return null;
        }
        return avatar + (avatar.indexOf('?') < 0 ? '?' : '&') + "size=" + size;
    }
}
