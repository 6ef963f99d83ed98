/*
 * Stores the signed-in user and a local queue of posts in a SQLite database managed by
 * SQLiteOpenHelper. addUser, getUserDetails and deleteUsers work on the user table. addQueue
 * inserts queue rows, and getQueuePosts and getTotalQueuePosts read a username's rows whose
 * queue_status is below 1. deleteQueuePost hides a row by setting queue_status to 1 instead of
 * removing it. Each method opens the database itself; every method except getTotalQueuePosts
 * closes it before returning.
 */
package com.garrozo.garrozo.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SQLiteHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have the
     * database.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "garrozo_db";
    private static final String TABLE_USER = "user";
    private static final String TABLE_QUEUE = "queue";
    private static final String ID = "id";
    private static final String POST_ID = "post_id";
    private static final String NETWORK_ID = "network_id";
    private static final String NETWORK_ACCOUNT_ID = "network_account_id";
    private static final String NETWORK_NAME = "network_name";
    private static final String NETWORK_USER_NAME = "network_user_name";
    private static final String USER_NAME = "username";
    private static final String POST_BODY = "body";
    private static final String POST_TITLE = "title";
    private static final String POST_URL = "url";
    private static final String POST_IMG = "img";
    private static final String VIDEO = "video";
    private static final String STATUS = "status";
    private static final String TIME = "time";
    private static final String SENT_TIME = "sent_time";
    private static final String QUEUE_STATUS = "queue_status";
    private static final String ACCESS_TOKEN = "access_token";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Column order is id, username, access_token; getUserDetails reads by position and relies
        // on indexes 1 and 2. The UNIQUE token means inserting a duplicate token fails instead of
        // adding a second row.
        String CREATE_LOGIN_TABLE = "CREATE TABLE " + TABLE_USER + "("
                + ID + " INTEGER PRIMARY KEY," + USER_NAME + " TEXT,"
                + ACCESS_TOKEN + " TEXT UNIQUE" + ")";

        db.execSQL(CREATE_LOGIN_TABLE);

        // IF NOT EXISTS lets onCreate run again from onUpgrade, which drops only the user table,
        // without failing on the queue table that still exists.
        String CREATE_QUEUE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_QUEUE + "("
                + ID + " INTEGER PRIMARY KEY,"
                + POST_ID + " INTEGER,"
                + USER_NAME + " TEXT,"
                + NETWORK_NAME + " TEXT,"
                + NETWORK_ID + " INTEGER,"
                + NETWORK_ACCOUNT_ID + " INTEGER,"
                + NETWORK_USER_NAME + " TEXT,"
                + POST_BODY + " TEXT, "
                + POST_TITLE + " TEXT,"
                + POST_URL + " TEXT,"
                + POST_IMG + " TEXT,"
                + VIDEO + " TEXT,"
                + STATUS + " INTEGER,"
                + SENT_TIME + " INTEGER, "
                + TIME + " INTEGER, "
                + QUEUE_STATUS + " INTEGER" + ")";

        db.execSQL(CREATE_QUEUE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the user table is dropped, so an upgrade clears the stored login but keeps queued
        // posts, and the queue schema is never changed by an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);

        onCreate(db);
    }

    // Add new user
    public void addUser(String username, String access_token) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(USER_NAME, username);
        values.put(ACCESS_TOKEN, access_token);

        // insert returns -1 instead of throwing when the row is rejected, for example on a
        // duplicate access_token; that result is discarded here, so the caller cannot tell that
        // nothing was stored.
        db.insert(TABLE_USER, null, values);
        db.close();

    }

    // Add new post to queue
    public long addQueue(Integer post_id, String username, String network_name, Integer network_id, Integer network_account_id, String network_user_name, String body, String title, String url, String img, String video, Integer status, Integer time, Integer sent_time) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(POST_ID, post_id);
        values.put(USER_NAME, username);
        values.put(NETWORK_NAME, network_name);
        values.put(NETWORK_ID, network_id);
        values.put(NETWORK_ACCOUNT_ID, network_account_id);
        values.put(NETWORK_USER_NAME, network_user_name);
        values.put(POST_BODY, body);
        values.put(POST_TITLE, title);
        values.put(POST_URL, url);
        values.put(POST_IMG, img);
        values.put(VIDEO, video);
        values.put(STATUS, status);
        values.put(TIME, time);
        values.put(SENT_TIME, sent_time);
        // New rows start with queue_status 0, which keeps them visible to getQueuePosts and
        // getTotalQueuePosts until deleteQueuePost sets the value to 1.
        values.put(QUEUE_STATUS, 0);

        // insert returns the new row id, or -1 if the row was rejected; that value is returned
        // unchanged.
        long id = db.insert(TABLE_QUEUE, null, values);

        db.close();

        return id;

    }

    /*
     * Getting user data from database
     * */
    public HashMap<String, String> getUserDetails() {

        HashMap<String, String> user = new HashMap<String, String>();
        // Without WHERE or ORDER BY, only the first row the query happens to return is read,
        // because addUser never clears earlier rows.
        String selectQuery = "SELECT * FROM " + TABLE_USER;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.moveToFirst();

        // When the table is empty, moveToFirst returns false and this check skips reading, so the
        // caller gets an empty map.
        if (cursor.getCount() > 0) {

            user.put(USER_NAME, cursor.getString(1));
            user.put(ACCESS_TOKEN, cursor.getString(2));

        }

        cursor.close();
        db.close();

        return user;
    }

    // Get queue post details
    public HashMap<String, String> getQueuePost(String username, Integer post_id) {

        HashMap<String, String> post = new HashMap<String, String>();
        String selectQuery = "SELECT * FROM " + TABLE_QUEUE + " WHERE "
                + USER_NAME + "=?" + " AND "
                + POST_ID + "=?";

        SQLiteDatabase db = this.getReadableDatabase();
        // Both values are bound as text; a null username or post_id becomes the string "null"
        // rather than SQL NULL, so it matches no real row.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(username), String.valueOf(post_id)});

        // Only the first matching row is copied, and the network columns are left out; if no row
        // matches, the map stays empty.
        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            post.put(ID, cursor.getString(cursor.getColumnIndex(ID)));
            post.put(POST_ID, cursor.getString(cursor.getColumnIndex(POST_ID)));
            post.put(USER_NAME, cursor.getString(cursor.getColumnIndex(USER_NAME)));
            post.put(POST_BODY, cursor.getString(cursor.getColumnIndex(POST_BODY)));
            post.put(POST_TITLE, cursor.getString(cursor.getColumnIndex(POST_TITLE)));
            post.put(POST_URL, cursor.getString(cursor.getColumnIndex(POST_URL)));
            post.put(POST_IMG, cursor.getString(cursor.getColumnIndex(POST_IMG)));
            post.put(VIDEO, cursor.getString(cursor.getColumnIndex(VIDEO)));
            post.put(STATUS, cursor.getString(cursor.getColumnIndex(STATUS)));
            post.put(TIME, cursor.getString(cursor.getColumnIndex(TIME)));
            post.put(SENT_TIME, cursor.getString(cursor.getColumnIndex(SENT_TIME)));

        }

        cursor.close();
        db.close();

        return post;

    }

    // Get all queue posts
    public ArrayList<HashMap<String, String>> getQueuePosts(String username, Integer page) {

        // page is 1-based and must not be null: page 1 gives offset 0, and page 3 gives offset 20.
        // With LIMIT offset, 10, page 3 returns rows 21 to 30, newest first by id.
        Integer start_value = (page - 1) * 10;
        ArrayList<HashMap<String, String>> postsList = new ArrayList<HashMap<String, String>>();

        String selectQuery = "SELECT * FROM " + TABLE_QUEUE + " WHERE "
                + USER_NAME + "=?" + " AND "
                + QUEUE_STATUS + " < '1' ORDER BY "
                + ID + " DESC LIMIT " + start_value + ", 10";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(username)});

        if (cursor.getCount() > 0) {

            // The cursor starts before the first row, so moveToNext visits each row of the page
            // exactly once.
            while (cursor.moveToNext()) {

                HashMap<String, String> post = new HashMap<String, String>();
                post.put(ID, cursor.getString(cursor.getColumnIndex(ID)));
                post.put(POST_ID, cursor.getString(cursor.getColumnIndex(POST_ID)));
                post.put(USER_NAME, cursor.getString(cursor.getColumnIndex(USER_NAME)));
                post.put(NETWORK_NAME, cursor.getString(cursor.getColumnIndex(NETWORK_NAME)));
                post.put(NETWORK_ID, cursor.getString(cursor.getColumnIndex(NETWORK_ID)));
                // Stored under "account_id" rather than the column name, so callers must use that
                // key, matching QueueList's account_id field.
                post.put("account_id", cursor.getString(cursor.getColumnIndex(NETWORK_ACCOUNT_ID)));
                post.put(NETWORK_USER_NAME, cursor.getString(cursor.getColumnIndex(NETWORK_USER_NAME)));
                post.put(POST_BODY, cursor.getString(cursor.getColumnIndex(POST_BODY)));
                post.put(POST_TITLE, cursor.getString(cursor.getColumnIndex(POST_TITLE)));
                post.put(POST_URL, cursor.getString(cursor.getColumnIndex(POST_URL)));
                post.put(POST_IMG, cursor.getString(cursor.getColumnIndex(POST_IMG)));
                post.put(VIDEO, cursor.getString(cursor.getColumnIndex(VIDEO)));
                post.put(STATUS, cursor.getString(cursor.getColumnIndex(STATUS)));
                post.put(TIME, cursor.getString(cursor.getColumnIndex(TIME)));
                post.put(SENT_TIME, cursor.getString(cursor.getColumnIndex(SENT_TIME)));

                postsList.add(post);

            }

        }

        cursor.close();
        db.close();

        return postsList;

    }

    // Get total queue posts
    public int getTotalQueuePosts(String username) {

        // Same filter as getQueuePosts but without LIMIT, so the count gives the page total: 25
        // rows means 3 pages of up to 10.
        String selectQuery = "SELECT * FROM " + TABLE_QUEUE + " WHERE "
                + USER_NAME + "=?" + " AND "
                + QUEUE_STATUS + " < '1'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(username)});

        int count = cursor.getCount();

        cursor.close();

        return count;

    }

    // Delete queue post
    public boolean deleteQueuePost(Integer queue_id) {

        // Soft delete: the row stays in the table with queue_status 1. The re-select then reports
        // whether a row with this id now carries that mark. A null or unknown queue_id updates
        // nothing, and the method returns false.
        Boolean deleted = false;

        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery = "UPDATE " + TABLE_QUEUE + " SET "
                + QUEUE_STATUS + "='1'" + " WHERE "
                + ID + "='" + queue_id + "'";
        db.execSQL(updateQuery);

        String selectQuery = "SELECT * FROM " + TABLE_QUEUE + " WHERE "
                + ID + "='" + queue_id + "'"
                + " AND " + QUEUE_STATUS + " > '0'";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() > 0) {

            deleted = true;

        }

        cursor.close();
        db.close();

        return deleted;

    }

    /*
     * Delete all users
     * */
    public void deleteUsers() {

        SQLiteDatabase db = this.getWritableDatabase();

        // Delete All Rows
        db.delete(TABLE_USER, null, null);
        db.close();

    }

}
