/*
 * Reads and writes per-app launcher badge counts through the content provider at CONTENT_URI,
 * where each row is keyed by this app's package name and an activity class name. getInstance
 * builds one instance, and its constructor probes the provider once; if that probe got no cursor
 * or threw, reads return 0 and writes do nothing. Lookups go through getCurrentBadgesCursor. The
 * setters use the current count to choose between update and insert, and clearing first zeroes
 * matching rows with setCountToZero and then deletes them. Errors thrown by provider calls are
 * caught and dropped.
 */
package com.meldelix.toybox.utils.badging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class SamsungBadger
{
    private static final String TAG = SamsungBadger.class.getSimpleName();

    /**
     * Set only once in the constructor and never probed again, so a provider that becomes
     * available later is not seen by this instance.
     */
    private boolean mBadgingSupported;

    /**
     * The application context is preferred so the process-long singleton does not keep a
     * shorter-lived context, such as an Activity, reachable; it supplies the package name for
     * every selection and the ContentResolver.
     */
    private Context mAppContext;

    /**
     * Column names of the provider's badge table; the code here matches rows on PACKAGE and CLASS
     * and reads or writes BADGECOUNT.
     */
    private interface SamsungBadgerColumns
    {
        public static final String ID = "_id";
        public static final String PACKAGE = "package";
        public static final String CLASS = "class";
        public static final String BADGECOUNT = "badgecount";
        public static final String ICON = "icon";
        public static final String EXTRADATA = "extraData";
    }

    private static final String CONTENT_URI_RAW = "content://com.sec.badge/apps";
    private static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_RAW);

    /**
     * Built once by getInstance and kept for the life of the process, so the application context
     * of the first Context passed is the one used.
     */
    private static SamsungBadger INSTANCE = null;

    /**
     * Rejects a null context, and falls back to c itself when getApplicationContext returns null.
     */
    private SamsungBadger(Context c)
    {
        if (c == null)
        {
            throw new IllegalArgumentException("You must pass a valid context to use the badger!");
        }

        mAppContext = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        // Must run after mAppContext is assigned, because the probe queries through it.
        mBadgingSupported = queryBadgeSupport();
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances; once one is built, the
     * Context passed to later calls is ignored.
     */
    public static synchronized SamsungBadger getInstance(Context c)
    {
        if (INSTANCE == null)
        {
            INSTANCE = new SamsungBadger(c);
        }
        return INSTANCE;
    }

    public final boolean supportsBadging()
    {
        return mBadgingSupported;
    }

    /**
     * Returns BADGECOUNT from the first row matching this package and iconActivityClass, or 0 when
     * badging is unsupported, no row matches, the cursor is null or reading throws. Unlike the
     * write methods, it rejects a null class even when badging is unsupported.
     */
    public final int getCurrentBadgeCount(Class iconActivityClass)
    {
        if (iconActivityClass == null)
        {
            throw new IllegalArgumentException("iconActivityClass must not be null!");
        }

        int currentBadgeCount = 0;
        if (mBadgingSupported)
        {
            Cursor badgesCursor = null;
            try
            {
                badgesCursor = getCurrentBadgesCursor(iconActivityClass);
                if (badgesCursor != null && badgesCursor.moveToFirst())
                {
                    // When several rows match, only the first is used; the warning just records
                    // the duplicate.
                    if (badgesCursor.getCount() > 1)
                    {
                        Log.w(TAG, "Someone else has been manipulating badge count, and likely incorrectly, there is more than one entry found, returning first value only");
                    }
                    currentBadgeCount = badgesCursor.getInt(badgesCursor.getColumnIndex(SamsungBadgerColumns.BADGECOUNT));
                }
            }
            catch (Throwable e)
            {
            }
            finally
            {
                // The cursor from getCurrentBadgesCursor is owned here and closed whether or not
                // the read succeeded.
                if (badgesCursor != null)
                {
                    badgesCursor.close();
                }
            }
        }
        return currentBadgeCount;
    }

    /**
     * Does nothing, not even argument checks, when badging is unsupported. A negative count
     * throws, and 0 removes the row through clearBadgeCount. A positive count is written: with a
     * stored count of 3 and newCount 5 the row is updated to 5, and with no row a new one is
     * inserted.
     */
    public final void setCurrentBadgeCount(Class iconActivityClass, int newCount)
    {
        if (mBadgingSupported)
        {
            if (iconActivityClass == null)
            {
                throw new IllegalArgumentException("iconActivityClass must not be null!");
            }

            if (newCount < 0)
            {
                throw new IllegalArgumentException("newCount must be greater than zero");
            }
            else if (newCount == 0)
            {
                clearBadgeCount(iconActivityClass);
            }
            else
            {
                ContentValues cv = new ContentValues();
                cv.put(SamsungBadgerColumns.PACKAGE, mAppContext.getPackageName());
                cv.put(SamsungBadgerColumns.CLASS, iconActivityClass.getName());
                cv.put(SamsungBadgerColumns.BADGECOUNT, newCount);
                try
                {
                    // A stored count of 0 reads the same as a missing row, so insert is chosen for
                    // it too.
                    if (getCurrentBadgeCount(iconActivityClass) > 0)
                    {
                        String pkgName = mAppContext.getPackageName();
                        String curName = iconActivityClass.getName();
                        // Updates only the row for this package and class; the values go into the
                        // selection as quoted literals, and no selection arguments are passed.
                        mAppContext.getContentResolver().update(CONTENT_URI, cv, SamsungBadgerColumns.PACKAGE + " = '" + pkgName + "' AND " + SamsungBadgerColumns.CLASS + " = '" + curName + "'", null);
                    }
                    else
                    {
                        mAppContext.getContentResolver().insert(CONTENT_URI, cv);
                    }
                }
                catch (Throwable e)
                {
                }
            }
        }
    }

    /**
     * Writes the current count plus one, so a stored 4 becomes 5 through update, and a missing row
     * becomes a new row with count 1 (0 + 1) through insert.
     */
    public final void incrementBadgeCount(Class iconActivityClass)
    {
        if (mBadgingSupported)
        {
            if (iconActivityClass == null)
            {
                throw new IllegalArgumentException("iconActivityClass must not be null!");
            }

            ContentValues cv = new ContentValues();
            cv.put(SamsungBadgerColumns.PACKAGE, mAppContext.getPackageName());
            cv.put(SamsungBadgerColumns.CLASS, iconActivityClass.getName());
            // The count is read here to build the new value and read again below to pick update or
            // insert; each read is a separate provider query.
            cv.put(SamsungBadgerColumns.BADGECOUNT, (this.getCurrentBadgeCount(iconActivityClass)) + 1);

            try
            {
                if (this.getCurrentBadgeCount(iconActivityClass) > 0)
                {
                    String pkgName = mAppContext.getPackageName();
                    String curName = iconActivityClass.getName();
                    mAppContext.getContentResolver().update(CONTENT_URI, cv, SamsungBadgerColumns.PACKAGE + " = '" + pkgName + "' AND " + SamsungBadgerColumns.CLASS + " = '" + curName + "'", null);
                }
                else
                {
                    mAppContext.getContentResolver().insert(CONTENT_URI, cv);
                }
            }
            catch (Throwable e)
            {
            }
        }
    }

    /**
     * With a null class the selection covers every row of this package, which is how
     * clearAllBadges clears all of them; otherwise only that activity's row is matched. Zeroing
     * runs before the delete, so if the delete throws, the matching rows still read 0.
     */
    public final void clearBadgeCount(Class iconActivityClass)
    {
        if (mBadgingSupported)
        {
            try
            {
                setCountToZero(iconActivityClass);

                StringBuilder whereClause = new StringBuilder();
                whereClause.append(SamsungBadgerColumns.PACKAGE);
                whereClause.append(" = '");
                whereClause.append(mAppContext.getPackageName());
                whereClause.append("'");

                if (iconActivityClass != null)
                {
                    whereClause.append(" AND ");
                    whereClause.append(SamsungBadgerColumns.CLASS);
                    whereClause.append(" = '");
                    whereClause.append(iconActivityClass.getName());
                    whereClause.append("'");
                }

                mAppContext.getContentResolver().delete(CONTENT_URI, whereClause.toString(), null);
            }
            catch (Throwable e)
            {
            }
        }
    }

    public final void clearAllBadges()
    {
        clearBadgeCount(null);
    }

    /**
     * Issues the update only when the same selection finds at least one row, so nothing is written
     * for a package or class with no entry.
     */
    private final void setCountToZero(Class iconActivityClass)
    {
        Cursor badgesCursor = null;
        try
        {
            badgesCursor = this.getCurrentBadgesCursor(iconActivityClass);
            if (badgesCursor != null && badgesCursor.moveToFirst())
            {
                ContentValues cv = new ContentValues();
                cv.put(SamsungBadgerColumns.BADGECOUNT, 0);

                StringBuilder whereClause = new StringBuilder();
                whereClause.append(SamsungBadgerColumns.PACKAGE);
                whereClause.append(" = '");
                whereClause.append(mAppContext.getPackageName());
                whereClause.append("'");

                if (iconActivityClass != null)
                {
                    whereClause.append(" AND ");
                    whereClause.append(SamsungBadgerColumns.CLASS);
                    whereClause.append(" = '");
                    whereClause.append(iconActivityClass.getName());
                    whereClause.append("'");
                }

                mAppContext.getContentResolver().update(CONTENT_URI, cv, whereClause.toString(), null);
            }
        }
        catch (Throwable e)
        {
        }
        finally
        {
            if (badgesCursor != null)
            {
                badgesCursor.close();
            }
        }
    }

    /**
     * Returns an open cursor over package, class and badge count for this package, narrowed to
     * iconActivityClass when it is non-null, or null if the query throws; callers must close it.
     */
    private final Cursor getCurrentBadgesCursor(Class iconActivityClass)
    {
        Cursor badgesCursor = null;
        try
        {

            String[] columns = new String[]{SamsungBadgerColumns.PACKAGE, SamsungBadgerColumns.CLASS, SamsungBadgerColumns.BADGECOUNT};
            StringBuilder whereClause = new StringBuilder();
            whereClause.append(SamsungBadgerColumns.PACKAGE);
            whereClause.append(" = '");
            whereClause.append(mAppContext.getPackageName());
            whereClause.append("'");
            if (iconActivityClass != null)
            {
                whereClause.append(" AND ");
                whereClause.append(SamsungBadgerColumns.CLASS);
                whereClause.append(" = '");
                whereClause.append(iconActivityClass.getName());
                whereClause.append("'");
            }

            badgesCursor = mAppContext.getContentResolver().query(CONTENT_URI, columns, whereClause.toString(), null, null);
        }
        catch (Throwable e)
        {
        }

        return badgesCursor;
    }

    /**
     * Treats badging as supported only when an unfiltered query on CONTENT_URI returns a non-null
     * cursor; a null result or any exception leaves it false, and the cursor is closed at once.
     */
    private final boolean queryBadgeSupport()
    {
        boolean badgingSupported = false;

        Cursor testCursor = null;
        try
        {
            testCursor = mAppContext.getContentResolver().query(CONTENT_URI, null, null, null, null);
            if (testCursor != null)
            {
                badgingSupported = true;
            }

        }
        catch (Throwable e)
        {
            // no badge provider available, badging stays unsupported
        }
        finally
        {
            if (testCursor != null)
            {
                testCursor.close();
            }
        }

        return badgingSupported;
    }
}
