/*
 * Status viewer. It takes a map from user id to StoryObject, the order of users (uid), and a start
 * position given as a user index and a status index. show draws the current status. Each tap calls
 * next, which steps through that user's statuses and then on to the next user who has any. The
 * reply button opens ReplyHistoryActivity for the current status. Every finish returns the map and
 * uid list with RESULT_OK.
 */
package com.lorledor.im.controllers.whatsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorledor.dreamers.R;
import com.lorledor.im.push.MyFirebaseMessagingService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The status viewer: shows uid.get(id)'s status subid, and moves on to the next status, then to
 * the next user, on each tap. It finishes with RESULT_OK and the map and uid list.
 */
public class DisplayActivity extends AppCompatActivity {

    /**
     * Keys are the strings in uid; every uid entry must have an entry here.
     */
    HashMap<String, StoryObject> map;
    ArrayList<String> uid;
    /**
     * user indexes uid; status indexes the parallel lists of that user's StoryObject.
     */
    int user, status;
    private int[] clr;
    private TextView name, time;
    private ImageView picture;
    private CircularTextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);
        // The extra must hold a HashMap<String, StoryObject>.
        map = (HashMap<String, StoryObject>) getIntent().getSerializableExtra("hashmap");
        uid = getIntent().getStringArrayListExtra("uid");
        // Starts at the first status unless told otherwise.
        status = getIntent().getIntExtra("subid", 0);
        Object id = getIntent().getExtras().get("id");
        // An int id is the start index into uid. With a String id, user stays 0, so viewing starts
        // with the first user.
        if (id instanceof String) {
            // Opened from a notification: "id" is its bundle key.
            MyFirebaseMessagingService.remove((String) id);
            NotificationManagerCompat.from(this).cancel(getIntent().getIntExtra("reqCode", 0));
        } else {
            user = getIntent().getIntExtra("id", 0);
        }
        // Colours that a text status's "bc" indexes.
        clr = getResources().getIntArray(R.array.clr);
        name = findViewById(R.id.name);
        time = findViewById(R.id.dt_);
        picture = findViewById(R.id.avatar_my);
        text = findViewById(R.id.av_txt);
        findViewById(R.id.display).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        findViewById(R.id.reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent reply = new Intent(DisplayActivity.this, ReplyHistoryActivity.class);
                reply.putExtra("index", status);
                // uid entries must be decimal longs, or this throws.
                reply.putExtra("edit_id", Long.parseLong(uid.get(user)));
                reply.putExtra("obj", map.get(uid.get(user)));
                startActivity(reply);
            }
        });
        show();
    }

    void show() {
        // Needs user < uid.size() and status within that user's lists; next ensures this before it
        // calls show.
        StoryObject story = map.get(uid.get(user));
        name.setText(story.name.get(status));
        time.setText(UploadStatusAdapter.timeLabel(this, story, status));
        UploadStatusAdapter.showStatus(this, clr, story, status, picture, text);
    }

    /**
     * Example: uid ["7","9","4"] with 2, 0 and 1 statuses, at user 0, status 1. status becomes 2,
     * which is ≥ 2, so status resets to 0 and user skips "9" (empty) and stops at "4". The next
     * tap makes status 1 ≥ 1, user becomes 3, which is ≥ 3, and the activity finishes.
     */
    void next() {
        status++;
        if (status >= map.get(uid.get(user)).created_at.size()) {
            status = 0;
            do {
                user++;
            } while (user < uid.size() && map.get(uid.get(user)).created_at.size() == 0);
        }
        // Reached after stepping past the last user.
        if (user >= uid.size()) {
            finish();
            return;
        }
        show();
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        result.putExtra("hashmap", map);
        result.putStringArrayListExtra("uid", uid);
        setResult(RESULT_OK, result);
        super.finish();
    }
}
