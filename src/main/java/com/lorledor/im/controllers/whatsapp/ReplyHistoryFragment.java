/*
 * Shows one entry of a StoryObject and lets the user type a reply to it. onCreateView reads the
 * arguments from newInstance and previews the story's media or text through setMedia. It also
 * wires an emoji keyboard whose show and hide events swap the host activity's menu icon, and keeps
 * a 260-character limit shown as the action bar subtitle. The activity forwards menu taps to
 * handleMenuItem, which either sends the reply as JSON to the user and closes the screen, or
 * toggles the emoji keyboard. A separate path made of setTitleJson, aboutJson, defaultAboutJson
 * and save loads and rebuilds an "About" JSON profile around the edit field's text, held in the
 * field obj.
 */
package com.lorledor.im.controllers.whatsapp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorledor.core.entity.Peer;
import com.lorledor.core.viewmodel.UserVM;
import com.lorledor.dreamers.R;
import com.lorledor.im.ActorSDK;
import com.lorledor.im.controllers.BaseFragment;
import com.lorledor.im.util.ActorSDKMessenger;
import com.lorledor.im.util.KeyboardHelper;
import com.lorledor.im.view.emoji.SmileProcessor;
import com.lorledor.im.view.emoji.keyboard.KeyboardStatusListener;
import com.lorledor.im.view.emoji.keyboard.emoji.EmojiKeyboard;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyHistoryFragment extends BaseFragment {

    private static final String EXTRA_ID = "EXTRA_ID";

    /**
     * The fragment reads the index under "index" and the user id under EXTRA_ID, so those keys must
     * match onCreateView.
     */
    public static ReplyHistoryFragment newInstance(int index, long id, StoryObject story) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putLong(EXTRA_ID, id);
        args.putSerializable("obj", story);
        ReplyHistoryFragment fragment = new ReplyHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Limit enforced by the TextWatcher in onCreateView and shown as the subtitle denominator,
     * e.g. "12/260".
     */
    int maxLength = 260;


    /**
     * Position in the story's parallel lists media, text1 and text2 that this screen replies to.
     */
    int index;


    /**
     * Wraps the text in a span and runs emoji conversion only when emoji are present, so plain
     * text comes back unconverted; used whenever text is put back into aboutEdit.
     */
    public Spannable process(@NotNull String spanText) {
        Spannable spannable = new SpannableString(spanText);
        if (SmileProcessor.containsEmoji(spannable)) {
            spannable = SmileProcessor.emoji().processEmojiCompatMutable(spannable, 1);
        }
        return spannable;
    }

    /**
     * Parsed About profile, null until setTitleJson runs; save tests it to choose between
     * aboutJson and defaultAboutJson. send builds its own local of the same name instead of using
     * this field.
     */
    JSONObject obj = null;
    StoryObject story;
    private TextView hintTv;

    /**
     * re must be a JSON object whose "bc" is a decimal string indexing the R.array.clr colour
     * array and whose "txt" is the shown text; e.g. {"bc":"2","txt":"hi"} paints the circle with
     * the third colour. A missing key throws JSONException to the caller.
     */
    void setText(String re, CircularTextView txtView) throws JSONException {
        int[] clr = getResources().getIntArray(R.array.clr);
        JSONObject json = new JSONObject(re);
        txtView.setSolidColor(clr[Integer.parseInt(json.getString("bc"))]);
        txtView.setText(json.getString("txt"));
    }

    void setMedia() {
        // An empty text1 entry, or the literal string "null", marks a media story; otherwise the
        // entry holds the text story's JSON. Both text1 and media must have an entry at index.
        if (TextUtils.isEmpty(story.text1.get(index)) || story.text1.get(index).equalsIgnoreCase("null")) {

            if (story.media.get(index).startsWith("vid_")) {
                rpMedia.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                rpMedia.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_videocam_black_12dp, 0, 0, 0);
                // Videos are previewed by a PNG thumbnail: media "vid_abc" loads
                // <nodeUrl>:3040/pic_st/vid_abc.png, while photos load the media name itself from
                // the same path.
                Glide.with(getActivity())
                        .load(Uri.parse(ActorSDK.sharedActor().getNodeUrl() + ":3040/pic_st/" + story.media.get(index) + ".png"))
                        .apply(RequestOptions.circleCropTransform())
                        .into(sizeImageView);

                rpMedia.setText("Video");
            } else {
                rpMedia.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                rpMedia.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_camera_alt_black_12dp, 0, 0, 0);
                rpMedia.setText("Photo");
                Glide.with(getActivity())
                        .load(Uri.parse(ActorSDK.sharedActor().getNodeUrl() + ":3040/pic_st/" + story.media.get(index)))
                        .apply(RequestOptions.circleCropTransform())
                        .into(sizeImageView);
            }
        } else {
            // Text stories show the coloured circle in place of the image preview.
            av_txt.setVisibility(View.VISIBLE);
            sizeImageView.setVisibility(View.GONE);
            rpMedia.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            rpMedia.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_black_12dp, 0, 0, 0);
            rpMedia.setText("Text");
            // A malformed text entry is only logged; the label still reads "Text" but the circle
            // gets no story text.
            try {
                setText(story.text1.get(index), av_txt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private EditText aboutEdit;
    CircularTextView av_txt;
    private TextView rpName, rpMedia;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // userId is used both to look up the user and as the peer id in send().
        userId = getArguments().getLong(EXTRA_ID);
        index = getArguments().getInt("index");
        story = (StoryObject) getArguments().getSerializable("obj");
        // usr supplies the name for the "<name>'s Status" header.
        usr = ActorSDKMessenger.users().get(userId);
        helper = new KeyboardHelper(getActivity());

        View res = inflater.inflate(R.layout.fragment_reply_history, container, false);
        res.setBackgroundColor(ActorSDK.sharedActor().style.getMainBackgroundColor());

        aboutEdit = res.findViewById(R.id.nameEdit);
        av_txt = res.findViewById(R.id.av_txt);
        rpName = res.findViewById(R.id.rpName);
        rpMedia = res.findViewById(R.id.rpMedia);

        res.findViewById(R.id.rplyLay).setVisibility(View.VISIBLE);
        sizeImageView = res.findViewById(R.id.sizeImageView);
        rpName.setText(usr.getName().get() + "'s Status");

        setMedia();

        // The listener swaps the activity's keyboard menu item between a keyboard icon while the
        // emoji panel is open and a white-tinted smile icon after it closes. It depends on
        // onCreateOptionsMenu having filled the activity's emoji field.
        emojiKeyboard = new EmojiKeyboard(getActivity(), aboutEdit, true);
        emojiKeyboard.setKeyboardStatusListener(new KeyboardStatusListener() {
            @Override
            public void onShow() {
                Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_keyboard);

                ((ReplyHistoryActivity) getActivity()).emoji.setIcon(icon);
            }

            @Override
            public void onDismiss() {
                Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_smiles);
                icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                ((ReplyHistoryActivity) getActivity()).emoji.setIcon(icon);
            }
        });
        aboutEdit.setTextColor(ActorSDK.sharedActor().style.getTextPrimaryColor());
        hintTv = res.findViewById(R.id.hint);
        hintTv.setTextColor(ActorSDK.sharedActor().style.getTextHintColor());

        ((ReplyHistoryActivity) getActivity()).getSupportActionBar().setSubtitle(aboutEdit.getText().length() + "/" + maxLength);
        aboutEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((ReplyHistoryActivity) getActivity()).getSupportActionBar().setSubtitle(aboutEdit.getText().length() + "/" + maxLength);
                // Trim input that exceeds the limit
                if (aboutEdit.getText().length() > maxLength) {
                    // Replacing the text re-enters this callback with exactly 260 characters,
                    // which only updates the subtitle. Pasting up to 265 characters first shows
                    // "265/260", then the truncation shows "260/260", and setSelection puts the
                    // cursor after the last kept character.
                    aboutEdit.setText(process(aboutEdit.getText().toString().substring(0, maxLength)), TextView.BufferType.SPANNABLE);
                    aboutEdit.setSelection(maxLength);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return res;
    }

    UserVM usr;
    private KeyboardHelper helper;
    protected EmojiKeyboard emojiKeyboard;
    ImageView sizeImageView;

    /**
     * Returns true for every item, so the activity reports all forwarded items as handled,
     * including ones matched by neither branch.
     */
    public boolean handleMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            send();
        } else if (item.getItemId() == R.id.keyboard) {
            emojiKeyboard.toggle();
        }
        return true;
    }

    private long userId;

    void send() {
        // Local payload, separate from the field obj; for a reply of " hi " it holds keys such as
        // media "vid_abc", text1, text2 and rp_txt "hi".
        JSONObject obj = new JSONObject();
        try {

            // Each story field is read only if its list has an entry at index. Android's
            // JSONObject.put with a null value omits the key, so rp_media never appears in the
            // output.
            obj.put("media", story.media.size() > index ? story.media.get(index) : null);
            obj.put("text1", story.text1.size() > index ? story.text1.get(index) : null);
            obj.put("text2", story.text2.size() > index ? story.text2.get(index) : null);
            obj.put("rp_txt", aboutEdit.getText().toString().trim());
            obj.put("rp_media", null);

            // The same string is sent to the peer built from userId and then put on the clipboard.
            // The screen closes only after both steps, so a JSONException leaves it open.
            ActorSDKMessenger.messenger().sendMessage(Peer.fromUniqueId(userId), obj.toString());
            ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Messages", obj.toString()));
            getActivity().finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the trimmed edit text into the first About entry that has "title_n", echoes it back
     * into the field, and returns the whole field obj serialised, which changes obj in place. Any
     * failure, including a null obj or a missing "About", falls back to defaultAboutJson.
     */
    String aboutJson() {
        String res = aboutEdit.getText().toString().trim();
        try {
            JSONArray arr = obj.getJSONArray("About");
            int length = arr.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = arr.getJSONObject(i);
                if (object.has("title_n")) {
                    object.put("title_n", res);
                    aboutEdit.setText(process(object.getString("title_n")), TextView.BufferType.SPANNABLE);
                    break;
                }
            }


            return obj.toString();
        } catch (Exception ex) {
            return defaultAboutJson();
        }
    }

    /**
     * Builds a new {"About":[...]} profile of eleven entries. They are the trimmed name; empty
     * birthday, mood, hobby, email, fb and location titles; an empty blocked list; and "0" for
     * gender, relation and user_visible. Visibility is "1" on every entry except blocked, which
     * has none, and location, which follows isLocationEnabled. Returns "" if building fails.
     */
    String defaultAboutJson() {
        String name = aboutEdit.getText().toString().trim();
        JSONArray array = new JSONArray();
        JSONObject object;
        try {

            object = new JSONObject();
            object.put("title_n", name);
            object.put("visibility", "1");
            array.put(object);

            object = new JSONObject();
            object.put("title_bday", "");
            object.put("visibility", "1");
            array.put(object);

            object = new JSONObject();
            object.put("title_mood", "");
            object.put("visibility", "1");
            array.put(object);

            object = new JSONObject();
            object.put("title_hobby", "");
            object.put("visibility", "1");
            array.put(object);

            object = new JSONObject();
            object.put("title_email", "");
            object.put("visibility", "1");
            array.put(object);

            object = new JSONObject();
            object.put("title_fb", "");
            object.put("visibility", "1");
            array.put(object);

            object = new JSONObject();
            object.put("title_loc", "");
            object.put("visibility", ActorSDKMessenger.messenger().isLocationEnabled() ? "1" : "0");
            array.put(object);

            object = new JSONObject();
            JSONArray arr = new JSONArray();
            object.put("blocked", arr);
            array.put(object);

            object = new JSONObject();
            object.put("title_gen", "0");
            object.put("visibility", "1");
            array.put(object);

            object = new JSONObject();
            object.put("title_rela", "0");
            object.put("visibility", "1");
            array.put(object);

            object = new JSONObject();
            object.put("user_visible", "0");
            object.put("visibility", "1");
            array.put(object);

            object = new JSONObject();
            object.put("About", array);

            return object.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    void save() {

        // A field of only whitespace counts as empty and only shows a toast.
        if (aboutEdit.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.toast_empty_about, Toast.LENGTH_SHORT).show();
            return;
        }

        // obj stays null until setTitleJson has run, and in that case the profile is built from
        // scratch rather than edited.
        if (obj == null) {

            defaultAboutJson();
            return;
        } else {

            aboutJson();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus comes first so the keyboard helper has a target when it shows the IME.
        aboutEdit.requestFocus();
        helper.setImeVisibility(aboutEdit, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        helper.setImeVisibility(aboutEdit, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView makes a new helper, so a recreated view has one before onResume runs again.
        helper = null;
    }


    /**
     * Parses a profile string and puts its first "title_n" value, with emoji converted, into the
     * edit field.
     */
    void setTitleJson(String result) {
        try {
            // obj is assigned before "About" is read, so a result without "About" still sends
            // save() through aboutJson, which then falls back to defaultAboutJson.
            obj = new JSONObject(result);
            JSONArray arr = obj.getJSONArray("About");
            int length = arr.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = arr.getJSONObject(i);
                if (object.has("title_n")) {
                    aboutEdit.setText(process(object.getString("title_n")), TextView.BufferType.SPANNABLE);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
