/*
 * Drives the status reply screen in Robolectric against TestNode. story() builds one-entry
 * StoryObjects, and reply() launches the activity with a story at index 0 and edit_id 2. The tests
 * check the action bar title, the character counter and the theme colours; the media label and the
 * thumbnail requests; the 260-character cap; the emoji keyboard menu item; sending the reply into
 * the owner's conversation and the clipboard; and that the menu still reaches the fragment after
 * recreation.
 */
package com.lorledor.im.controllers.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorledor.core.entity.Peer;
import com.lorledor.dreamers.R;
import com.lorledor.im.TestNode;
import com.lorledor.im.controllers.Intents;
import com.lorledor.im.controllers.activity.color.MaterialColors;
import com.lorledor.im.controllers.conversation.ChatActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ReplyHistoryTest {

    final Context app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestNode node = new TestNode();

    /**
     * Each list gets exactly one element, so every field has an entry at index 0, the index
     * reply() passes.
     */
    static StoryObject story(String media, String text1) {
        StoryObject s = new StoryObject();
        s.created_at.add("2020-01-01T10:00:00");
        s.media.add(media);
        s.text1.add(text1);
        s.text2.add("caption");
        s._id.add("7");
        s.name.add("Omar Haddad");
        s.phone.add("+1");
        s.media_type.add("text");
        s.upStatus.add(0);
        return s;
    }

    ActivityController<ReplyHistoryActivity> reply(StoryObject story) {
        // edit_id 2 names the story's owner; the send test later finds the reply in the
        // conversation for unique id 2.
        Intent intent = new Intent(app, ReplyHistoryActivity.class).putExtra("index", 0).putExtra("edit_id", 2L).putExtra("obj", story);
        return Robolectric.buildActivity(ReplyHistoryActivity.class, intent).setup();
    }

    static String text(ReplyHistoryActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void viewerReplyOpensScreenColouredByThemeWithTheTextStory() throws Exception {
        // Theme 1 is committed synchronously before any activity reads the preference, and the
        // colours asserted below come from palette entry 1.
        app.getSharedPreferences("wall", Context.MODE_PRIVATE).edit().putInt("app_theme", 1).commit();
        HashMap<String, StoryObject> map = new HashMap<>();
        // The string "null" as media, with a JSON text1, makes a text story whose txt field av_txt
        // is expected to show.
        map.put("2", story("null", "{\"bc\":\"2\",\"txt\":\"Hi\"}"));
        Intent display = new Intent(app, DisplayActivity.class).putExtra("hashmap", map).putExtra("id", 0)
                .putStringArrayListExtra("uid", new ArrayList<>(Arrays.asList("2")));
        DisplayActivity viewer = Robolectric.buildActivity(DisplayActivity.class, display).setup().get();
        // In Robolectric the click only records the started intent. The test then launches that
        // intent itself, so it checks what the viewer passes on.
        viewer.findViewById(R.id.reply).performClick();
        Intent open = shadowOf(viewer).getNextStartedActivity();
        assertEquals(2L, open.getLongExtra("edit_id", 0));
        ReplyHistoryActivity a = Robolectric.buildActivity(ReplyHistoryActivity.class, open).setup().get();

        assertEquals("Reply", a.getSupportActionBar().getTitle());
        // The subtitle counts typed characters against the 260 limit and reads 0 for an empty
        // field.
        assertEquals("0/260", a.getSupportActionBar().getSubtitle());
        int color = MaterialColors.CONVERSATION_PALETTE.get(1).toActionBarColor(a);
        // The container keeps its background in a private field, so reflection reads it to compare
        // the colour drawable with the palette colour.
        Field background = android.support.v7.widget.ActionBarContainer.class.getDeclaredField("mBackground");
        background.setAccessible(true);
        assertEquals(color, ((ColorDrawable) background.get(a.findViewById(R.id.action_bar_container))).getColor());
        assertEquals(MaterialColors.CONVERSATION_PALETTE.get(1).toStatusBarColor(a), a.getWindow().getStatusBarColor());
        assertEquals("Omar Haddad's Status", text(a, R.id.rpName));
        assertEquals("Text", text(a, R.id.rpMedia));
        assertEquals("Hi", text(a, R.id.av_txt));
    }

    @Test
    public void mediaStoryReadsVideoOrPhotoWithItsThumbnail() throws Exception {
        assertEquals("Video", text(reply(story("vid_walk", "null")).get(), R.id.rpMedia));
        assertEquals("Photo", text(reply(story("img_beach.png", "")).get(), R.id.rpMedia));
        // No routes are set, so both thumbnail requests get 404s; only their paths are checked.
        // The video name gets .png appended, while the photo name is requested as it stands.
        TestNode.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return node.requests.containsAll(Arrays.asList("/pic_st/vid_walk.png", "/pic_st/img_beach.png"));
            }
        });
    }

    @Test
    public void typingPast260TrimsTheReply() {
        ReplyHistoryActivity a = reply(story("img_beach.png", "null")).get();
        EditText edit = a.findViewById(R.id.nameEdit);
        // new char[300] holds NUL chars, which replace turns into 300 letters; the field then
        // holds only 260.
        edit.setText(new String(new char[300]).replace('\0', 'a'));
        assertEquals(260, edit.length());
        assertEquals("260/260", a.getSupportActionBar().getSubtitle());
    }

    @Test
    public void keyboardItemTogglesEmojiKeyboardThatTypesEmoji() {
        ReplyHistoryActivity a = reply(story("img_beach.png", "null")).get();
        // Opening the emoji keyboard swaps the menu icon to ic_keyboard. The popup is the latest
        // one Robolectric recorded.
        shadowOf(a).clickMenuItem(R.id.keyboard);
        assertEquals(R.drawable.ic_keyboard, shadowOf(a.emoji.getIcon()).getCreatedFromResId());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView grid = (GridView) popup.getContentView();
        // Position 6 is the seventh EMOJI entry, and it goes into the empty reply field.
        grid.performItemClick(null, 6, 6);
        assertEquals("\uD83D\uDC4D", text(a, R.id.nameEdit));

        // A second click closes the popup and brings back the ic_smiles icon.
        shadowOf(a).clickMenuItem(R.id.keyboard);
        assertEquals(R.drawable.ic_smiles, shadowOf(a.emoji.getIcon()).getCreatedFromResId());
    }

    @Test
    public void sendGoesToOwnerConversationAndClipboardThenCloses() throws Exception {
        ReplyHistoryActivity a = reply(story("img_beach.png", "null")).get();
        ((EditText) a.findViewById(R.id.nameEdit)).setText("  Nice one ");
        // The text set above has spaces on both ends; sending trims them, as rp_txt shows.
        shadowOf(a).clickMenuItem(R.id.save);

        // The messenger is the shared static instance, so the sent text can be read back in the
        // same process.
        ArrayList<String> sent = com.lorledor.im.util.ActorSDKMessenger.messenger().getConversation(Peer.fromUniqueId(2));
        JSONObject json = new JSONObject(sent.get(sent.size() - 1));
        assertEquals("img_beach.png", json.getString("media"));
        assertEquals("null", json.getString("text1"));
        assertEquals("caption", json.getString("text2"));
        assertEquals("Nice one", json.getString("rp_txt"));
        // Exactly four keys: media, text1 and text2 come from the story, and rp_txt carries the
        // reply.
        assertEquals(4, json.length());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(json.toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(a.isFinishing());

        // A fresh chat screen for the same peer shows the JSON string as its last list item, so
        // the reply reaches the conversation view and not only the store.
        ChatActivity dialog = Robolectric.buildActivity(ChatActivity.class, Intents.openDialog(Peer.fromUniqueId(2), false, app)).setup().get();
        ListView messages = (ListView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(json.toString(), messages.getAdapter().getItem(messages.getAdapter().getCount() - 1));
    }

    @Test
    public void afterRecreationMenuStillReachesTheFragment() {
        ActivityController<ReplyHistoryActivity> controller = reply(story("img_beach.png", "null"));
        // recreate destroys the activity and rebuilds it from saved state; the menu clicks that
        // follow must still reach the fragment that owns the reply field.
        controller.recreate();
        ReplyHistoryActivity a = controller.get();
        shadowOf(a).clickMenuItem(R.id.keyboard);
        assertEquals(R.drawable.ic_keyboard, shadowOf(a.emoji.getIcon()).getCreatedFromResId());
        ((EditText) a.findViewById(R.id.nameEdit)).setText("After rotation");
        shadowOf(a).clickMenuItem(R.id.save);
        assertTrue(a.isFinishing());
    }
}
