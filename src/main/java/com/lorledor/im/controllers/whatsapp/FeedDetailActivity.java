/*
 * Opened from a post notification with a FeedObject in "feed". It removes the stored notification
 * and cancels it, then shows the author, text2, and either a text post on a coloured circle or the
 * server's picture. The comment line shows only when showComment is true.
 */
package com.lorledor.im.controllers.whatsapp;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorledor.dreamers.R;
import com.lorledor.im.ActorSDK;
import com.lorledor.im.push.MyFirebaseMessagingService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post, opened from its notification, with its comment when showComment is set.
 */
public class FeedDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);
        // The "feed" extra is required; every line below reads it.
        FeedObject feed = (FeedObject) getIntent().getSerializableExtra("feed");
        MyFirebaseMessagingService.remove(getIntent().getStringExtra("id"));
        NotificationManagerCompat.from(this).cancel(getIntent().getIntExtra("reqCode", 0));

        ((TextView) findViewById(R.id.name)).setText(feed.uname);
        ((TextView) findViewById(R.id.recent)).setText(feed.text2);
        CircularTextView text = findViewById(R.id.av_txt);
        ImageView picture = findViewById(R.id.avatar_my);
        // An empty media, or the literal "null", marks a text post, whose text1 is JSON with "bc"
        // and "txt".
        if (TextUtils.isEmpty(feed.media) || feed.media.equalsIgnoreCase("null")) {
            try {
                JSONObject jo = new JSONObject(feed.text1);
                // "bc" must parse as an int inside the clr array: "2" picks the third colour. Only
                // JSONException is caught below.
                text.setSolidColor(getResources().getIntArray(R.array.clr)[Integer.parseInt(jo.getString("bc"))]);
                text.setText(jo.getString("txt"));
                text.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The url is the node url + ":3040/pic_st/" + media; a media name starting "vid_" gets
            // ".png" added, as in "vid_42" → ".../pic_st/vid_42.png".
            Glide.with(this)
                    .load(Uri.parse(ActorSDK.sharedActor().getNodeUrl() + ":3040/pic_st/" + feed.media + (feed.media.startsWith("vid_") ? ".png" : "")))
                    .into(picture);
        }
        // showComment requires feed.feedComment to be set.
        if (getIntent().getBooleanExtra("showComment", false)) {
            TextView comment = findViewById(R.id.comment);
            comment.setText(feed.feedComment.uname + ": " + feed.feedComment.comment);
            comment.setVisibility(View.VISIBLE);
        }
    }
}
