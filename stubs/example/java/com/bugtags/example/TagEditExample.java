// Example host of the bug-report library's tag-edit screen com.bugtags.library.fragment.s, run on the
// library stand-in (stubs/java/com/bugtags, stubs/res): an activity that shows the screen with the tag
// it was started with (extra "tag", a com.bugtags.library.issue.l) and does the host's part of
// com.bugtags.library.fragment.d. Run it with `mvn -q test -Dtest=TagEditExampleTest`.
package com.bugtags.example;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

import com.bugtags.library.base.g;
import com.bugtags.library.fragment.d;
import com.bugtags.library.fragment.s;

public class TagEditExample extends FragmentActivity implements d {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            s screen = new s();
            screen.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commit();
        }
    }

    /** A picker opened under a tag view: hide the keyboard to make room for it. */
    @Override
    public void a() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /** Cancelled: close without a result. */
    @Override
    public void b() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /** Finished: hand the bundle (type, priority, assignee, des) back to the caller. */
    @Override
    public void a(g r) {
        setResult(RESULT_OK, new Intent().putExtras(r.c));
        finish();
    }
}
