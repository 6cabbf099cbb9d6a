/*
 * Holds the logged-in user in a static field and mirrors it as JSON to the private preference file
 * session, under key usr. save(User, boolean) always updates memory and, when asked, writes the
 * JSON or clears the file. restore reads it back and replaces the in-memory user, null included.
 * Accessors treat a null user as logged out and return empty strings for token and uid.
 */
package com.brabevel.mobile.doctorclient.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brabevel.mobile.doctorclient.YYDoctorApplication;
import com.brabevel.mobile.doctorclient.activities.LoginActivity;
import com.brabevel.mobile.doctorclient.utils.GsonUtils;

import java.io.Serializable;
import java.lang.reflect.Type;

public class Session implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String KEY = "session";
    private static final String KEY_USR = "usr";
    private static User mUsrInfo;

    public static User getmUsrInfo() {
        return mUsrInfo;
    }

    public static void setmUsrInfo(User mUsrInfo) {
        Session.mUsrInfo = mUsrInfo;
    }

    public static boolean isUserInfoEmpty() {
        return mUsrInfo == null;
    }

    /**
     * Returns true when no user is held, after starting LoginActivity from the given activity;
     * false means the caller may go on.
     */
    public static boolean loginIfNeeded(final Activity act) {
        // 判断是否已经登录
        boolean res = isUserInfoEmpty();
        if (res) {
            act.startActivity(new Intent(act, LoginActivity.class));
        }
        return res;
    }

    public static User getSession() {
        return mUsrInfo;
    }

    public static String getToken() {
        return mUsrInfo != null ? mUsrInfo.getToken() : "";
    }

    public static String getUid() {
        return mUsrInfo != null ? mUsrInfo.getUid() : "";
    }

    /**
     * Writes on a new thread with commit, so this method returns before the value is stored.
     */
    public static void save(final String usrString) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences.Editor editor = YYDoctorApplication
                                .getInstance().getSharedPreferences(KEY,
                                        Context.MODE_PRIVATE).edit();
                        editor.putString(KEY_USR, usrString);
                        editor.commit();
                    }
                }
        ).start();
    }

    public static void save(User user, boolean saveToFile) {
        mUsrInfo = user;
        if (!saveToFile) {
            return;
        }
        // A null user wipes the preference file instead of storing a null string.
        if (user == null) {
            clearSavedSession();
        } else {
            save(GsonUtils.toJson(user));
        }
    }

    public static User restore(Context context) {
        User user = null;
        String usrString = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE).getString(KEY_USR, null);
        // Missing or empty text skips parsing; malformed JSON is printed and also yields null.
        if (!TextUtils.isEmpty(usrString)) {
            Type type = new TypeToken<User>() {
            }.getType();
            try {
                user = GsonUtils.fromJson(usrString, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Overwrites memory even with null, so a failed restore leaves the app logged out.
        mUsrInfo = user;
        return user;
    }

    public static void clearSavedSession() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences.Editor editor = YYDoctorApplication
                                .getInstance().getSharedPreferences(KEY,
                                        Context.MODE_PRIVATE).edit();
                        // clear drops every key in this preference file, not only usr.
                        editor.clear().commit();
                    }
                }
        ).start();
    }
}
