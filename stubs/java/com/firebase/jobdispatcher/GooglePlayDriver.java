/*
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver (com.firebase.jobdispatcher), which no
 * registry here serves: Google Play's scheduler is not rebuilt, so a job starts its service now.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    void schedule(Job job) {
        // Runs without Google Play services, which the library's driver needs.
        context.startService(new Intent(context, job.service).putExtra(Job.EXTRA_TAG, job.tag));
    }
}
