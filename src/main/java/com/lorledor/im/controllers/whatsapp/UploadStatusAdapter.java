/*
 * Shows a StoryObject as a RecyclerView list, one row per index of its parallel lists. Rows get
 * their label from timeLabel, which checks FileStatusDatabase for a pending upload's row, and
 * their picture or text from showStatus; DisplayActivity reuses both. Taps and removals go to the
 * listener as adapter positions. remove deletes the database row and that index from every list
 * before it notifies.
 */
package com.lorledor.im.controllers.whatsapp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorledor.core.modules.file.FileStatusDatabase;
import com.lorledor.core.modules.file.UploadTask;
import com.lorledor.dreamers.R;
import com.lorledor.im.ActorSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.Calendar;

/**
 * The own statuses, one row each: the text on its colour or the picture, and its time or upload
 * state. A failed upload can be removed.
 */
public class UploadStatusAdapter extends RecyclerView.Adapter<UploadStatusAdapter.ViewHolder> {

    /**
     * OnStatusClick fires on a row tap, OnStatusRemove after a row has left the lists, and
     * onStatusComplete while binding a row whose upload row has gone.
     */
    public interface OnStatusClickListener {
        void OnStatusClick(int pos);

        void OnStatusRemove(int pos);

        void onStatusComplete(int pos);
    }

    private final Context context;
    /**
     * Colours that a text status's "bc" indexes.
     */
    private final int[] clr;
    /**
     * The caller's own object; remove changes its lists in place.
     */
    private final StoryObject story;
    private final OnStatusClickListener listener;

    public UploadStatusAdapter(Context context, int[] clr, StoryObject story, OnStatusClickListener listener) {
        this.context = context;
        this.clr = clr;
        this.story = story;
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        CircularTextView av_txt;
        TextView dt_, remove;

        ViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.avatar_my);
            av_txt = itemView.findViewById(R.id.av_txt);
            dt_ = itemView.findViewById(R.id.dt_);
            remove = itemView.findViewById(R.id.remove);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current position, which can differ from
                    // the one it was bound at once rows above it are removed.
                    listener.OnStatusClick(getAdapterPosition());
                }
            });
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(getAdapterPosition());
                }
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.upload_status_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The label decides both the remove button and the completion callback.
        String label = timeLabel(context, story, position);
        holder.dt_.setText(label);
        // Only failed uploads can be removed.
        holder.remove.setVisibility(label.equals("Error Upload") ? View.VISIBLE : View.GONE);
        // Runs on every bind of such a row until its upStatus is 2.
        if (label.equals("Now") && story.upStatus.get(position) != 2) {
            listener.onStatusComplete(position);
        }
        showStatus(context, clr, story, position, holder.picture, holder.av_txt);
    }

    @Override
    public int getItemCount() {
        // Counts created_at; the other lists are expected to be the same length.
        return story.created_at.size();
    }

    void remove(int position) {
        // The row's _id must be a decimal int, which serves as the rid of its database row.
        FileStatusDatabase.deleteUpload(Integer.parseInt(story._id.get(position)), context);
        // Removing the same index from every list keeps them aligned: removing 1 of 3 moves the
        // old index 2 to 1.
        story.created_at.remove(position);
        story.media.remove(position);
        story.text1.remove(position);
        story.text2.remove(position);
        story._id.remove(position);
        story.name.remove(position);
        story.phone.remove(position);
        story.media_type.remove(position);
        story.upStatus.remove(position);
        // Tells the RecyclerView to shift the rows below the removed one up.
        notifyItemRemoved(position);
        listener.OnStatusRemove(position);
    }

    /**
     * The status's time; a pending upload (created_at in epoch milliseconds) reads "Uploading",
     * "Error Upload", or "Now" once its row is gone.
     */
    static String timeLabel(Context context, StoryObject story, int i) {
        // A server date is parsed with WhatStatusFragmentTab.format, shifted, and formatted; if it
        // can't be parsed, the exception's message becomes the label.
        if (!UploadTask.isInteger(story.created_at.get(i))) {
            try {
                Calendar c = Calendar.getInstance();
                // Adds the zone's raw ZONE_OFFSET, which leaves out daylight saving; at +05:30
                // that adds 19 800 000 ms.
                c.setTimeInMillis(WhatStatusFragmentTab.format.parse(story.created_at.get(i)).getTime() + Calendar.getInstance().get(Calendar.ZONE_OFFSET));
                return WhatStatusFragmentTab.formatDate(c);
            } catch (ParseException e) {
                return e.getMessage();
            }
        }
        Cursor cursor = FileStatusDatabase.getUpload(Integer.parseInt(story._id.get(i)), context);
        // A null cursor counts as no row.
        int rows = cursor == null ? 0 : cursor.getCount();
        if (cursor != null)
            cursor.close();
        // No row means the upload's row has been deleted.
        if (rows <= 0)
            return "Now";
        // Reads upStatus from the story, not the table's status column.
        return story.upStatus.get(i) == 0 ? "Uploading" : "Error Upload";
    }

    /**
     * A text status's "txt" on the clr colour its "bc" picks, or the picture: a pending upload's
     * file, else the node server's picture (a video's thumbnail is its name plus ".png").
     */
    static void showStatus(Context context, int[] clr, StoryObject story, int i, ImageView picture, CircularTextView text) {
        String text1 = story.text1.get(i);
        // An empty text1, or the literal "null", means a picture status.
        boolean isText = !TextUtils.isEmpty(text1) && !text1.equalsIgnoreCase("null");
        // Exactly one of the two views shows.
        text.setVisibility(isText ? View.VISIBLE : View.GONE);
        picture.setVisibility(isText ? View.GONE : View.VISIBLE);
        if (isText) {
            try {
                JSONObject jo = new JSONObject(text1);
                // "bc" picks the colour, as in "1" → clr[1].
                text.setSolidColor(clr[Integer.parseInt(jo.getString("bc"))]);
                text.setText(jo.getString("txt"));
            } catch (JSONException e) {
                // On bad JSON the text view stays visible with whatever colour and text it had
                // before.
                e.printStackTrace();
            }
        } else if (UploadTask.isInteger(story.created_at.get(i))) {
            // A pending upload's media is loaded by Glide as given, circle-cropped.
            Glide.with(context).load(story.media.get(i)).apply(RequestOptions.circleCropTransform()).into(picture);
        } else {
            String media = story.media.get(i);
            // The same server url as FeedDetailActivity: "img_7" → ".../pic_st/img_7", "vid_42" →
            // ".../pic_st/vid_42.png".
            Glide.with(context)
                    .load(Uri.parse(ActorSDK.sharedActor().getNodeUrl() + ":3040/pic_st/" + media + (media.startsWith("vid_") ? ".png" : "")))
                    .apply(RequestOptions.circleCropTransform())
                    .into(picture);
        }
    }
}
