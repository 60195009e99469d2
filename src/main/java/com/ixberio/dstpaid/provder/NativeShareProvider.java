package com.ixberio.dstpaid.provder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.FileDescriptor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NativeShareProvider extends ContentProvider {
	public static final String AUTHORITY_PAID = "com.ixberio.dstpaid.provder.NativeShareProvider";
	public static final String IMAGES         = "images";
	private static final String TAG = "nativeshare";
	private static UriMatcher sUriMatcher     = null;
	private static final int MATCH_IMAGES = 1;
	private byte[]  mImageData  = null;
	private MemoryFile mMemoryFile = null;
	/**
	 * Resolved once by reflection; if the lookup fails it stays null, so the invoke in openFile
	 * throws into its catch and openFile returns null.
	 */
	private static final Method sMethodGetFileDescriptor = getMemoryFileMethod("getFileDescriptor");
	/**
	 * Null until the system calls onCreate, so callers of getInstance must be ready for null.
	 */
	private static NativeShareProvider sInstance = null;
	// Set by setImageData; the default is used until then
	public static String mFileName = "DrawSomething.png";
	
	static {		
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The wildcard matches exactly one segment after images/, so images/abc.png matches while
		// images or images/a/b do not.
		sUriMatcher.addURI(AUTHORITY_PAID, IMAGES + "/*", MATCH_IMAGES);
		sInstance = null;
	}
	
	public static Uri GetContentUri() {
		String authority = AUTHORITY_PAID;
		// Reads the static mFileName, so it should be built after setImageData for the URI to
		// carry the same name that query reports.
		return Uri.parse("content://" + authority + "/" + IMAGES + "/" + mFileName);
	}
	
	public static NativeShareProvider getInstance() { return sInstance; }
	
	private static Method getMemoryFileMethod(final String name) {
		Method method = null;
		try {
			method = MemoryFile.class.getDeclaredMethod(name);
		} 
		catch (Exception e) {
			Log.e(TAG, "NativeShareProvider.getMemoryFileMethod : " + name + " " + e.toString());
		}
		return method;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider: delete");
	}

	@Override
	public String getType(Uri uri) {
		String type;
		// Unmatched URIs still get a wildcard type here rather than an exception.
		switch (sUriMatcher.match(uri)) {
		case MATCH_IMAGES:
			type = "image/png";			
			break;
		default:
			Log.e(TAG, "NativeShareProvider.getType : " + uri.toString());
			type = "*/*";
			break;
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Not supported by this provider: insert");
	}

	@Override
	public boolean onCreate() {
		sInstance = this;
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		ParcelFileDescriptor pfdRead = null;

		try {
			switch (sUriMatcher.match(uri)) {			
				case MATCH_IMAGES:
					// With no data or an empty array, no region is created and the method returns
					// null.
					if (mImageData != null) {
						if (mImageData.length > 0) {
							// Every open copies the whole image into a new shared-memory region
							// and closes and replaces the previous one.
							if (mMemoryFile != null) mMemoryFile.close();
							mMemoryFile = new MemoryFile(mFileName, mImageData.length);
							// Pins the region so its contents stay readable while a client reads
							// through the descriptor.
							mMemoryFile.allowPurging(false);
							mMemoryFile.writeBytes(mImageData, 0, 0, mImageData.length);
	
							// dup gives the caller its own descriptor, which stays valid after the
							// next open closes this MemoryFile.
							FileDescriptor fd = (FileDescriptor) sMethodGetFileDescriptor.invoke(mMemoryFile);
							if (fd != null) {
								pfdRead = ParcelFileDescriptor.dup(fd);
							}			
						}
					}
					break;
				default:			
					// Thrown inside the try, so unmatched URIs are logged and produce null rather
					// than reaching the caller.
					throw new IllegalArgumentException("Invalid URI");
			}
		} 
		catch (Exception e) {
			Log.e(TAG, "NativeShareProvider.openFile : " + uri.toString() + " " + e.toString());
		}
		
		return pfdRead;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			switch (sUriMatcher.match(uri)) {
			case MATCH_IMAGES:
				// craft and return cursor to interface with client
				List<String> columns = new ArrayList<String>();
				List<Object> values = new ArrayList<Object>();
				// Requested columns keep their given order; a null projection means display name
				// and size.
				if (projection != null) {
					for (String column : projection) {
						columns.add(column);
					}
				}
				else {
					columns.add(OpenableColumns.DISPLAY_NAME);
					columns.add(OpenableColumns.SIZE);
				}
				
				// One row is built in column order: _id gives 0 and unknown columns give null. For
				// example, {_id, title, _size} gives {0, null, image length}. If no image was set,
				// reading its length throws, and the catch returns null.
				for (String column : columns) {
					if (column.equals("_id"))
						values.add(0);
					else if (column.equals(OpenableColumns.DISPLAY_NAME)) {
						values.add(mFileName);
					}
					else if (column.equals(OpenableColumns.SIZE))
						values.add(mImageData.length);
					else
						values.add(null);
				}
	
				String[] stringColumns = columns.toArray(new String[columns.size()]);
				Object[] objectValues = values.toArray(new Object[values.size()]);
	
				MatrixCursor matrixCursor = new MatrixCursor(stringColumns);
				matrixCursor.addRow(objectValues);
				return matrixCursor;
			}
		} 
		catch (Exception e) {
			Log.e(TAG, "NativeShareProvider.query " + e.toString());
		}
		// URIs that do not match also fall through to null.
		return null;
	}
	
	public void setImageData(final byte[] imageData) {
		mImageData = imageData;
		// Name the file after the current time
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String format = s.format(new Date());
		mFileName = "DS_" + format + ".png";
	}	

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider: update");
	}
}
