/*
 * SQLite helper for received push messages. insertNotification stores a row and returns its _id.
 * updateFeed later fills in feed and receiver_id for that row. Each call opens its own helper and
 * closes the database when done.
 */
package com.lorledor.im.controllers.root;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The push messages received: the payload as it came (data), and, once fetched, the server's
 * answer for it (feed) with the id of the user it is meant for (receiver_id).
 */
public class BroadCastDatabase extends SQLiteOpenHelper {

    public static final String TABLE = "notifications";

    public BroadCastDatabase(Context context) {
        super(context, "broadcast.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // data holds the payload, and feed and receiver_id are filled later by updateFeed.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_type INTEGER, notif_type INTEGER, data TEXT,"
                + " feed TEXT, receiver_id INTEGER, content_id INTEGER, uname TEXT, up_name TEXT, uphone TEXT, up_phone TEXT, uid INTEGER, up_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row's _id, or -1 if SQLite couldn't insert it.
     */
    public static long insertNotification(int content_type, int notif_type, String data, String feed, int receiver_id, int content_id, String uname,
                                          String up_name, String uphone, String up_phone, long uid, long up_id, Context context) {
        ContentValues values = new ContentValues();
        values.put("content_type", content_type);
        values.put("notif_type", notif_type);
        values.put("data", data);
        values.put("feed", feed);
        values.put("receiver_id", receiver_id);
        values.put("content_id", content_id);
        values.put("uname", uname);
        values.put("up_name", up_name);
        values.put("uphone", uphone);
        values.put("up_phone", up_phone);
        values.put("uid", uid);
        values.put("up_id", up_id);
        // A fresh helper on every call; the first open of the file runs onCreate.
        SQLiteDatabase db = new BroadCastDatabase(context).getWritableDatabase();
        try {
            return db.insert(TABLE, null, values);
        } finally {
            // The finally block closes the database even when the insert throws.
            db.close();
        }
    }

    /**
     * rowId is the value insertNotification returned; a rowId with no matching row updates
     * nothing.
     */
    public static void updateFeed(String feed, int receiverId, long rowId, Context context) {
        ContentValues values = new ContentValues();
        values.put("feed", feed);
        values.put("receiver_id", receiverId);
        SQLiteDatabase db = new BroadCastDatabase(context).getWritableDatabase();
        try {
            db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(rowId)});
        } finally {
            db.close();
        }
    }
}
