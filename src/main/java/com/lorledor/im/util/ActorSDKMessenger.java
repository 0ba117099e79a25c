/*
 * Gives static access to one Messenger created when the class loads, so every caller shares the
 * same users map and own user id.
 */
package com.lorledor.im.util;

import com.lorledor.core.Messenger;
import com.lorledor.core.viewmodel.UserVM;

import java.util.HashMap;

public class ActorSDKMessenger {

    private static final Messenger MESSENGER = new Messenger();

    public static Messenger messenger() {
        return MESSENGER;
    }

    public static HashMap<Long, UserVM> users() {
        return MESSENGER.getUsers();
    }

    public static long myUid() {
        return MESSENGER.myUid();
    }
}
