/*
 * Starts the SDK once the platform has created the Application, passing the Application to
 * createActor.
 */
package com.lorledor.im;

import android.app.Application;

public class ActorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActorSDK.sharedActor().createActor(this);
    }
}
