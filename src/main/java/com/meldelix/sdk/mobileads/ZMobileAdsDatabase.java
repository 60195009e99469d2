package com.meldelix.sdk.mobileads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SQLite queue of analytics events: one row per event with its name, parameters, whether an
 * upload of it is in flight (pending) and how many uploads failed. Every use runs between open,
 * which begins a transaction, and close, which ends it (committed only after
 * setTransactionSuccessful) and closes the database.
 */
class ZMobileAdsDatabase {
    private static final String LOG_TAG = ZMobileAdsDatabase.class.getSimpleName();
    private static final String DATABASE_NAME = "zmobileads_events.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "events";
    private static final String ID = "_id";
    private static final String NAME = "name";
    private static final String PARAMS = "params";
    private static final String PENDING = "pending";
    private static final String ATTEMPTS = "attempts";

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + NAME + " TEXT NOT NULL, "
                    + PARAMS + " TEXT NOT NULL, " + PENDING + " INTEGER NOT NULL DEFAULT 0, " + ATTEMPTS + " INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private final Helper mHelper;
    private SQLiteDatabase mDb;

    ZMobileAdsDatabase(Context context) {
        mHelper = new Helper(context.getApplicationContext());
    }

    void open() {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        mDb = db;
    }

    void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    /**
     * Safe after a failed open.
     */
    void close() {
        if (mDb != null) {
            mDb.endTransaction();
            mDb = null;
            mHelper.close();
        }
    }

    /**
     * @return The new row id, or -1 if the insert failed.
     */
    long insertEvent(AdEvent event) {
        ContentValues values = new ContentValues();
        values.put(NAME, event.getName());
        values.put(PARAMS, event.getParams().toString());
        return mDb.insert(TABLE, null, values);
    }

    /**
     * Deletes the given events that are stored and pending.
     *
     * @return The number deleted.
     */
    int deletePendingEvents(List<AdEvent> events) {
        int count = 0;
        for (AdEvent event : events) {
            if (event.getId() != null) {
                count += mDb.delete(TABLE, ID + " = ? AND " + PENDING + " = 1", new String[]{event.getId().toString()});
            }
        }
        return count;
    }

    /**
     * @return The stored events not being uploaded, oldest first, each with its row id.
     */
    List<AdEvent> getAllNonPendingEvents() {
        List<AdEvent> events = new ArrayList<>();
        Cursor cursor = mDb.query(TABLE, new String[]{ID, NAME, PARAMS}, PENDING + " = 0", null, null, null, ID);
        try {
            while (cursor.moveToNext()) {
                try {
                    AdEvent event = new AdEvent(cursor.getString(1), new JSONObject(cursor.getString(2)));
                    event.setId(cursor.getLong(0));
                    events.add(event);
                } catch (JSONException e) {
                    AdLog.e(LOG_TAG, "Skipping unreadable event " + cursor.getLong(0));
                }
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    /**
     * Marks the given stored events, or all events when the list is null, as pending or not.
     */
    void updatePendingOnEvents(List<AdEvent> events, boolean pending) {
        ContentValues values = new ContentValues();
        values.put(PENDING, pending ? 1 : 0);
        if (events == null) {
            mDb.update(TABLE, values, null, null);
            return;
        }
        for (AdEvent event : events) {
            if (event.getId() != null) {
                mDb.update(TABLE, values, ID + " = ?", new String[]{event.getId().toString()});
            }
        }
    }

    /**
     * Counts one more failed upload on each given stored event.
     *
     * @return The number of rows updated.
     */
    int updateEventAttemptCount(List<AdEvent> events) {
        SQLiteStatement statement = mDb.compileStatement("UPDATE " + TABLE + " SET " + ATTEMPTS + " = " + ATTEMPTS + " + 1 WHERE " + ID + " = ?");
        int count = 0;
        try {
            for (AdEvent event : events) {
                if (event.getId() != null) {
                    statement.bindLong(1, event.getId());
                    count += statement.executeUpdateDelete();
                }
            }
        } finally {
            statement.close();
        }
        return count;
    }

    long getEventCount() {
        return DatabaseUtils.queryNumEntries(mDb, TABLE);
    }
}
