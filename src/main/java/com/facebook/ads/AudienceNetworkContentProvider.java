/*
 * Content provider whose entry points all follow one pattern: log the call, return a default when
 * DexBridge reports the "com.facebook.ads" key disabled, and otherwise run the matching do-method
 * between StartTimeStats startMeasure and stopMeasure keyed by the same signature string. The
 * do-methods carry the real behaviour. Only doOnCreate does work, initializing
 * DynamicLoaderFactory with the provider's context. The data methods return 0 or null, so the
 * provider serves no data. Construction is timed as well: the public constructor logs, the private
 * constructor starts a measure, and the public one stops it.
 */
package com.facebook.ads;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class AudienceNetworkContentProvider extends ContentProvider {
    /**
     * Reached only via the public constructor; the stats parameter is unused and lets
     * logInitAndGetStats run before delegation. The measure started here is closed by the
     * stopMeasure in the public constructor.
     */
    private AudienceNetworkContentProvider(StartTimeStats stats) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AudienceNetworkContentProvider;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.facebook.ads|Lcom/facebook/ads/AudienceNetworkContentProvider;-><init>()V");
    }

    public AudienceNetworkContentProvider() {
        // The log has to run inside the argument because the constructor call must come first
        this(logInitAndGetStats());
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/ads/AudienceNetworkContentProvider;-><init>()V");
    }

    /**
     * Returns the shared StartTimeStats instance only so it can be the argument of this(...); the
     * value itself is ignored.
     */
    private static StartTimeStats logInitAndGetStats() {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AudienceNetworkContentProvider;-><init>()V");
        return StartTimeStats.getInstance();
    }

    /**
     * Passes the provider's Context, two nulls and true to DynamicLoaderFactory.initialize, then
     * returns false whatever initialize did; onCreate hands this result to the platform unchanged.
     */
    public boolean doOnCreate() {
        DynamicLoaderFactory.initialize(getContext(), null, null, true);
        return false;
    }

    @Override
    public int delete(final Uri uri, @Nullable final String selection, @Nullable final String[] selectionArgs) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AudienceNetworkContentProvider;->delete(Landroid/net/Uri;Ljava/lang/String;[Ljava/lang/String;)I");
        // When disabled, reports zero rows deleted without calling doDelete, so no measure is
        // started.
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            return 0;
        }
        StartTimeStats.getInstance().startMeasure("com.facebook.ads", "Lcom/facebook/ads/AudienceNetworkContentProvider;->delete(Landroid/net/Uri;Ljava/lang/String;[Ljava/lang/String;)I");
        int deleted = doDelete(uri, selection, selectionArgs);
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/ads/AudienceNetworkContentProvider;->delete(Landroid/net/Uri;Ljava/lang/String;[Ljava/lang/String;)I");
        return deleted;
    }

    /**
     * Deletes nothing and reports zero rows for any arguments.
     */
    public int doDelete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(final Uri uri) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AudienceNetworkContentProvider;->getType(Landroid/net/Uri;)Ljava/lang/String;");
        // The disabled path returns DexBridge's empty object for the String type rather than a
        // MIME type; callers must accept that, as well as null from doGetType when enabled.
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats.getInstance().startMeasure("com.facebook.ads", "Lcom/facebook/ads/AudienceNetworkContentProvider;->getType(Landroid/net/Uri;)Ljava/lang/String;");
        String type = doGetType(uri);
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/ads/AudienceNetworkContentProvider;->getType(Landroid/net/Uri;)Ljava/lang/String;");
        return type;
    }

    @Nullable
    public String doGetType(final Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(final Uri uri, @Nullable final ContentValues values) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AudienceNetworkContentProvider;->insert(Landroid/net/Uri;Landroid/content/ContentValues;)Landroid/net/Uri;");
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            // Same guard as getType, with the Uri type passed to generateEmptyObject.
            return (Uri) DexBridge.generateEmptyObject("Landroid/net/Uri;");
        }
        StartTimeStats.getInstance().startMeasure("com.facebook.ads", "Lcom/facebook/ads/AudienceNetworkContentProvider;->insert(Landroid/net/Uri;Landroid/content/ContentValues;)Landroid/net/Uri;");
        Uri insertedUri = doInsert(uri, values);
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/ads/AudienceNetworkContentProvider;->insert(Landroid/net/Uri;Landroid/content/ContentValues;)Landroid/net/Uri;");
        return insertedUri;
    }

    @Nullable
    public Uri doInsert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AudienceNetworkContentProvider;->onCreate()Z");
        // Runs before the enabled check, so this hook sees the provider even when the key is
        // disabled; the disabled path then returns false without calling doOnCreate, so
        // DynamicLoaderFactory is not initialized.
        DexBridge.providerOnCreateBefore(this);
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            return false;
        }
        StartTimeStats.getInstance().startMeasure("com.facebook.ads", "Lcom/facebook/ads/AudienceNetworkContentProvider;->onCreate()Z");
        boolean created = doOnCreate();
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/ads/AudienceNetworkContentProvider;->onCreate()Z");
        return created;
    }

    @Nullable
    @Override
    public Cursor query(final Uri uri, @Nullable final String[] projection, @Nullable final String selection, @Nullable final String[] selectionArgs, @Nullable final String sortOrder) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AudienceNetworkContentProvider;->query(Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;");
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            // Enabled calls always get null because doQuery returns null; only the disabled path
            // returns DexBridge's empty object for the Cursor type.
            return (Cursor) DexBridge.generateEmptyObject("Landroid/database/Cursor;");
        }
        StartTimeStats.getInstance().startMeasure("com.facebook.ads", "Lcom/facebook/ads/AudienceNetworkContentProvider;->query(Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;");
        Cursor cursor = doQuery(uri, projection, selection, selectionArgs, sortOrder);
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/ads/AudienceNetworkContentProvider;->query(Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;");
        return cursor;
    }

    @Nullable
    public Cursor doQuery(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        return null;
    }

    @Override
    public int update(final Uri uri, @Nullable final ContentValues values, @Nullable final String selection, @Nullable final String[] selectionArgs) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AudienceNetworkContentProvider;->update(Landroid/net/Uri;Landroid/content/ContentValues;Ljava/lang/String;[Ljava/lang/String;)I");
        // Zero rows updated when disabled, the same value doUpdate returns when enabled.
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            return 0;
        }
        StartTimeStats.getInstance().startMeasure("com.facebook.ads", "Lcom/facebook/ads/AudienceNetworkContentProvider;->update(Landroid/net/Uri;Landroid/content/ContentValues;Ljava/lang/String;[Ljava/lang/String;)I");
        int updated = doUpdate(uri, values, selection, selectionArgs);
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/ads/AudienceNetworkContentProvider;->update(Landroid/net/Uri;Landroid/content/ContentValues;Ljava/lang/String;[Ljava/lang/String;)I");
        return updated;
    }

    public int doUpdate(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        return 0;
    }
}
