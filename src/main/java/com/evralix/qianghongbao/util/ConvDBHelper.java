/*
 * Keeps one SQLite row per chat partner, keyed by a unique WeChat open id, and hands rows out as
 * UserConversationBean. insertIfNotExistConversation first looks the id up through
 * queryConversation on the same writable database and inserts only when nothing is found. An
 * existing row is returned with its stored values, so the caller's newer name, gender, head URL or
 * timestamp are not applied to it.
 */
package com.evralix.qianghongbao.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite store of the user's one-to-one conversations, one row per partner (WeChat open id).
 */
public class ConvDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "[LM-CONV-DB]";

    private static final String DB_NAME = "lm_conversation.db";
    /**
     * Raising this runs onUpgrade, which drops and recreates the table, so all stored
     * conversations are lost.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_CONVERSATION = "conversation";
    private static final String COL_ID = "_id";
    private static final String COL_WX_OPEN_ID = "wx_open_id";
    private static final String COL_USER_NAME = "user_name";
    private static final String COL_GENDER = "gender";
    private static final String COL_URL_HEAD = "url_head";
    private static final String COL_TIMESTAMP = "timestamp";

    public ConvDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CONVERSATION + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_WX_OPEN_ID + " TEXT NOT NULL UNIQUE, "
                + COL_USER_NAME + " TEXT, "
                + COL_GENDER + " INTEGER, "
                + COL_URL_HEAD + " TEXT, "
                + COL_TIMESTAMP + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONVERSATION);
        onCreate(db);
    }

    /**
     * The conversation with this partner: the stored row if there is one, else a new row with the
     * given data. null on a database error.
     */
    public UserConversationBean insertIfNotExistConversation(String wxOpenId, String userName, int gender,
                                                             String urlHead, long timeMillis) {
        // NOT NULL would reject a null id anyway; it is refused here before the database is
        // opened.
        if (wxOpenId == null) {
            return null;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            UserConversationBean bean = queryConversation(db, wxOpenId);
            if (bean != null) {
                return bean;
            }
            ContentValues values = new ContentValues();
            values.put(COL_WX_OPEN_ID, wxOpenId);
            values.put(COL_USER_NAME, userName);
            values.put(COL_GENDER, gender);
            values.put(COL_URL_HEAD, urlHead);
            values.put(COL_TIMESTAMP, timeMillis);
            // insert reports a constraint failure as -1 rather than throwing, e.g. when the same
            // id was inserted between the query above and this call.
            long rowId = db.insert(TABLE_CONVERSATION, null, values);
            if (rowId == -1) {
                return null;
            }
            // The new row id equals _id, because _id is the INTEGER PRIMARY KEY of this table.
            return new UserConversationBean(rowId, wxOpenId, userName, gender, urlHead, timeMillis);
        } catch (SQLException e) {
            L.e(TAG, "insertIfNotExistConversation: " + e.getMessage());
            return null;
        }
    }

    private UserConversationBean queryConversation(SQLiteDatabase db, String wxOpenId) {
        // The projection order matches the cursor indexes 0 to 5 read below.
        Cursor cursor = db.query(TABLE_CONVERSATION,
                new String[]{COL_ID, COL_WX_OPEN_ID, COL_USER_NAME, COL_GENDER, COL_URL_HEAD, COL_TIMESTAMP},
                COL_WX_OPEN_ID + " = ?", new String[]{wxOpenId}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return new UserConversationBean(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getString(4), cursor.getLong(5));
            }
            return null;
        } finally {
            // Closed in finally so the cursor is released on both the found and the not-found
            // paths.
            cursor.close();
        }
    }
}
