/*
 * Opened from a chat-request notification carrying the sender's id as a string, plus the
 * notification's reqCode. It drops the pending request, cancels the notification and shows one
 * line naming the sender.
 */
package com.lorledor.im.controllers.whatsapp;

import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.lorledor.core.viewmodel.UserVM;
import com.lorledor.im.push.MyFirebaseMessagingService;
import com.lorledor.im.util.ActorSDKMessenger;

/**
 * A chat request from the user "id", opened from its notification.
 */
public class ChatRequestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra("id");
        MyFirebaseMessagingService.removeReq(id);
        NotificationManagerCompat.from(this).cancel(getIntent().getIntExtra("reqCode", 0));

        // "id" must be a decimal long; anything else throws here. An unknown user falls back to
        // the raw id in the text.
        UserVM user = ActorSDKMessenger.users().get(Long.parseLong(id));
        TextView request = new TextView(this);
        // setPadding takes pixels, so the inset is 32 px on every side whatever the screen
        // density.
        request.setPadding(32, 32, 32, 32);
        request.setText((user != null ? user.getName().get() : id) + " sent you a chat request");
        setContentView(request);
    }
}
