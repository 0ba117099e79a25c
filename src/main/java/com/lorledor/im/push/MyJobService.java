/*
 * Logs the tag of each job the dispatcher starts and reports at once that no work stays running.
 */
package com.lorledor.im.push;

import android.util.Log;

import com.firebase.jobdispatcher.JobService;

/**
 * The job MyFirebaseMessagingService schedules for work too long for a push message.
 */
public class MyJobService extends JobService {

    /**
     * Log tag shared by every message this service writes.
     */
    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(String tag) {
        Log.d(TAG, "Job started: " + tag);
        // Nothing is left running, so the job is done.
        return false;
    }
}
