package com.belnerix.morneau.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belnerix.morneau.util.StringUtil;

public class SessionStore {
    private static final String SHARED_PREF_URI = "com.belnerix.morneau";
    private static final String TOKEN_KEY = SHARED_PREF_URI + ".token";
    private static final String CAN_LOGIN_NOW_KEY = SHARED_PREF_URI + ".can_login_now";

    /**
     * Created eagerly when the class loads. After setInstance replaces it, getInstance returns the
     * replacement.
     */
    private static SessionStore instance = new SessionStore();
    private VersionData versionData = new VersionData();
    /**
     * Cached copy of the stored flag. -1 means it has not been read yet, and only the value 1
     * skips the file read on later calls.
     */
    private int shouldShowCanLoginNow = -1;

    public static SessionStore getInstance() {
        return instance;
    }

    private String token;

    private SessionStore() {
    }

    public VersionData getVersionData() {
        return versionData;
    }

    /**
     * Tries to retreive token from memory. If it's not availaible, tries to
     * retrive it from file (by first initializing SharedPreferences object to
     * file with key SHARED_PREF_URI). If context is null, it returns null.
     */
    public String getToken(Context context) {
        // A token already in memory wins over the stored one. A null read from the file is not
        // cached, so each later call with a context reads the file again.
        if (token != null) {
            return token;
        } else {
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences(
                        SHARED_PREF_URI, context.MODE_PRIVATE);
                token = prefs.getString(TOKEN_KEY, null);
                return token;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns true when the stored flag is 1, or when no flag has been stored
     * yet (in which case the flag is stored as 0).
     */
    public boolean shouldShowCanLoginNow(Context context) {

        // context must be non-null from here on. The first call with no stored flag stores 0 and
        // returns true, so later calls return false unless something stores 1.
        if (shouldShowCanLoginNow == 1) {
            return true;
        }

        SharedPreferences prefs = context.getSharedPreferences(
                SHARED_PREF_URI, context.MODE_PRIVATE);
        shouldShowCanLoginNow = prefs.getInt(CAN_LOGIN_NOW_KEY, -1);
        if (shouldShowCanLoginNow == -1) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(CAN_LOGIN_NOW_KEY, 0);
            editor.commit();
            return true;
        } else if (shouldShowCanLoginNow == 1) {
            return true;
        }

        return false;
    }

    /**
     * Saves the token to memory and to file by calling
     * getSharedPreferences(SHARED_PREF_URI,context.MODE_PRIVATE) on context.
     * Does nothing if context is null (but sets it in memory)
     */
    public void setToken(String token, Context context) {
        this.token = token;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    SHARED_PREF_URI, context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(TOKEN_KEY, token);
            editor.commit();
        } else {
            Log.e(this.getClass().getName(), "Cannot save token");
        }
    }

    public void removeToken(Context context) {
        this.token = null;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    SHARED_PREF_URI, context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(TOKEN_KEY);
            editor.commit();
        } else {
            Log.e(this.getClass().getName(), "Cannot remove token");
        }
    }

    /**
     * Checks only the in-memory token, so a token that exists only on file counts as logged out
     * until getToken loads it.
     */
    public boolean isLoggedIn() {
        return StringUtil.isNullorEmpty(token) ? false : true;
    }

    public void setVersionData(VersionData versionData) {
        this.versionData = versionData;
    }

    public static void setInstance(SessionStore instance) {
        SessionStore.instance = instance;
    }
}
