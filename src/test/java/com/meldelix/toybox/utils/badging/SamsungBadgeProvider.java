// Stand-in for the launcher's badge provider at content://com.sec.badge/apps (a part of a Samsung
// device, not rebuilt): it keeps the badge rows in an in-memory table; install() registers it for
// the test and lets SamsungBadger probe for it afresh.
package com.meldelix.toybox.utils.badging;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class SamsungBadgeProvider extends ContentProvider {
    private SQLiteDatabase db;

    public static void install() throws Exception {
        Robolectric.setupContentProvider(SamsungBadgeProvider.class, "com.sec.badge");
        Field instance = SamsungBadger.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY, package TEXT, class TEXT, badgecount INTEGER, icon BLOB, extraData TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("apps", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("apps", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("apps", values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("apps", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
