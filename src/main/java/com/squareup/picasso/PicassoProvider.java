/*
 * A content provider whose only real work is storing the application Context in a static field
 * when the provider is created; its query, getType, insert, delete and update do nothing and
 * return null or 0. Every public entry point is wrapped the same way: it logs the call, asks
 * DexBridge whether the "com.squareup.picasso" SDK is enabled, and if so runs the matching safedk_
 * method between startMeasure and stopMeasure on the shared StartTimeStats instance. When the SDK
 * is disabled, onCreate returns false without storing the Context, and the other methods return
 * DexBridge's empty object or 0.
 */
package com.squareup.picasso;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class PicassoProvider extends ContentProvider {
  /**
   * Static, so it can be read without an instance of the provider; it stays null until onCreate
   * runs with the SDK enabled.
   */
  @SuppressLint("StaticFieldLeak")
  static Context context;

  /**
   * The StartTimeStats argument is never read; it exists so the public constructor can run
   * logConstructorCall before delegating here. This constructor logs again and starts the
   * construction measurement, which DexBridge does only when the SDK is enabled.
   */
  private PicassoProvider(StartTimeStats startTimeStats) {
	  Logger.d("Picasso|SafeDK: Execution> Lcom/squareup/picasso/PicassoProvider;-><init>()V");
	  DexBridge.startMeasureIfSDKEnabled("com.squareup.picasso|Lcom/squareup/picasso/PicassoProvider;-><init>()V");
  }

  public PicassoProvider() {
	  // Java requires this(...) to be the first statement, so the logging runs inside the argument
	  // expression. The measurement started by the private constructor is stopped on the next
	  // line.
	  this(logConstructorCall());
	  StartTimeStats.getInstance().stopMeasure("Lcom/squareup/picasso/PicassoProvider;-><init>()V");
  }

  // Logs the construction before the delegating constructor runs.
  private static StartTimeStats logConstructorCall() {
	  Logger.d("Picasso|SafeDK: Execution> Lcom/squareup/picasso/PicassoProvider;-><init>()V");
	  return StartTimeStats.getInstance();
  }

  @Override public boolean onCreate() {
	  Logger.d("Picasso|SafeDK: Execution> Lcom/squareup/picasso/PicassoProvider;->onCreate()Z");
	  // DexBridge is told about the provider before the enabled check, so it is informed even when
	  // creation is then refused.
	  DexBridge.providerOnCreateBefore(PicassoProvider.this);
	  if(!DexBridge.isSDKEnabled("com.squareup.picasso")){
      	// Returning false here leaves context null, because the safedk_ body that assigns it is
      	// skipped.
      	return false;
      }
      StartTimeStats.getInstance().startMeasure("com.squareup.picasso","Lcom/squareup/picasso/PicassoProvider;->onCreate()Z");
      boolean result = safedk_PicassoProvider_onCreate();
      StartTimeStats.getInstance().stopMeasure("Lcom/squareup/picasso/PicassoProvider;->onCreate()Z");
      return result;
}

public boolean safedk_PicassoProvider_onCreate() {
    // getContext() returns a usable value here because Android calls onCreate after the provider
    // is attached to its context; this assignment is the provider's only effect.
    context = getContext();
    return true;
  }

  @Override public @Nullable Cursor query(@NonNull Uri uri, @Nullable String[] projection,
      @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
	  Logger.d("Picasso|SafeDK: Execution> Lcom/squareup/picasso/PicassoProvider;->query(Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;");
	  if(!DexBridge.isSDKEnabled("com.squareup.picasso")){
      	// With the SDK disabled, the cursor comes from DexBridge.generateEmptyObject for the
      	// Cursor type rather than from the body, which returns null.
      	return (Cursor) DexBridge.generateEmptyObject("Landroid/database/Cursor;");
      }
      StartTimeStats.getInstance().startMeasure("com.squareup.picasso","Lcom/squareup/picasso/PicassoProvider;->query(Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;");
      Cursor result = safedk_PicassoProvider_query(uri, projection, selection, selectionArgs, sortOrder);
      StartTimeStats.getInstance().stopMeasure("Lcom/squareup/picasso/PicassoProvider;->query(Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;");
      return result;
}

public @Nullable Cursor safedk_PicassoProvider_query(@NonNull Uri uri, @Nullable String[] projection,
      @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
    // Always null, because the provider serves no rows.
    return null;
  }

  @Override public @Nullable String getType(@NonNull Uri uri) {
	  Logger.d("Picasso|SafeDK: Execution> Lcom/squareup/picasso/PicassoProvider;->getType(Landroid/net/Uri;)Ljava/lang/String;");
	  if(!DexBridge.isSDKEnabled("com.squareup.picasso")){
      	// The disabled path returns DexBridge's empty object for String, while the enabled path
      	// yields null from the body.
      	return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
      }
      StartTimeStats.getInstance().startMeasure("com.squareup.picasso","Lcom/squareup/picasso/PicassoProvider;->getType(Landroid/net/Uri;)Ljava/lang/String;");
      String result = safedk_PicassoProvider_getType(uri);
      StartTimeStats.getInstance().stopMeasure("Lcom/squareup/picasso/PicassoProvider;->getType(Landroid/net/Uri;)Ljava/lang/String;");
      return result;
}

public @Nullable String safedk_PicassoProvider_getType(@NonNull Uri uri) {
    return null;
  }

  @Override public @Nullable Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
	  Logger.d("Picasso|SafeDK: Execution> Lcom/squareup/picasso/PicassoProvider;->insert(Landroid/net/Uri;Landroid/content/ContentValues;)Landroid/net/Uri;");
	  if(!DexBridge.isSDKEnabled("com.squareup.picasso")){
      	// The same pattern applies for Uri: when disabled, callers get DexBridge's empty Uri, and
      	// when enabled they get the body's null.
      	return (Uri) DexBridge.generateEmptyObject("Landroid/net/Uri;");
      }
      StartTimeStats.getInstance().startMeasure("com.squareup.picasso","Lcom/squareup/picasso/PicassoProvider;->insert(Landroid/net/Uri;Landroid/content/ContentValues;)Landroid/net/Uri;");
      Uri result = safedk_PicassoProvider_insert(uri, contentValues);
      StartTimeStats.getInstance().stopMeasure("Lcom/squareup/picasso/PicassoProvider;->insert(Landroid/net/Uri;Landroid/content/ContentValues;)Landroid/net/Uri;");
      return result;
}

