// Stand-in for the bug-report library com.bugtags.library, which can't be had here: written only
// from what its tag-edit screen com.bugtags.library.fragment.s calls, so that s runs.
package com.bugtags.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the library's screens. The view is the layout a() inflated, filled by a(ViewGroup, Bundle).
 * a_3 holds the arguments, b_3 the request code (the target request code set with
 * setTargetFragment, 0 if none), d_2 the host: the parent fragment if there is one, else the
 * activity; it must implement d.
 */
public abstract class a extends Fragment {

    protected Bundle a_3;
    protected int b_3;
    protected d d_2;

    /** The layout id of the screen. */
    protected abstract int a();

    /** Fills the inflated layout. */
    protected abstract void a(ViewGroup view, Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        d_2 = (d) (getParentFragment() != null ? getParentFragment() : context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_3 = getArguments();
        b_3 = getTargetRequestCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(a(), container, false);
        a(view, savedInstanceState);
        return view;
    }

    /** The context the screen runs in. */
    protected Context c() {
        return getActivity();
    }

    /** The screen is shown: logged for the report's trail of steps. */
    protected void f() {
        com.bugtags.library.utils.i.a(this, "resume");
    }

    /** The screen is left. */
    protected void g() {
        com.bugtags.library.utils.i.a(this, "pause");
    }
}
