/*
 * Stores the application context taken from whatever context is passed in, so the static field
 * does not hold on to an activity; getContext returns null until setContext has run.
 */
package com.lorledor.runtime.android;

import android.content.Context;

/**
 * The application context, set once at the app's start, for code that has no context of its own.
 */
public class AndroidContext {

    private static Context context;

    public static void setContext(Context context) {
        AndroidContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
