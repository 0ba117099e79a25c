/*
 * Shows status stories, one row per user. Rows come from a node server and, on the private tab,
 * are merged with local uploads that are still pending in FileStatusDatabase. setData sends the
 * request through ExecuteServices, and an AsyncTask parses the response with setMap into two
 * shared fields: uid, which gives the row order, and map, which holds the statuses for each uid. A
 * new StatusAdapter is then set, and the loaded flag switches it from ten shimmer placeholder rows
 * to real rows. The own row opens a second list, uploadList, whose UploadStatusAdapter reports
 * back through OnStatusClick, OnStatusRemove and onStatusComplete, while DisplayActivity returns
 * an edited map and uid through onActivityResult.
 */
package com.lorledor.im.controllers.whatsapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.lorledor.core.viewmodel.UserVM;
import com.lorledor.dreamers.R;
import com.lorledor.im.ActorSDK;
import com.lorledor.im.controllers.BaseFragment;
import com.lorledor.im.controllers.root.RootActivity;
import com.lorledor.im.controllers.whatsapp.demo.CameraActivity;
import com.lorledor.im.util.ActorSDKMessenger;
import com.lorledor.im.util.Screen;
import com.lorledor.im.view.avatar.AvatarView2;
import com.lorledor.im.view.emoji.SmileProcessor;
import com.lorledor.runtime.android.AndroidContext;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhatStatusFragmentTab extends BaseFragment implements UploadStatusAdapter.OnStatusClickListener {
    /**
     * Parses the server's created_at values. The pattern has no zone, so the text is read in the
     * device's default zone, and the binders then add ZONE_OFFSET to the parsed time.
     */
    public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Root view inflated in onCreateView; onActivityCreated and setData look up the lists and the
     * no_item and no_connection views through it.
     */
    View res;
    RecyclerView list;
    RecyclerView uploadList;
    /**
     * False while a request is pending. While false, onCreateViewHolder inflates the shimmer
     * layout, getItemCount returns 10, and ViewHolder and onBindViewHolder skip their work. Both
     * the success and the failure callbacks set it to true.
     */
    boolean loaded = false;
    /**
     * Row order for StatusAdapter; each entry is a key in map. When the own uid is present it sits
     * at index 0. The list is replaced on each load and by the DisplayActivity result.
     */
    public ArrayList<String> uid = new ArrayList<>();
    public HashMap<String, StoryObject> map = new HashMap<>();

    public WhatStatusFragmentTab() {
    }

    SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd, HH:mma", Locale.ENGLISH);
    /**
     * Chooses the endpoint, the own "My status" row and the merge of local uploads. setData
     * overwrites it from the arguments, and onActivityCreated overwrites it from saved state.
     */
    boolean isPrivate = true;
    /**
     * Records whether uploadList was open when state was saved. The runnable that setMap posts
     * consumes it once, reopening the list after its adapter is set.
     */
    boolean isShown = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        res = inflater.inflate(R.layout.fragment_what_status_tab, container, false);
        return res;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Both keys are read back in onActivityCreated after recreation.
        outState.putBoolean("isPrivate", isPrivate);
        outState.putBoolean("isListShow", uploadList.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(outState);
        // Keeps the in-memory flag in step with the saved one in case the fragment is not
        // destroyed.
        isShown = uploadList.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes uploadList if it is open and returns true, so the caller can tell that a close
     * happened. It returns false when the list is hidden or the view does not exist yet.
     */
    public boolean isMyStatusShowing() {
        if (uploadList == null) return false;
        if (uploadList.getVisibility() == View.VISIBLE) {
            uploadList.setVisibility(View.GONE);
            return true;
        } else
            return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {

            isPrivate = savedInstanceState.getBoolean("isPrivate");
            isShown = savedInstanceState.getBoolean("isListShow");
        }

        uploadList = res.findViewById(R.id.uploadList);
        list = res.findViewById(R.id.list);
        // Restores the list's visibility, but it has no adapter until the runnable from setMap
        // supplies one.
        uploadList.setVisibility(!isShown ? View.GONE : View.VISIBLE);
        uploadList.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.scrollTo(0, 0);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Colours indexed by the "bc" field of text statuses in setText; the same array is passed
        // to UploadStatusAdapter.
        clr = getResources().getIntArray(R.array.clr);
        // loaded is still false here, so this first adapter shows shimmer placeholder rows.
        list.setAdapter(new StatusAdapter());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // setData hides uploadList, so it is not rerun while the own-status list is open, unless
        // nothing is loaded yet, as after recreation.
        if (uploadList.getVisibility() != View.VISIBLE || !loaded) {
            setData();
        }
    }

    /**
     * Emoji processing runs only when the text contains emoji; otherwise the plain SpannableString
     * is returned unchanged.
     */
    public Spannable process(@NotNull String text, int opt) {
        SpannableString spanText = new SpannableString(text);
        Spannable processed;
        if (SmileProcessor.containsEmoji(spanText)) {
            processed = SmileProcessor.emoji().processEmojiCompatMutable(spanText, 1, opt);
        } else processed = spanText;
        return processed;
    }

    int[] clr;

    /**
     * Reloads everything from the server. isPrivate from the arguments is applied only once: the
     * arguments are cleared right after, so later calls from onResume keep the current value
     * instead of resetting it.
     */
    public void setData() {
        if (!getArguments().isEmpty()) {
            isPrivate = getArguments().getBoolean("isPrivate");
            getArguments().clear();
        }
        res.findViewById(R.id.no_item).setVisibility(map.size() == 0 ? View.VISIBLE : View.GONE);
        if (res == null || list == null) return;
        // The own-status list is closed on every reload, and loaded goes false so the rows switch
        // to placeholders.
        uploadList.setVisibility(View.GONE);
        loaded = false;
        // Replacing the adapter makes RecyclerView create fresh holders, which now use the shimmer
        // layout.
        if (list.getAdapter() != null)
            list.setAdapter(new StatusAdapter());
        res.findViewById(R.id.no_item).setVisibility(View.GONE);
        res.findViewById(R.id.no_connection).setVisibility(View.GONE);
        getActivity().getSharedPreferences("wall", Context.MODE_PRIVATE).getString("what_status_count", "");
        ExecuteServices es = new ExecuteServices();
        // The URL is the node URL plus ":3000/", then get_private_status or get_public_status,
        // then "/" and the own uid.
        es.execute(ActorSDK.sharedActor().getNodeUrl() + ":3000/" + (isPrivate ? "get_private_status" : "get_public_status") + "/" + ActorSDKMessenger.myUid(), new ExecuteServices.OnServiceExecute() {
            @Override
            public void onServiceExecutedResponse(final String response) {
                // The response can arrive after the fragment has detached; with no activity it is
                // dropped.
                if (getActivity() == null) return;
                // Moves to the UI thread because an AsyncTask must be started there and runs
                // onPreExecute and onPostExecute there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // Starts from empty collections so setMap does not append to the
                                // rows of the previous load.
                                map = new HashMap<>();
                                uid = new ArrayList<>();
                                if (list.getAdapter() != null)
                                    list.getAdapter().notifyDataSetChanged();
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                try {
                                    // Expects an object with a "data" array. Any JSONException,
                                    // including a missing field in any row, shows no_item, and
                                    // rows parsed before the failure stay in map.
                                    JSONObject jso = new JSONObject(response);
                                    JSONArray jsa = jso.getJSONArray("data");
                                    setMap(jsa);

                                } catch (JSONException e) {
                                    System.out.printf("rtt " + e.getLocalizedMessage());
                                    e.printStackTrace();
                                    if (getActivity() == null) return null;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            res.findViewById(R.id.no_item).setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // In private mode a completed setMap always leaves the own uid, so
                                // an empty uid there means setMap threw.
                                if (uid.size() == 0) {
                                    res.findViewById(R.id.no_item).setVisibility(View.VISIBLE);
                                }
                                // loaded must be true before the new adapter is set so
                                // onCreateViewHolder picks the real layout.
                                loaded = true;
                                list.setAdapter(new StatusAdapter());
                            }
                        }.execute();
                    }
                });
            }

            @Override
            public void onServiceExecutedFailed(String error) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // map is not reset on this path, so rows from the previous load show again
                        // beneath no_connection.
                        loaded = true;
                        list.setAdapter(new StatusAdapter());
                        res.findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
                    }
                });

            }
        });
    }


    /**
     * Groups the flat server rows by uid in order of first appearance, with the own uid moved to
     * the front. Example: rows for A, me, A give uid [me, A] and two statuses under A. hasOwnEntry
     * records whether an own entry exists.
     */
    void setMap(JSONArray jsa) throws JSONException {
        boolean hasOwnEntry = false;
        for (int i = 0; i < jsa.length(); i++) {
            JSONObject jo = jsa.getJSONObject(i);
            String tuid = jo.getString("uid");
            // The first row seen for a uid creates its StoryObject and fixes its place in uid.
            if (!map.containsKey(tuid)) {
                StoryObject so = new StoryObject();
                map.put(tuid, so);
                // Compared case-insensitively against the own uid as a string; a match goes to the
                // front.
                if (tuid.equalsIgnoreCase(String.valueOf(ActorSDKMessenger.myUid()))) {
                    hasOwnEntry = true;
                    uid.add(0, tuid);
                } else uid.add(tuid);
            }

            // StoryObject holds parallel lists: index k of each list describes the same status.
            // All seven fields are required, and any missing one throws and ends the whole parse.
            map.get(tuid).created_at.add(jo.getString("created_at"));
            map.get(tuid).media.add(jo.getString("media"));
            map.get(tuid).text1.add(jo.getString("text1"));
            map.get(tuid).text2.add(jo.getString("text2"));
            map.get(tuid)._id.add(jo.getString("id"));
            map.get(tuid).name.add(jo.getString("uname"));
            map.get(tuid).phone.add(jo.getString("uphone"));
            // Media that is empty or the literal "null" gives "text"; media starting with "vid_"
            // gives "vid_"; any other value gives "img_". For example, "vid_ab" gives "vid_" and
            // "ab.jpg" gives "img_".
            if (!TextUtils.isEmpty(jo.getString("media")) && !jo.getString("media").equalsIgnoreCase("null"))
                map.get(tuid).media_type.add(jo.getString("media").startsWith("vid_") ? "vid_" : "img_");
            else map.get(tuid).media_type.add("text");
            // Server rows get upStatus 0; local uploads take theirs from the database.
            map.get(tuid).upStatus.add(0);
            System.out.println("rtt " + map.get(tuid).phone.size());
            // Stores created_at under what_status_count2 only for row 0, and only when that row
            // belongs to another user.
            if (i == 0 && !tuid.equalsIgnoreCase(String.valueOf(ActorSDKMessenger.myUid()))) {
                //Save latest status time
                if (getActivity() != null)
                    getActivity().getSharedPreferences("wall", Context.MODE_PRIVATE)
                            .edit().putString("what_status_count2", jo.getString("created_at")).apply();
            }
        }
        // Local uploads are merged only on the private tab, under the own uid.
        if (isPrivate) {
            //Add in memory uploading objects
            Cursor cursor = FileStatusDatabase.getStatusUploads(AndroidContext.getContext());
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Pending uploads count as an own entry even with no server rows, so uploadList
                // gets an adapter below.
                hasOwnEntry = true;
                String tuid = String.valueOf(ActorSDKMessenger.myUid());
                if (!map.containsKey(tuid)) {
                    StoryObject so = new StoryObject();
                    map.put(tuid, so);
                    uid.add(0, tuid);
                }
                // Each upload is inserted at index 0, so cursor rows end up reversed ahead of the
                // server statuses. For example, cursor rows L1 and L2 with server row S1 give L2,
                // L1, S1.
                do {
                    try {
                        // Here rid becomes _id, c_type becomes media_type and status becomes
                        // upStatus. created_at is numeric, which is how the binder tells a local
                        // upload apart.
                        map.get(tuid).created_at.add(0, cursor.getString(cursor.getColumnIndex("created_at")));
                        map.get(tuid).media.add(0, cursor.getString(cursor.getColumnIndex("media")));
                        map.get(tuid).text1.add(0, cursor.getString(cursor.getColumnIndex("text1")));
                        map.get(tuid).text2.add(0, cursor.getString(cursor.getColumnIndex("text2")));
                        map.get(tuid)._id.add(0, cursor.getString(cursor.getColumnIndex("rid")));
                        map.get(tuid).name.add(0, cursor.getString(cursor.getColumnIndex("uname")));
                        map.get(tuid).phone.add(0, cursor.getString(cursor.getColumnIndex("uphone")));
                        map.get(tuid).media_type.add(0, cursor.getString(cursor.getColumnIndex("c_type")));
                        map.get(tuid).upStatus.add(0, cursor.getInt(cursor.getColumnIndex("status")));
                    } catch (NullPointerException e) {

                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
        }

        // Guarantees an own row at index 0 on the private tab even with no statuses; the binder
        // shows it as "Tap to add status".
        if (!hasOwnEntry && isPrivate) {
            if (!map.containsKey(String.valueOf(ActorSDKMessenger.myUid()))) {
                StoryObject so = new StoryObject();
                map.put(String.valueOf(ActorSDKMessenger.myUid()), so);
                uid.add(0, String.valueOf(ActorSDKMessenger.myUid()));
            }
        } else if (hasOwnEntry) {
            // setMap runs in doInBackground, so setting the uploadList adapter is posted to the
            // main thread. The adapter receives the own StoryObject that map holds at this moment.
            com.lorledor.runtime.Runtime.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        uploadList.setAdapter(new UploadStatusAdapter(getActivity(), clr, map.get(String.valueOf(ActorSDKMessenger.myUid())), WhatStatusFragmentTab.this));
                        // The list that showed before recreation shows again, now with its statuses.
                        if (isShown) {
                            // Cleared so the list reopens only once after recreation.
                            isShown = false;
                            ((RootActivity) getActivity()).hidefabs();
                            uploadList.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

    }


    /**
     * Shared Calendar that the binder fills with each row's time before calling formatDate.
     */
    Calendar c = Calendar.getInstance();

    /**
     * Compares only the day of month with now. A different day returns "Yesterday, h:mm a". Within
     * the same 12-hour hour and AM/PM, a minute difference of at most 5 returns "Now"; otherwise
     * the result is "Today, h:mm a". At 10:07 AM, 10:03 AM gives "Now" and 9:58 AM gives "Today,
     * 9:58 AM".
     */
    static String formatDate(@NonNull Calendar c) {
        Calendar presentTime = Calendar.getInstance();
        if (presentTime.get(Calendar.DAY_OF_MONTH) != c.get(Calendar.DAY_OF_MONTH))
            return "Yesterday, " + new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(c.getTime());
        if (presentTime.get(Calendar.HOUR) == c.get(Calendar.HOUR) && presentTime.get(Calendar.AM_PM) == c.get(Calendar.AM_PM) && presentTime.get(Calendar.MINUTE) - c.get(Calendar.MINUTE) <= 5)
            return "Now";
        return "Today, " + new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(c.getTime());
    }

    @Override
    public void OnStatusClick(int pos) {
        // Called from UploadStatusAdapter. It opens DisplayActivity on row 0, the own row, at
        // sub-item pos, and always in private mode.
        Intent in = new Intent(getActivity(), DisplayActivity.class);
        in.putExtra("id", 0);
        in.putExtra("subid", pos);
        in.putExtra("isPrivate", true);
        // The whole map and row order go along; the result for request code 101 comes back in
        // onActivityResult.
        in.putExtra("hashmap", map);
        in.putStringArrayListExtra("uid", uid);
        startActivityForResult(in, 101);
    }

    @Override
    public void OnStatusRemove(int pos) {
        list.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onStatusComplete(int count) {
        // Sets the upload at index count in the own entry to upStatus 2; the "" + uid key equals
        // String.valueOf of the uid.
        StoryObject obj = map.get("" + ActorSDKMessenger.myUid());
        obj.upStatus.set(count, 2);
        list.getAdapter().notifyItemChanged(count);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DisplayActivity returns its edited map and uid, which replace the fields before the rows
        // refresh.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            map = (HashMap<String, StoryObject>) data.getSerializableExtra("hashmap");
            uid = data.getStringArrayListExtra("uid");
            list.getAdapter().notifyDataSetChanged();


        }
    }

    /**
     * Binds one row per entry of uid, reading that user's newest status, which is index 0 of each
     * StoryObject list.
     */
    class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.ViewHolder> {


        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView name, recent, dt_, textView4, feedTxt, feedTxtCount;
            CircularTextView av_txt;
            ImageView feedImage, avatar_my, viewMe;
            FloatingActionButton fab;
            TextView uName, count;
            AvatarView2 avatarView;
            View overlay;

            public ViewHolder(View itemView) {
                super(itemView);
                // Shimmer rows inflated while loaded is false lack these views, so they get no
                // lookups or listeners; onBindViewHolder returns early under the same flag.
                if (!loaded) return;
                itemView.findViewById(R.id.notifications).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // On the private tab, an own row with no statuses opens the camera. Any
                        // other row opens DisplayActivity at the tapped position.
                        if (getAdapterPosition() == 0 && isPrivate && map.get(uid.get(getAdapterPosition())).created_at.size() == 0) {
                            Intent i = new Intent(getActivity(), CameraActivity.class);
                            i.putExtra("peer", -1L);
                            startActivity(i);
                        } else {
                            Intent in = new Intent(getActivity(), DisplayActivity.class);
                            in.putExtra("id", getAdapterPosition());
                            in.putExtra("isPrivate", isPrivate);
                            in.putExtra("hashmap", map);
                            in.putStringArrayListExtra("uid", uid);
                            startActivityForResult(in, 101);
                        }

                    }
                });
                viewMe = itemView.findViewById(R.id.viewMe);
                // viewMe is visible only on the own row. It hides the root activity's fabs and
                // opens uploadList, which isMyStatusShowing closes again.
                viewMe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((RootActivity)getActivity()).hidefabs();
                        uploadList.scrollToPosition(0);
                        uploadList.setVisibility(View.VISIBLE);
                    }
                });
                avatar_my = itemView.findViewById(R.id.avatar_my);
                name = itemView.findViewById(R.id.name);
                av_txt = itemView.findViewById(R.id.av_txt);
                recent = itemView.findViewById(R.id.recent);
                dt_ = itemView.findViewById(R.id.dt_);
                fab = itemView.findViewById(R.id.fab);
                fab.setImageResource(R.drawable.ic_camera_alt_white_24dp);
                avatarView = itemView.findViewById(R.id.avatarView);
                avatarView.init(Screen.dp(30), 16);
                count = itemView.findViewById(R.id.count);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fab acts only on the own row of the private tab, the only row where
                        // onBindViewHolder shows it.
                        if (getAdapterPosition() == 0 && isPrivate) {
                            Intent i = new Intent(getActivity(), CameraActivity.class);
                            i.putExtra("peer", -1L);
                            startActivity(i);
                        }
                    }

                });
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The layout follows loaded, so placeholder and real holders are never mixed within
            // one adapter.
            return new ViewHolder(LayoutInflater.from(getActivity()).inflate(!loaded ? R.layout.what_status_item_shimmer : R.layout.what_status_item, (ViewGroup) list.getRootView(), false));
        }

        /**
         * text1 holds JSON with "bc", a numeric string used as an index into clr, and "txt", the
         * text to show. For example, {"bc":"2","txt":"hi"} draws "hi" on clr[2].
         */
        void setText(String text, CircularTextView tv) throws JSONException {
            JSONObject jo = new JSONObject(text);

            tv.setSolidColor(clr[Integer.parseInt(jo.getString("bc"))]);
            tv.setText(jo.getString("txt"));
        }

        void setUpUnknown(ViewHolder holder, int position) {
            holder.recent.setVisibility(View.GONE);
            holder.count.setVisibility(View.VISIBLE);
            holder.avatarView.setVisibility(View.GONE);
            holder.avatar_my.setVisibility(View.VISIBLE);
            holder.fab.setVisibility(View.GONE);
            System.out.println("rttn " + map.get(uid.get(position)).phone.size());
            holder.count.setText(map.get(uid.get(position)).created_at.size() + "");
            holder.name.setText(map.get(uid.get(position)).name.get(0));
            try {
                c.setTimeInMillis(format.parse(map.get(uid.get(position)).created_at.get(0)).getTime() + Calendar.getInstance().get(Calendar.ZONE_OFFSET));
                holder.dt_.setText(formatDate(c));
            } catch (ParseException e) {
                holder.dt_.setText(e.getMessage());
                e.printStackTrace();
            }
            holder.av_txt.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(map.get(uid.get(position)).text1.get(0)) && !map.get(uid.get(position)).text1.get(0).equalsIgnoreCase("null")) {
                holder.avatar_my.setVisibility(View.GONE);
                holder.av_txt.setVisibility(View.VISIBLE);
                try {
                    setText(map.get(uid.get(position)).text1.get(0), holder.av_txt);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (map.get(uid.get(position)).media.get(0).startsWith("vid_")) {
                RequestOptions options = RequestOptions.circleCropTransform();
                Glide.with(getActivity())
                        .load(Uri.parse(ActorSDK.sharedActor().getNodeUrl() + ":3040/pic_st/" + map.get(uid.get(position)).media.get(0) + ".png"))
                        .apply(options)
                        .into(holder.avatar_my);
            } else {
                Glide.with(getActivity())
                        .load(Uri.parse(ActorSDK.sharedActor().getNodeUrl() + ":3040/pic_st/" + map.get(uid.get(position)).media.get(0)))
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.avatar_my);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!loaded) return;
            UserVM user = null;
            try {
                // Any RuntimeException, such as a non-numeric uid, leaves user null; user is used
                // only for the empty own row's avatar.
                user = ActorSDKMessenger.users().get(Long.parseLong(uid.get(position)));
            } catch (RuntimeException e) {
            }
            // Holders are recycled, so every visibility is reset before the row's case is applied.
            holder.count.setVisibility(View.VISIBLE);
            holder.recent.setVisibility(View.GONE);
            holder.avatarView.setVisibility(View.GONE);
            holder.avatar_my.setVisibility(View.VISIBLE);
            holder.fab.setVisibility(View.GONE);
            holder.viewMe.setVisibility(View.GONE);
            // On the private tab, row 0 is always the own row, as setMap guarantees.
            if (isPrivate && position == 0) {
                holder.name.setText("My status");
                holder.viewMe.setVisibility(View.VISIBLE);
                holder.fab.setVisibility(View.VISIBLE);
            } else holder.name.setText(map.get(uid.get(position)).name.get(0));

            holder.count.setText(map.get(uid.get(position)).created_at.size() + "");
            System.out.println("rttn " + isPrivate + "" + map.get(uid.get(position)).phone.size());
            // An own row with no statuses shows the account avatar and a prompt instead of a count
            // and a preview.
            if (position == 0 && map.get(uid.get(position)).created_at.size() == 0) {
                holder.dt_.setText("Tap to add status");
                holder.viewMe.setVisibility(View.GONE);
                holder.count.setVisibility(View.GONE);
                if (user != null)
                    holder.avatarView.bind(user);
                holder.avatarView.setVisibility(View.VISIBLE);
                holder.avatar_my.setVisibility(View.GONE);
            } else {
                // Numeric timestamps mark local uploads that are not on the server yet
                boolean isInternal = UploadTask.isInteger(map.get(uid.get(position)).created_at.get(0));
                try {
                    if (!isInternal) {
                        // Adds the zone offset to the parsed time: with an offset of one hour, a
                        // server time of 10:00 shows as 11:00.
                        c.setTimeInMillis(format.parse(map.get(uid.get(position)).created_at.get(0)).getTime() + Calendar.getInstance().get(Calendar.ZONE_OFFSET));
                        holder.dt_.setText(formatDate(c));
                    } else {
                        c.setTimeInMillis(Long.parseLong(map.get(uid.get(position)).created_at.get(0)));
                        // upStatus 0 shows "Uploading" and any other value "Error Upload". If
                        // FileStatusDatabase no longer has an upload with that id, the text
                        // becomes "Now".
                        holder.dt_.setText(map.get(uid.get(position)).upStatus.get(0) == 0 ? "Uploading" : "Error Upload");
                        Cursor cursor = FileStatusDatabase.getUpload(Integer.parseInt(map.get(uid.get(position))._id.get(0)), AndroidContext.getContext());
                        if (cursor == null || cursor.getCount() <= 0)
                            holder.dt_.setText("Now");
                        if (cursor != null)
                            cursor.close();
                    }

                } catch (ParseException e) {
                    holder.dt_.setText(e.getMessage());
                    e.printStackTrace();
                }
                holder.av_txt.setVisibility(View.GONE);
                if (map.size() == 0 || uid.size() == 0) return;
                // A text status wins over media and is drawn as a coloured circle through setText.
                if (map.get(uid.get(position)).text1.size() != 0 && !TextUtils.isEmpty(map.get(uid.get(position)).text1.get(0)) && !map.get(uid.get(position)).text1.get(0).equalsIgnoreCase("null")) {
                    holder.avatar_my.setVisibility(View.GONE);
                    holder.av_txt.setVisibility(View.VISIBLE);
                    try {
                        setText(map.get(uid.get(position)).text1.get(0), holder.av_txt);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (map.get(uid.get(position)).media.size() != 0 && map.get(uid.get(position)).media_type.get(0).equalsIgnoreCase("vid_")) {
                    if (isInternal) {
                        RequestOptions options = RequestOptions.circleCropTransform();
                        // Glide's frame option takes a time in microseconds into the video.
                        options = options.apply(new RequestOptions().frame(2000L));
                        String fname = map.get(uid.get(position)).media.get(0);
                        String rootpath = Environment.getExternalStorageDirectory().getPath();
                        String dirPath = rootpath + "/" + ActorSDK.sharedActor().getDirectory() + " /.uupload/";
                        File dir = new File(dirPath);
                        dir.mkdirs();
                        String finalPath = fname;
                        // Paths containing "external_files" are mapped onto external storage by
                        // removing "external_files/". For example, "/external_files/DCIM/a.mp4"
                        // with root "/storage/emulated/0" becomes
                        // "/storage/emulated/0/DCIM/a.mp4".
                        if (fname.contains("external_files")) {
                            finalPath = Environment.getExternalStorageDirectory() + fname.replace("external_files/", "");
                        }
                        Glide.with(getActivity()).load(finalPath).apply(options).apply(options).into(holder.avatar_my);
                    } else
                        Glide.with(getActivity())
                                .load(Uri.parse(ActorSDK.sharedActor().getNodeUrl() + ":3040/pic_st/" + map.get(uid.get(position)).media.get(0) + ".png"))
                                .apply(RequestOptions.circleCropTransform())
                                .into(holder.avatar_my);
                } else if (map.get(uid.get(position)).media.size() != 0 && map.get(uid.get(position)).media_type.get(0).equalsIgnoreCase("img_")) {

                    // Image thumbnail: a local upload loads the file path, mapped the same way as
                    // for video, and a server image loads pic_st plus the media name.
                    if (isInternal) {
                        String fname = map.get(uid.get(position)).media.get(0);
                        String rootpath = Environment.getExternalStorageDirectory().getPath();
                        String dirPath = rootpath + "/" + ActorSDK.sharedActor().getDirectory() + " /.uupload/";
                        File dir = new File(dirPath);
                        dir.mkdirs();
                        String finalPath = fname;
                        if (fname.contains("external_files")) {
                            finalPath = Environment.getExternalStorageDirectory() + fname.replace("external_files/", "");
                        }

                        Glide.with(getActivity()).load(finalPath).apply(RequestOptions.circleCropTransform()).into(holder.avatar_my);
                    } else
                        Glide.with(getActivity())
                                .load(Uri.parse(ActorSDK.sharedActor().getNodeUrl() + ":3040/pic_st/" + map.get(uid.get(position)).media.get(0)))
                                .apply(RequestOptions.circleCropTransform())
                                .into(holder.avatar_my);

                }
            }
        }

        @Override
        public int getItemCount() {
            // While loading, 10 placeholder rows show. Otherwise the count is map.size(), and
            // setMap adds each key to both map and uid.
            return loaded ? map.size() : 10;
        }

    }
}
