/*
 * Keeps the context it is built with, exactly as passed, in a final field.
 */
package com.elvatra.newphotolab.util;

import android.content.Context;

/**
 * Holds the application context for the screen that creates it.
 */
public class ContextHelper {
    private final Context context;

    public ContextHelper(Context context) {
        this.context = context;
    }
}
