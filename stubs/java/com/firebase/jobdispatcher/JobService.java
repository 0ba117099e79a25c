/*
 * Stand-in for Firebase JobDispatcher's JobService (com.firebase.jobdispatcher), which no registry
 * here serves: a service that runs its job when FirebaseJobDispatcher starts it, then stops unless
 * onStartJob says work is still going on.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /**
     * Runs the job with this tag; returns true while work is still going on.
     */
    public abstract boolean onStartJob(String tag);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the tag reaches the job, not JobParameters, and there is no jobFinished for later
        // work.
        if (!onStartJob(intent == null ? null : intent.getStringExtra(Job.EXTRA_TAG))) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
