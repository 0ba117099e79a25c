/*
 * Posts runnables to a handler bound to the main looper, so code on any thread can queue work that
 * runs later on the UI thread, in posting order.
 */
package com.lorledor.runtime;

import android.os.Handler;
import android.os.Looper;

public class Runtime {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void postToMainThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }
}
