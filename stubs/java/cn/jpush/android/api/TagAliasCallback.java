// Stand-in for the JPush client library (cn.jpush.android.api), which can't be had here (it talks to
// the maker's push servers): the answer to JPushInterface.setAliasAndTags. Written from the app's callers.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** code 0: alias and tags were kept and are given back; otherwise nothing changed. */
    void onResult(int code, String alias, Set<String> tags);
}
