// Stand-in for the JPush client library (cn.jpush.android.api), which can't be had here (it talks to
// the maker's push servers). Written from the app's callers (JPushController, SelectCityActivity and
// the push receiver). It keeps the alias and tags it is given (getAlias/getTags read them back) and
// hands a message to the app's receiver through deliverMessage, as the service would.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** Longest alias or tag kept. */
    private static final int MAX_LENGTH = 40;

    private static boolean debug;
    private static Context appContext;
    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        // Here init only keeps the application context for deliverMessage; the real JPush init
        // also starts the push service and registers the device with the push servers.
        appContext = context.getApplicationContext();
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        setAliasAndTags(context, alias, tags, null);
    }

    /**
     * A null alias or null tags leave the kept value as it is; "" clears the alias and an empty set
     * the tags. If the alias or any tag breaks the rule of filterValidTags nothing is kept and the
     * callback gets code 1. The callback runs on the main thread.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, final TagAliasCallback callback) {
        // The check and the keeping are done locally here; the real library sends the alias and
        // tags to its servers, and the callback reports their answer.
        boolean valid = alias == null || alias.length() == 0 || isValid(alias);
        if (tags != null) {
            for (String tag : tags) {
                valid &= isValid(tag);
            }
        }
        final int code = valid ? 0 : 1;
        if (valid) {
            if (alias != null) {
                JPushInterface.alias = alias.length() == 0 ? null : alias;
            }
            if (tags != null) {
                JPushInterface.tags = Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
            }
        }
        if (debug) {
            android.util.Log.d("JPushInterface", "setAliasAndTags " + alias + " " + tags + " -> " + code);
        }
        if (callback != null) {
            final String keptAlias = JPushInterface.alias;
            final Set<String> keptTags = JPushInterface.tags;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(code, keptAlias, keptTags);
                }
            });
        }
    }

    /** Keeps the tags of 1 to 40 letters (any script), digits and '_'. */
    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<String>();
        if (tags != null) {
            for (String tag : tags) {
                if (isValid(tag)) {
                    valid.add(tag);
                }
            }
        }
        return valid;
    }

    private static boolean isValid(String name) {
        if (name == null || name.length() == 0 || name.length() > MAX_LENGTH) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return false;
            }
        }
        return true;
    }

    /** The alias kept, or null. */
    public static String getAlias() {
        return alias;
    }

    /** The tags kept (never null). */
    public static Set<String> getTags() {
        return tags;
    }

    /**
     * Delivers a custom message to the app as the service does: a broadcast of
     * ACTION_MESSAGE_RECEIVED to the app's own package (also its category), with the message text
     * in EXTRA_MESSAGE and the extras JSON in EXTRA_EXTRA. Nothing is delivered before init().
     */
    public static boolean deliverMessage(String message, String extras) {
        // The real JPushInterface has no such method: its service sends this broadcast when a
        // custom message arrives from the push servers.
        if (appContext == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.setPackage(appContext.getPackageName());
        intent.addCategory(appContext.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extras);
        appContext.sendBroadcast(intent);
        return true;
    }
}
