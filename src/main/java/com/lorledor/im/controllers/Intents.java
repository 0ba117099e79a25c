/*
 * Builds the intent that opens ChatActivity for a peer.
 */
package com.lorledor.im.controllers;

import android.content.Context;
import android.content.Intent;

import com.lorledor.core.entity.Peer;
import com.lorledor.im.controllers.conversation.ChatActivity;

public class Intents {

    /**
     * The dialog screen with the peer. It lists the conversation and has no input, so compose
     * changes nothing there.
     */
    public static Intent openDialog(Peer peer, boolean compose, Context context) {
        Intent intent = new Intent(context, ChatActivity.class);
        // Only the long id travels in the intent; ChatActivity reads it back with a default of 0.
        intent.putExtra(ChatActivity.EXTRA_PEER, peer.getPeerId());
        return intent;
    }
}
