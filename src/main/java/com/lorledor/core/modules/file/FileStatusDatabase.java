/*
 * SQLite helper for the table of pending status uploads. Every static call goes through
 * database(), which keeps one helper for the application context and hands out its writable
 * database. Cursors returned here belong to the caller, who must close them.
 */
package com.lorledor.core.modules.file;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The status uploads still pending: created_at is the epoch milliseconds of the upload, status 0
 * while it uploads and another value when it failed. A row is gone once its upload is done.
 */
public class FileStatusDatabase extends SQLiteOpenHelper {

    public static final String TABLE = "status_upload";

    /**
     * Shared by all static calls; it is replaced only when a different application context
     * arrives.
     */
    private static FileStatusDatabase instance;
    private final Context context;

    public FileStatusDatabase(Context context) {
        super(context, "file_status.db", null, 1);
        this.context = context;
    }

    /**
     * One connection for the app, so the cursors handed out share it.
     */
    private static synchronized SQLiteDatabase database(Context context) {
        // Comparing against the application context lets an activity or service context reuse the
        // existing helper.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FileStatusDatabase(context.getApplicationContext());
        }
        // The first open of the file runs onCreate, which builds the table.
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // rid is assigned by SQLite on insert; status starts at 0 unless the insert sets it.
        db.execSQL("CREATE TABLE " + TABLE + " (rid INTEGER PRIMARY KEY AUTOINCREMENT, created_at INTEGER, media TEXT, text1 TEXT,"
                + " text2 TEXT, uname TEXT, uphone TEXT, c_type TEXT, status INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static Cursor getStatusUploads(Context context) {
        // Every row in ascending rid, which is insertion order.
        return database(context).query(TABLE, null, null, null, null, null, "rid");
    }

    public static Cursor getUpload(int rid, Context context) {
        // Gives zero or one row, because rid is the primary key.
        return database(context).query(TABLE, null, "rid = ?", new String[]{String.valueOf(rid)}, null, null, null);
    }

    public static void deleteUpload(int rid, Context context) {
        // Deleting a rid that has no row changes nothing.
        database(context).delete(TABLE, "rid = ?", new String[]{String.valueOf(rid)});
    }
}