public @Nullable Uri safedk_PicassoProvider_insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
    return null;
  }

  @Override public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
	  Logger.d("Picasso|SafeDK: Execution> Lcom/squareup/picasso/PicassoProvider;->delete(Landroid/net/Uri;Ljava/lang/String;[Ljava/lang/String;)I");
	  if(!DexBridge.isSDKEnabled("com.squareup.picasso")){
      	// delete reports 0 rows both when the SDK is disabled and when it is enabled, since the
      	// body also returns 0.
      	return 0;
      }
      StartTimeStats.getInstance().startMeasure("com.squareup.picasso","Lcom/squareup/picasso/PicassoProvider;->delete(Landroid/net/Uri;Ljava/lang/String;[Ljava/lang/String;)I");
      int result = safedk_PicassoProvider_delete(uri, selection, selectionArgs);
      StartTimeStats.getInstance().stopMeasure("Lcom/squareup/picasso/PicassoProvider;->delete(Landroid/net/Uri;Ljava/lang/String;[Ljava/lang/String;)I");
      return result;
}

public int safedk_PicassoProvider_delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
    return 0;
  }

  @Override public int update(@NonNull Uri uri, @Nullable ContentValues contentValues,
      @Nullable String selection, @Nullable String[] selectionArgs) {
	  Logger.d("Picasso|SafeDK: Execution> Lcom/squareup/picasso/PicassoProvider;->update(Landroid/net/Uri;Landroid/content/ContentValues;Ljava/lang/String;[Ljava/lang/String;)I");
	  if(!DexBridge.isSDKEnabled("com.squareup.picasso")){
      	// As with delete, 0 rows are reported as updated either way.
      	return 0;
      }
      StartTimeStats.getInstance().startMeasure("com.squareup.picasso","Lcom/squareup/picasso/PicassoProvider;->update(Landroid/net/Uri;Landroid/content/ContentValues;Ljava/lang/String;[Ljava/lang/String;)I");
      int result = safedk_PicassoProvider_update(uri, contentValues, selection, selectionArgs);
      StartTimeStats.getInstance().stopMeasure("Lcom/squareup/picasso/PicassoProvider;->update(Landroid/net/Uri;Landroid/content/ContentValues;Ljava/lang/String;[Ljava/lang/String;)I");
      return result;
}

/**
 * This body for update ignores all its arguments and changes nothing.
 */
public int safedk_PicassoProvider_update(@NonNull Uri uri, @Nullable ContentValues contentValues,
        @Nullable String selection, @Nullable String[] selectionArgs) {
    return 0;
  }
}
