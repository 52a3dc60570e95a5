/*
 * Keeps one shared wrapper over a private preference file and reads and writes string values in
 * it. getInstance always stores the caller's application context, never an Activity. It rebuilds
 * the wrapper only when a later call brings a different application context.
 */
package com.elvatra.newphotolab.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One instance over the app's preferences, holding string values.
 */
public class SharedPrefs {
    private static SharedPrefs instance;
    private final Context appContext;
    private final SharedPreferences preferences;

    private SharedPrefs(Context appContext) {
        this.appContext = appContext;
        preferences = appContext.getSharedPreferences("newphotolab_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The instance of this application; a new application (a new process) gets its own.
     */
    public static synchronized SharedPrefs getInstance(Context context) {
        // The contexts are compared by identity. Every Activity or Service of one application
        // gives the same application context, so in practice the wrapper is built once per
        // process.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new SharedPrefs(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The stored value, or "" when nothing is stored under key.
     */
    public String getValue(String key) {
        return preferences.getString(key, "");
    }

    public void setValue(String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so
        // getValue sees the new value straight away.
        preferences.edit().putString(key, value).apply();
    }
}
