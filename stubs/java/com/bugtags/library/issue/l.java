// Stand-in for the bug-report library com.bugtags.library, which can't be had here: written only
// from what its tag-edit screen com.bugtags.library.fragment.s calls, so that s runs.
package com.bugtags.library.issue;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag as s edits it (argument "tag"): a() the description, b() the type, c() the priority, d()
 * the assignee's member id.
 */
public class l implements Parcelable {

    private final String a;
    private final int b;
    private final int c;
    private final String d;

    public l(String des, int type, int priority, String assignee) {
        a = des;
        b = type;
        c = priority;
        d = assignee;
    }

    public String a() {
        return a;
    }

    public int b() {
        return b;
    }

    public int c() {
        return c;
    }

    public String d() {
        return d;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(a);
        out.writeInt(b);
        out.writeInt(c);
        out.writeString(d);
    }

    public static final Creator<l> CREATOR = new Creator<l>() {
        @Override
        public l createFromParcel(Parcel in) {
            return new l(in.readString(), in.readInt(), in.readInt(), in.readString());
        }

        @Override
        public l[] newArray(int size) {
            return new l[size];
        }
    };
}
