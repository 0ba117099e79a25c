/*
 * Process-wide singleton that sets up the app. createActor stores the context, reads the node url,
 * signs in and only then opens the latch. Code that calls waitForReady therefore sees all of that
 * done before it goes on.
 */
package com.lorledor.im;

import android.app.Application;

import com.lorledor.core.auth.SignIn;
import com.lorledor.dreamers.R;
import com.lorledor.im.util.ActorSDKMessenger;
import com.lorledor.runtime.android.AndroidContext;

import java.util.concurrent.CountDownLatch;

public class ActorSDK {

    private static final ActorSDK INSTANCE = new ActorSDK();

    public ActorStyle style = new ActorStyle();

    /**
     * Count of one: the countDown in createActor releases every current and future waiter.
     */
    private final CountDownLatch ready = new CountDownLatch(1);
    /**
     * Null until createActor has run.
     */
    private String nodeUrl;

    public static ActorSDK sharedActor() {
        return INSTANCE;
    }

    /**
     * Called at the app's start: sets the context, reads the node server's url and signs in.
     */
    public void createActor(Application application) {
        AndroidContext.setContext(application);
        nodeUrl = application.getString(R.string.node_url);
        SignIn.signIn(ActorSDKMessenger.messenger());
        // Counted down last, so a thread that passes await also sees nodeUrl and the sign-in that
        // happened before it.
        ready.countDown();
    }

    /**
     * Blocks until createActor has run.
     */
    public void waitForReady() {
        try {
            ready.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns without waiting any longer.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The node server, without a port: callers append ":3000/..." or ":3040/pic_st/...".
     */
    public String getNodeUrl() {
        return nodeUrl;
    }

    /**
     * The app's folder on external storage.
     */
    public String getDirectory() {
        return "IM";
    }
}
