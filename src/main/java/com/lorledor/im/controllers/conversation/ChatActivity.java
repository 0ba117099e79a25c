/*
 * Opens the conversation with the peer whose id comes in EXTRA_PEER. If the screen was opened from
 * a request notification, it first drops that request and cancels the notification. It then sets
 * the title to the user's name, or to the bare id when the user is unknown, and lists the
 * conversation's texts.
 */
package com.lorledor.im.controllers.conversation;

import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorledor.core.entity.Peer;
import com.lorledor.core.viewmodel.UserVM;
import com.lorledor.im.push.MyFirebaseMessagingService;
import com.lorledor.im.util.ActorSDKMessenger;

/**
 * The dialog with a peer: its conversation's messages, titled with the user's name.
 */
public class ChatActivity extends AppCompatActivity {

    public static final String EXTRA_PEER = "chat_peer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives peer 0.
        long peerId = getIntent().getLongExtra(EXTRA_PEER, 0);
        // Opened from an accepted chat request's notification: "id" is its bundle key.
        if (getIntent().hasExtra("id")) {
            MyFirebaseMessagingService.removeReq(getIntent().getStringExtra("id"));
            // reqCode is the notification id; when it is missing, notification 0 is cancelled.
            NotificationManagerCompat.from(this).cancel(getIntent().getIntExtra("reqCode", 0));
        }
        // An id that isn't among the known users gives null, and the title falls back to the
        // number.
        UserVM user = ActorSDKMessenger.users().get(peerId);
        setTitle(user != null ? user.getName().get() : String.valueOf(peerId));
        ListView messages = new ListView(this);
        // The adapter wraps the messenger's own list, created empty if new; texts added later
        // appear only when the adapter is told its data changed.
        messages.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                ActorSDKMessenger.messenger().getConversation(Peer.fromUniqueId(peerId))));
        setContentView(messages);
    }
}
