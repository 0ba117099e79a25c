/*
 * Keeps the signed-in user's id, the known users by id, one list of message texts for each peer,
 * and two settings. onLoggedIn replaces the id and the users. sendMessage and ChatActivity both go
 * through getConversation, so they share the same list for a peer. The settings are read from the
 * "settings" preferences on every call, so AndroidContext must have its context before either
 * getter runs.
 */
package com.lorledor.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorledor.core.entity.Peer;
import com.lorledor.core.viewmodel.UserVM;
import com.lorledor.runtime.android.AndroidContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The signed-in user's messenger: who that user is, the users it knows, each peer's conversation
 * and the messenger's settings.
 */
public class Messenger {

    /**
     * Zero until onLoggedIn has run.
     */
    private long myUid;
    private final HashMap<Long, UserVM> users = new HashMap<>();
    /**
     * Keyed by Peer, which compares by id, so Peer.fromUniqueId(5) called twice finds the same
     * list.
     */
    private final HashMap<Peer, ArrayList<String>> conversations = new HashMap<>();

    /**
     * Called once signed in, with the signed-in user's id and the users the contact sync gave.
     */
    public synchronized void onLoggedIn(long myUid, List<UserVM> contacts) {
        this.myUid = myUid;
        // Clearing first drops the users of an earlier sign-in; if two contacts share an id, the
        // later one wins.
        users.clear();
        for (UserVM user : contacts) {
            users.put(user.getId(), user);
        }
    }

    public synchronized long myUid() {
        return myUid;
    }

    public HashMap<Long, UserVM> getUsers() {
        return users;
    }

    public synchronized void sendMessage(Peer peer, String text) {
        getConversation(peer).add(text);
    }

    public synchronized ArrayList<String> getConversation(Peer peer) {
        // Creates the list on first use and keeps it, so every later call returns that same list.
        if (!conversations.containsKey(peer)) {
            conversations.put(peer, new ArrayList<String>());
        }
        return conversations.get(peer);
    }

    public boolean isLocationEnabled() {
        // Location is off, and the notification sound below is on, until a value is stored.
        return settings().getBoolean("location_enabled", false);
    }

    public boolean isNotificationSoundEnabled() {
        return settings().getBoolean("notification_sound", true);
    }

    private SharedPreferences settings() {
        return AndroidContext.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }
}
