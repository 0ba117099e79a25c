/*
 * Feeds FCM data maps to MyFirebaseMessagingService and checks three results: the notifications
 * seen through Robolectric's shadow NotificationManager, the rows written to BroadCastDatabase,
 * and the activity a tap opens. payload merges overrides into fixed defaults, and deliver runs the
 * service on the test thread. The TestNode rule serves the routes a test registers and records
 * each request. Chat request notices are checked as soon as deliver returns. Story and post
 * notices only appear after a fetch from the node, so those tests poll before asserting.
 */
package com.lorledor.im.push;

import static com.lorledor.im.TestNode.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.lorledor.dreamers.R;
import com.lorledor.im.TestNode;
import com.lorledor.im.controllers.conversation.ChatActivity;
import com.lorledor.im.controllers.root.BroadCastDatabase;
import com.lorledor.im.controllers.whatsapp.ChatRequestActivity;
import com.lorledor.im.controllers.whatsapp.DisplayActivity;
import com.lorledor.im.controllers.whatsapp.FeedDetailActivity;
import com.lorledor.im.controllers.whatsapp.StoryObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * The three %s fill aid, post_id and pid, in that order and unquoted, so "null" becomes JSON
     * null and -1 a number. The post tests expect the txt of the nested atext1 (Job) in av_txt,
     * and uname joined with comment as "Omar: Congrats".
     */
    static final String FEED = "{\"data\":[{\"atext1\":\"{\\\"bc\\\":\\\"2\\\",\\\"txt\\\":\\\"Job\\\"}\",\"atext2\":\"t2\",\"amedia\":\"null\","
            + "\"acreated_at\":\"c\",\"auname\":\"Maya\",\"aupic\":null,\"auphone\":\"+1\",\"aid\":%s,\"auid\":1,\"comment\":\"Congrats\",\"post_id\":%s,"
            + "\"pid\":%s,\"created_at\":\"c\",\"uname\":\"Omar\",\"upic\":null,\"uphone\":\"+2\",\"id\":31,\"uid\":2}]}";
    /**
     * JUnit builds a new instance for each test method, so each test reads the shadow manager of
     * its own application.
     */
    final Context app = RuntimeEnvironment.getApplication();
    final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Serves the paths a test registers with put or routes.put and lists each requested path in
     * requests; a path never registered acts as a failed fetch.
     */
    @Rule
    public final TestNode node = new TestNode();

    /**
     * A payload from user 5 (Lena) to me (user 1), then the given keys and values.
     */
    static HashMap<String, String> payload(String... pairs) {
        HashMap<String, String> data = new HashMap<>();
        // Every value is a string, so "null" is four letters of text, not an absent key. uid/uname
        // (5, Omar) and up_id/up_name (5, Lena) are separate pairs: chat requests show uname,
        // while accepted requests and new stories show up_name.
        String[] base = {"notif_type", "0", "id", "null", "uid", "5", "uname", "Omar", "up_id", "5", "up_name", "Lena", "uphone", "+2", "up_phone", "+3",
                "media", "null", "text1", "null", "text2", "null", "created_at", "2020-01-01T10:00:00", "count", "null", "cnt", "null"};
        for (int i = 0; i < base.length; i += 2) data.put(base[i], base[i + 1]);
        // Overrides go in after the defaults and replace them, so payload("uid", "2") turns 5 into
        // 2. An odd number of arguments throws ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        return data;
    }

    static void deliver(HashMap<String, String> data) {
        Bundle bundle = new Bundle();
        for (String key : data.keySet()) bundle.putString(key, data.get(key));
        // Each delivery gets a newly set-up service and calls it on the test thread; anything the
        // service hands to other threads is what the wait helpers cover.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    Notification waitForNotification(final int id) throws Exception {
        // Polls until a notification with this id has been posted, for the paths that fetch from
        // the node before posting.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(manager).getNotification(id) != null;
            }
        });
        return shadowOf(manager).getNotification(id);
    }

    static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    String viewText(Notification n, int id) {
        View view = n.contentView.apply(app, new FrameLayout(app));
        // A GONE or INVISIBLE view gives null rather than its text, so a hidden field and an empty
        // one stay distinct.
        return view.findViewById(id).getVisibility() == View.VISIBLE ? ((TextView) view.findViewById(id)).getText().toString() : null;
    }

    static Intent tapped(Notification n) {
        // When a back stack of intents is saved, the last one is the activity the tap brings to
        // the front.
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    Cursor stored() {
        // Tests read data, feed and receiver_id as columns 0, 1 and 2, and ORDER BY _id makes the
        // last row the newest.
        return new BroadCastDatabase(app).getReadableDatabase().rawQuery("SELECT data, feed, receiver_id FROM " + BroadCastDatabase.TABLE + " ORDER BY _id", null);
    }

    void waitForUpdatedRows(final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only rows whose feed a background fetch has written back are counted.
                return new BroadCastDatabase(app).getReadableDatabase().rawQuery("SELECT _id FROM " + BroadCastDatabase.TABLE + " WHERE feed IS NOT NULL", null).getCount() == rows;
            }
        });
    }

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A small valid PNG, so picture routes return bytes the service can decode.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void payloadWithoutUpIdIsDroppedAndAnyOtherIsStoredFirst() {
        HashMap<String, String> noUpId = payload("content_type", "3");
        // Without up_id nothing is stored or shown. With up_id the map is stored in the key=value
        // form that the contains check reads.
        noUpId.remove("up_id");
        deliver(noUpId);
        assertEquals(0, stored().getCount());
        assertEquals(0, manager.getActiveNotifications().length);

        deliver(payload("content_type", "3"));
        Cursor row = stored();
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertTrue(row.getString(0).contains("content_type=3"));
    }

    @Test
    public void chatRequestNotifiesAndOpensTheRequestWhichClearsIt() throws Exception {
        deliver(payload("content_type", "3", "uid", "2"));
        // Id 0 carries the same text as the child, whose id is the sender's uid, 2.
        assertEquals("Omar sent you chat request", text(shadowOf(manager).getNotification(0)));
        Notification child = shadowOf(manager).getNotification(2);
        assertEquals("Omar sent you chat request", viewText(child, R.id.textView1));
        assertEquals("Omar", viewText(child, R.id.av_txt));

        Intent open = tapped(child);
        assertEquals(ChatRequestActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("id"));
        // Launching the activity from the tapped intent is what cancels notification 2.
        Robolectric.buildActivity(ChatRequestActivity.class, open).setup();
        assertNull(shadowOf(manager).getNotification(2));
    }

    @Test
    public void acceptedRequestOpensTheDialogWithThatUser() throws Exception {
        // Accepted requests take their id and name from up_id and up_name: 3 and Lena.
        deliver(payload("content_type", "4", "up_id", "3"));
        Notification child = shadowOf(manager).getNotification(3);
        assertEquals("Lena accepted your chat request", text(child));
        Intent open = tapped(child);
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3L, open.getLongExtra(ChatActivity.EXTRA_PEER, 0));
        Robolectric.buildActivity(ChatActivity.class, open).setup();
        assertNull(shadowOf(manager).getNotification(3));
    }

    @Test
    public void storyWithMediaLoadsItsPictureAndOpensTheViewer() throws Exception {
        node.routes.put("/pic_st/img_a.png", png());
        deliver(payload("content_type", "0", "content_id", "41", "media", "img_a.png", "uname", "Maya"));
        Notification reaction = waitForNotification(41);
        assertEquals("Someone reacted on your Story", text(reaction));
        assertTrue(node.requests.contains("/pic_st/img_a.png"));
        deliver(payload("content_type", "0", "content_id", "42", "notif_type", "1", "media", "img_a.png"));
        assertEquals("Lena has posted a new Story", text(waitForNotification(42)));

        Intent open = tapped(reaction);
        // The id is content_id, then _st_, then notif_type: 41_st_0.
        assertEquals("41_st_0", open.getStringExtra("id"));
        // The map is keyed by "5", the sender's id in this payload, and its StoryObject lists the
        // media file.
        StoryObject story = ((HashMap<String, StoryObject>) open.getSerializableExtra("hashmap")).get("5");
        assertEquals("img_a.png", story.media.get(0));
        DisplayActivity viewer = Robolectric.buildActivity(DisplayActivity.class, open).setup().get();
        assertEquals("Maya", ((TextView) viewer.findViewById(R.id.name)).getText().toString());
        assertNull(shadowOf(manager).getNotification(41));
        deliver(payload("content_type", "0", "content_id", "49", "media", "img_a.png"));
        waitForNotification(49);
        // Once 41 has been opened, a later story rebuilds the summary lines: 42_st_1 stays and
        // 41_st_0 is gone.
        String lines = Arrays.toString(shadowOf(manager).getNotification(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertTrue(lines.contains("42_st_1") && !lines.contains("41_st_0"));
    }

    @Test
    public void storyWithoutMediaFetchesItsTextAndUpdatesTheStoredRow() throws Exception {
        // With no media, the text comes from /get_status_new/43, and the feed column then keeps
        // the fetched text1 string.
        node.put("/get_status_new/43", "{\"data\":[{\"text1\":\"{\\\"bc\\\":\\\"2\\\",\\\"txt\\\":\\\"Yo\\\"}\"}]}");
        deliver(payload("content_type", "0", "content_id", "43"));
        Notification n = waitForNotification(43);
        assertEquals("Yo", viewText(n, R.id.av_txt));
        waitForUpdatedRows(1);
        Cursor row = stored();
        row.moveToFirst();
        assertEquals("{\"bc\":\"2\",\"txt\":\"Yo\"}", row.getString(1));
    }

    @Test
    public void postSummaryCountsReactionsAndDistinctCommenters() throws Exception {
        node.put("/get_feed/44", String.format(FEED, 44, 44, -1));
        deliver(payload("content_type", "1", "content_id", "44", "uid", "5"));
        assertEquals("Someone reacted on your post", text(waitForNotification(44)));
        String both = "2 people reacted on your post\nSomeone commented on your post";
        // Each row holds sender uid, notif_type (0 reaction, 1 comment) and the expected text.
        // Uids 5 and 6 react, giving 2 people. Uid 7 comments twice but still counts as one
        // commenter, so the last two texts match.
        String[][] senders = {{"6", "0", "2 people reacted on your post"}, {"7", "1", both}, {"7", "1", both}};
        for (int i = 0; i < senders.length; i++) {
            deliver(payload("content_type", "1", "content_id", "44", "uid", senders[i][0], "notif_type", senders[i][1]));
            // Every delivery adds a stored row, so after the first one plus i+1 more there are i+2
            // filled rows.
            waitForUpdatedRows(i + 2);
            assertEquals(senders[i][2], text(shadowOf(manager).getNotification(44)));
        }
        assertEquals("Job", viewText(shadowOf(manager).getNotification(44), R.id.av_txt));
        Cursor row = stored();
        row.moveToLast();
        // feed keeps the whole get_feed reply, and receiver_id gets the pid from it, -1.
        assertEquals(String.format(FEED, 44, 44, -1), row.getString(1));
        assertEquals(-1, row.getInt(2));

        Intent open = tapped(shadowOf(manager).getNotification(44));
        assertEquals(FeedDetailActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("showComment", false));
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, open).setup().get();
        assertEquals("Omar: Congrats", ((TextView) detail.findViewById(R.id.comment)).getText().toString());
        assertNull(shadowOf(manager).getNotification(44));
    }

    @Test
    public void replyFetchesTheParentCommentAndIsBundledApart() throws Exception {
        node.put("/get_feed/45", String.format(FEED, 45, 45, 31));
        node.put("/get_comment/31", "{\"data\":[{\"uid\":1}]}");
        deliver(payload("content_type", "1", "content_id", "45", "notif_type", "1", "up_id", "1"));
        // A pid of 31 makes this a reply. The service fetches /get_comment/31 and posts under 45 +
        // 31 + 30000 = 30076, apart from the post's own id.
        Notification n = waitForNotification(45 + 31 + 30000);
        assertEquals("Someone replied to your comment on your post", text(n));
        assertEquals("45_31", tapped(n).getStringExtra("id"));
        waitForUpdatedRows(1);
        Cursor row = stored();
        row.moveToLast();
        // receiver_id is the comment author's uid from /get_comment/31, which is 1.
        assertEquals(1, row.getInt(2));
    }

    @Test
    public void newPostNoticeReadsJustPosted() throws Exception {
        node.put("/get_feed/46", String.format(FEED, 46, "null", "null"));
        // notif_type 5 marks a new post: the id is 46 + 50000 = 50046, the text uses up_name, and
        // the tap id is post_46.
        deliver(payload("content_type", "1", "content_id", "46", "notif_type", "5"));
        Notification n = waitForNotification(46 + 50000);
        assertEquals("Lena just posted on IM", text(n));
        assertEquals("post_46", tapped(n).getStringExtra("id"));
    }

    @Test
    public void failedFetchOrPictureLoadPostsNothing() throws Exception {
        // Neither /get_feed/47 nor a picture for img_missing.png is registered, so both loads
        // fail.
        deliver(payload("content_type", "1", "content_id", "47"));
        deliver(payload("content_type", "0", "content_id", "48", "media", "img_missing.png"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return node.requests.contains("/get_feed/47") && node.requests.contains("/pic_st/img_missing.png");
            }
        });
        // Seeing the requests does not mean their callbacks have run, so a short sleep and a
        // main-looper idle let any late post happen before the tray is counted.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, manager.getActiveNotifications().length);
    }
}
