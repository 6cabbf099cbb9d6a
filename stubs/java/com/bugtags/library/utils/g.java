// Stand-in for the bug-report library com.bugtags.library, which can't be had here: written only
// from what its tag-edit screen com.bugtags.library.fragment.s calls, so that s runs.
package com.bugtags.library.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A JSON value (array or object), as s reads the member list: d() the number of entries, a(i) the
 * i-th entry, c(key) a string field ("" when absent), e(key) a boolean field (false when absent),
 * a(key, value) sets a boolean field. Entries are views of the same JSON, so what is set stays.
 */
public class g {

    private final Object a;

    /** Parses a JSON array or object, e.g. [{"id":"1","nickname":"...","avatar":"...","checked":true}]. */
    public g(String json) {
        try {
            a = new JSONTokener(json).nextValue();
        } catch (JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    public g(Object value) {
        a = value;
    }

    public int d() {
        return a instanceof JSONArray ? ((JSONArray) a).length() : a instanceof JSONObject ? ((JSONObject) a).length() : 0;
    }

    public g a(int index) {
        Object entry = a instanceof JSONArray ? ((JSONArray) a).opt(index) : null;
        return entry == null ? null : new g(entry);
    }

    public String c(String key) {
        return a instanceof JSONObject ? ((JSONObject) a).optString(key) : "";
    }

    public boolean e(String key) {
        return a instanceof JSONObject && ((JSONObject) a).optBoolean(key);
    }

    public void a(String key, boolean value) {
        try {
            ((JSONObject) a).put(key, value);
        } catch (JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    @Override
    public String toString() {
        return String.valueOf(a);
    }
}
