/*
 * Exercises the status tab inside RootActivity against TestNode. Helpers build the server's JSON
 * answer, find the tab fragment in root_content, return a list row only once it is bound as a real
 * status row and not a loading item, wait for the first load, and insert local uploads into
 * FileStatusDatabase. The tests cover: private and public fetches; grouping by user with the own
 * entry first; empty and failed answers; the camera entry; upload states merged into the own
 * entry; opening the viewer and taking its result; the own upload list with back handling;
 * recreation; and date labels.
 */
package com.lorledor.im.controllers.whatsapp;

import static com.lorledor.im.TestNode.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorledor.core.modules.file.FileStatusDatabase;
import com.lorledor.dreamers.R;
import com.lorledor.im.TestNode;
import com.lorledor.im.controllers.root.RootActivity;
import com.lorledor.im.controllers.whatsapp.demo.CameraActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class StatusTabTest {

    /**
     * The two fetch paths the tab can call. HI is a text story body whose txt field the rows show.
     */
    static final String PRIVATE = "/get_private_status/1", PUBLIC = "/get_public_status/1", HI = "{\"bc\":\"1\",\"txt\":\"Hi\"}";

    @Rule
    public final TestNode node = new TestNode();

    static String data(String... rows) {
        // With no rows, data() gives an empty data array, the answer the empty-list test uses.
        return "{\"data\":[" + TextUtils.join(",", rows) + "]}";
    }

    static String row(int uid, String name, String media, String text1) {
        // text1 goes through JSONObject.quote, so "null" arrives as a JSON string and HI arrives
        // as a string that holds JSON. The story id is uid*100 plus the name's length, e.g. uid 2
        // with a four-letter name gives 204, so rows with the same uid and name share an id.
        return String.format(Locale.ROOT, "{\"uid\":\"%d\",\"created_at\":\"2020-01-01T10:00:00\",\"media\":\"%s\",\"text1\":%s,\"text2\":\"null\","
                + "\"id\":\"%d\",\"uname\":\"%s\",\"uphone\":\"+1\"}", uid, media, org.json.JSONObject.quote(text1), uid * 100 + name.length(), name);
    }

    static WhatStatusFragmentTab tab(Activity a) {
        return (WhatStatusFragmentTab) ((RootActivity) a).getSupportFragmentManager().findFragmentById(R.id.root_content);
    }

    static View row(RecyclerView list, int i) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
        // The holder is missing while that position is not laid out, and loading items have no dt_
        // view; both cases return null, so callers keep polling.
        return holder == null || holder.itemView.findViewById(R.id.dt_) == null ? null : holder.itemView;
    }

    static View row(Activity a, int i) {
        return row(tab(a).list, i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static RootActivity loaded(final RootActivity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The load counts as done only when the tab's flag is set and either the list is
                // empty or position 0 is a real row; loading items alone never satisfy it.
                return tab(a).loaded && (tab(a).list.getAdapter().getItemCount() == 0 || row(a, 0) != null);
            }
        });
        return a;
    }

    static RootActivity start(boolean isPrivate) throws Exception {
        // The isPrivate extra chooses which path is fetched; the first test builds without it and
        // still expects the private path.
        return loaded(Robolectric.buildActivity(RootActivity.class, new Intent().putExtra("isPrivate", isPrivate)).setup().get());
    }

    /**
     * Writes a local upload row with the current time and the given status and returns the
     * inserted row id narrowed to int. The tests use status 0, which lists as Uploading, and
     * status 1, which lists as Error Upload.
     */
    static int upload(int status) {
        ContentValues v = new ContentValues();
        v.put("created_at", System.currentTimeMillis());
        v.put("media", "");
        v.put("text1", HI);
        v.put("uname", "Maya Levin");
        v.put("c_type", "text");
        v.put("status", status);
        return (int) new FileStatusDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase().insert(FileStatusDatabase.TABLE, null, v);
    }

    /**
     * Both lookups run inside the condition, so a row that was rebound is found again on every
     * poll.
     */
    static void waitForText(final Activity a, final int row, final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(a, row) != null && expected.equals(text(row(a, row), id));
            }
        });
    }

    @Test
    public void privateListShowsShimmerThenRowsGroupedByUserOwnFirst() throws Exception {
        // A closed gate holds the answer back, so right after setup the list shows ten loading
        // items.
        node.gate = new CountDownLatch(1);
        // The server sends user 2 first, yet uid is expected to start with 1, whose row reads My
        // status.
        node.put(PRIVATE, data(row(2, "Omar", "null", HI), row(1, "Maya", "img_a.png", "null"), row(2, "Omar", "vid_b", "null")));
        RootActivity a = Robolectric.buildActivity(RootActivity.class).setup().get();
        assertEquals(10, tab(a).list.getAdapter().getItemCount());
        node.gate.countDown();
        loaded(a);

        // Only the first request is checked, since thumbnail requests follow it.
        assertEquals(Arrays.asList(PRIVATE), node.requests.subList(0, 1));
        assertEquals(Arrays.asList("1", "2"), tab(a).uid);
        assertEquals("My status", text(row(a, 0), R.id.name));
        // The count is the number of stories per user: one for user 1, two for user 2.
        assertEquals("1", text(row(a, 0), R.id.count));
        assertEquals("Omar", text(row(a, 1), R.id.name));
        assertEquals("2", text(row(a, 1), R.id.count));
        assertEquals("Hi", text(row(a, 1), R.id.av_txt));
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.av_txt).getVisibility());
        // media_type is text when media is "null" and text1 carries a body; otherwise it is the
        // first four characters of media, kept in server order.
        assertEquals(Arrays.asList("text", "vid_"), tab(a).map.get("2").media_type);
        assertEquals(Arrays.asList("img_"), tab(a).map.get("1").media_type);
        // The own photo's thumbnail is requested under /pic_st/ with the media name as it stands.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return node.requests.contains("/pic_st/img_a.png");
            }
        });
    }

    @Test
    public void publicListWithEmptyAnswerShowsNoItem() throws Exception {
        // An empty data array shows no_item with no list items, and no other request is made.
        node.put(PUBLIC, data());
        RootActivity a = start(false);
        assertEquals(Arrays.asList(PUBLIC), node.requests);
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_item).getVisibility());
        assertEquals(0, tab(a).list.getAdapter().getItemCount());
    }

    @Test
    public void failedRequestShowsNoConnection() throws Exception {
        // No route is set, so the fetch gets a 404 and the tab shows no_connection instead of
        // no_item.
        RootActivity a = start(true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_connection).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.no_item).getVisibility());
    }

    @Test
    public void emptyOwnEntryOpensCameraFromRowAndButton() throws Exception {
        // Only another user's status comes back, so the own entry at position 0 has no stories of
        // its own.
        node.put(PRIVATE, data(row(2, "Omar", "null", HI)));
        RootActivity a = start(true);
        View own = row(a, 0);
        assertEquals("Tap to add status", text(own, R.id.dt_));
        // With no own status, the avatar view is shown and holds a single initial.
        assertEquals("M", text(own, R.id.avatarView));
        assertEquals(View.VISIBLE, own.findViewById(R.id.avatarView).getVisibility());

        own.performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // Both the row and its fab start the camera with the same peer extra, -1.
        assertEquals(-1L, camera.getLongExtra("peer", 0));
        assertEquals(View.VISIBLE, own.findViewById(R.id.fab).getVisibility());
        own.findViewById(R.id.fab).performClick();
        assertEquals(-1L, shadowOf(a).getNextStartedActivity().getLongExtra("peer", 0));
    }

    @Test
    public void pendingUploadReadsUploadingThenNowOnceItsRowIsGone() throws Exception {
        node.put(PRIVATE, data(row(1, "Maya", "img_a.png", "null")));
        // The local row is inserted before the activity starts, so the first load merges it into
        // the own entry.
        int rid = upload(0);
        RootActivity a = start(true);
        assertEquals("Uploading", text(row(a, 0), R.id.dt_));
        // A count of 2 is one server story plus one local upload, and the local row id comes first
        // in the own _id list.
        assertEquals("2", text(row(a, 0), R.id.count));
        assertEquals(String.valueOf(rid), tab(a).map.get("1")._id.get(0));

        // After the row is deleted, opening the own list makes the tab read the database again;
        // the entry then reads Now and the first upStatus becomes 2.
        FileStatusDatabase.deleteUpload(rid, a);
        row(a, 0).findViewById(R.id.viewMe).performClick();
        waitForText(a, 0, R.id.dt_, "Now");
        assertEquals(2, (int) tab(a).map.get("1").upStatus.get(0));
    }

    @Test
    public void failedUploadReadsErrorAndCanBeRemoved() throws Exception {
        node.put(PRIVATE, data(row(1, "Maya", "img_a.png", "null")));
        // Status 1 stands for a failed upload in this table.
        int rid = upload(1);
        final RootActivity a = start(true);
        assertEquals("Error Upload", text(row(a, 0), R.id.dt_));

        row(a, 0).findViewById(R.id.viewMe).performClick();
        final RecyclerView uploads = a.findViewById(R.id.uploadList);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(uploads, 0) != null;
            }
        });
        assertEquals("Error Upload", text(row(uploads, 0), R.id.dt_));
        // Removing the entry from the upload list deletes its database row and brings the own
        // count back to 1, the server story alone.
        row(uploads, 0).findViewById(R.id.remove).performClick();
        waitForText(a, 0, R.id.count, "1");
        assertEquals(0, FileStatusDatabase.getUpload(rid, a).getCount());
    }

    @Test
    public void userRowOpensViewerWhoseResultReplacesTheMap() throws Exception {
        // Two stories for user 2: a text one first, then a photo.
        node.put(PRIVATE, data(row(2, "Omar", "null", HI), row(2, "Omar", "img_b.png", "null")));
        RootActivity a = start(true);
        row(a, 1).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        // id is the clicked adapter position, 1, and uid is the tab's ordered id list, which the
        // viewer uses to step between users.
        assertEquals(1, open.getIntExtra("id", -1));
        assertEquals(tab(a).uid, open.getStringArrayListExtra("uid"));

        DisplayActivity d = Robolectric.buildActivity(DisplayActivity.class, open).setup().get();
        assertEquals("Omar", text(d.findViewById(R.id.display), R.id.name));
        assertEquals("Hi", text(d.findViewById(R.id.display), R.id.av_txt));
        // The first tap moves to the photo story, which shows avatar_my and hides the text; the
        // second tap, past the last story, finishes with RESULT_OK.
        d.findViewById(R.id.display).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.avatar_my).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.av_txt).getVisibility());
        d.findViewById(R.id.display).performClick();
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        // The result carries the very map instance the viewer was given.
        assertSame(open.getSerializableExtra("hashmap"), shadowOf(d).getResultIntent().getSerializableExtra("hashmap"));

        HashMap<String, StoryObject> map = new HashMap<>();
        map.put("1", new StoryObject());
        // A result fed in by hand: the tab takes the returned map by reference and rebuilds its
        // list from it, one user and so one item.
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("hashmap", map)
                .putStringArrayListExtra("uid", new ArrayList<>(Arrays.asList("1"))));
        assertSame(map, tab(a).map);
        assertEquals(1, tab(a).list.getAdapter().getItemCount());
    }

    @Test
    public void ownStatusListOpensViewerAndBackHidesItFirst() throws Exception {
        node.put(PRIVATE, data(row(1, "Maya", "null", HI), row(1, "Maya", "img_a.png", "null")));
        RootActivity a = start(true);
        // viewMe opens the own upload list over the tab and hides the camera fab.
        row(a, 0).findViewById(R.id.viewMe).performClick();
        final RecyclerView uploads = a.findViewById(R.id.uploadList);
        assertEquals(View.VISIBLE, uploads.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fab_camera).getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(uploads, 1) != null;
            }
        });
        // Position 1 is the second own story, so the viewer gets id 0 for the own user and subid 1
        // for that story.
        row(uploads, 1).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(DisplayActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("id", -1));
        assertEquals(1, open.getIntExtra("subid", -1));

        // The first back press only hides the upload list and shows the fab again; only the second
        // finishes the activity.
        a.onBackPressed();
        assertEquals(View.GONE, uploads.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab_camera).getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void recreationKeepsPublicMode() throws Exception {
        node.put(PUBLIC, data(row(2, "Omar", "null", HI)));
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class, new Intent().putExtra("isPrivate", false)).setup();
        loaded(controller.get());
        // Recreation fetches again from the same public path, so exactly two requests are seen,
        // both public.
        controller.recreate();
        waitForText(controller.get(), 0, R.id.name, "Omar");
        assertEquals(Arrays.asList(PUBLIC, PUBLIC), node.requests);
    }

    @Test
    public void recreationShowsTheUploadListAgainWithItsStatuses() throws Exception {
        node.put(PRIVATE, data(row(1, "Maya", "null", HI), row(2, "Omar", "null", HI)));
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
        // The upload list is opened before recreate; afterwards the reloaded tab must show it
        // again, along with the other user's row.
        row(loaded(controller.get()), 0).findViewById(R.id.viewMe).performClick();
        controller.recreate();
        final RootActivity a = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(a, 1) != null && row((RecyclerView) a.findViewById(R.id.uploadList), 0) != null;
            }
        });
        assertEquals(View.VISIBLE, a.findViewById(R.id.uploadList).getVisibility());
        assertEquals("Omar", text(row(a, 1), R.id.name));
        assertEquals(View.GONE, a.findViewById(R.id.fab_camera).getVisibility());
    }

    @Test
    public void formatDateGivesNowTodayAndYesterday() {
        Calendar now = Calendar.getInstance();
        assertEquals("Now", WhatStatusFragmentTab.formatDate(now));
        Calendar today = Calendar.getInstance();
        // The hour is set to 12, or to 0 when it already is 12, so the time differs from now but
        // stays today. Either hour prints as 12 on a 12-hour clock; hour 0 with minute 5 gives
        // Today, 12:05 AM.
        today.set(Calendar.HOUR_OF_DAY, today.get(Calendar.HOUR_OF_DAY) == 12 ? 0 : 12);
        today.set(Calendar.MINUTE, 5);
        // The AM/PM marker comes from Calendar in English so the expected text matches the
        // formatted one.
        assertEquals("Today, 12:05 " + today.getDisplayName(Calendar.AM_PM, Calendar.SHORT, Locale.ENGLISH), WhatStatusFragmentTab.formatDate(today));
        Calendar yesterday = Calendar.getInstance();
        // Any time yesterday gets the Yesterday prefix; the time part is not checked.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(WhatStatusFragmentTab.formatDate(yesterday).startsWith("Yesterday, "));
    }
}
