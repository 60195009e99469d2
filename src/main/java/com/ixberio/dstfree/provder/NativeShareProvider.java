/*
 * Content provider that serves one in-memory PNG to other apps for sharing. setImageData stores
 * the bytes and creates a timestamped file name, and GetContentUri builds the URI from that name.
 * When a receiving app opens the URI, openFile copies the bytes into a new MemoryFile and returns
 * a duplicated descriptor; query reports the name and size columns. onCreate publishes the
 * instance through getInstance so game code can call setImageData. Insert, update and delete all
 * throw UnsupportedOperationException.
 */
package com.ixberio.dstfree.provder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileDescriptor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NativeShareProvider extends ContentProvider {

   // The authority is the symbolic name for the provider class
   public static final String AUTHORITY_FREE = "com.ixberio.dstfree.provder.NativeShareProvider";

   // UriMatcher used to match against incoming requests
   private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

   private static final String TAG = "nativeshare";

   // Incoming Uri matches...
   private static final int MATCH_IMAGES       = 1;

   // Base Uri for each Table  to be handled by the provider
   public static final String IMAGES           = "images";
   
   /**
    * Static and shared by GetContentUri, openFile and query. setImageData replaces this default
    * name.
    */
   public static String mFileName = "DrawSomething.png";
   // MemoryFile.getFileDescriptor is not public, so it is looked up by reflection
   private static final Method sMethodGetFileDescriptor = getMemoryFileMethod("getFileDescriptor");

   /**
    * While this is null, openFile returns null, and query fails when it reads the length, so query
    * also returns null.
    */
   private byte[] mImageData = null;
   private MemoryFile mMemoryFile = null;

   // Register table name and the incoming Uri info to match
   static {
      // The "*" matches any single segment after "images/", so the name in an incoming URI is
      // never compared with mFileName.
      sUriMatcher.addURI(AUTHORITY_FREE, IMAGES + "/*", MATCH_IMAGES);
   }

   
   // Singleton
   private static NativeShareProvider sInstance = null;
      

   public static Uri GetContentUri () {
      return Uri.parse("content://"+AUTHORITY_FREE+"/"+IMAGES+"/"+mFileName);
   }

   static public NativeShareProvider getInstance() {
      // Stays null until the system has created the provider and called onCreate.
      return(sInstance);
   }
   
   private static Method getMemoryFileMethod(String methodName) {
      Method m = null;
      try {
         Class<?> c = android.os.MemoryFile.class;
         // getDeclaredMethod can find non-public methods. If the lookup fails, null is kept, and
         // openFile then fails when it calls invoke and returns null.
         m = c.getDeclaredMethod(methodName);
      } catch (Exception e) {
         Log.e(TAG, "NativeShareProvider.getMemoryFileMethod : " + methodName + " " + e.toString());
      }
      return(m);
   }

   // delete, insert and update are not supported by this provider
   @Override
   public int delete(Uri uri, String where, String[] whereArgs) {
      throw new UnsupportedOperationException("Not supported by this provider: delete");
   }

   @Override
   public String getType(Uri uri) {
      // Unmatched URIs get a wildcard type instead of an exception.
      String mime_type = "*/*";   
      
      switch (sUriMatcher.match(uri)) {
      case MATCH_IMAGES:
         mime_type = "image/png";
         break;
      default:
         Log.e(TAG, "NativeShareProvider.getType : "+uri.toString() );
         break;
      } 
      return(mime_type);
   }

   @Override
   public Uri insert(Uri uri, ContentValues values) {
      throw new UnsupportedOperationException("Not supported by this provider: insert");
   }

   @Override
   public boolean onCreate() {
      sInstance = this;
      return(true);
   }

   @Override
   public ParcelFileDescriptor openFile(Uri uri, String mod ) {

      ParcelFileDescriptor ret = null;
      
      try {
         switch (sUriMatcher.match(uri)) {
         case MATCH_IMAGES:
             {
                // With no image data or zero bytes, no file is made and null is returned without
                // an error.
                if( (mImageData != null) && (mImageData.length > 0) )
                {
                   // Each open writes a fresh copy of the whole image into a new MemoryFile of
                   // exactly that length, closing the previous one.
                   if( mMemoryFile != null ) {
                      // Closing the previous MemoryFile means only one copy is kept in memory at a
                      // time.
                      mMemoryFile.close();
                   }
                   mMemoryFile = new MemoryFile(mFileName, mImageData.length);
                   // Purging is turned off so the system cannot discard the memory while the
                   // receiving app is still reading it.
                   mMemoryFile.allowPurging(false);
                   mMemoryFile.writeBytes(mImageData, 0, 0, mImageData.length);

                   FileDescriptor fd = (FileDescriptor) sMethodGetFileDescriptor.invoke(mMemoryFile); 
                   if( fd != null ) {
                       // dup gives the caller its own descriptor, separate from the one the
                       // MemoryFile holds.
                       ret = ParcelFileDescriptor.dup(fd);
                   }
                }
                break;
             }
         default:
            // This exception is caught just below, so an unknown URI also results in null.
            throw new IllegalArgumentException("Invalid URI");
         } 
      } catch (Exception e) {
         // Any failure, including a failed reflective call, is logged and turned into a null
         // return.
         Log.e(TAG, "NativeShareProvider.openFile : " + uri.toString() + " " + e.toString());
         
      }
      return(ret);
   }

   @Override
   public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {      
      try {    
         switch (sUriMatcher.match(uri)) {
            case MATCH_IMAGES:
            {
               List<String> proj = new ArrayList<String>();
               List<Object> data = new ArrayList<Object>();
               
               // With no projection given, the cursor has DISPLAY_NAME and SIZE columns, in that
               // order.
               if( projection != null ) {
                  for( String p : projection ) {
                     proj.add(p);
                  }
               } else {
                  proj.add(MediaStore.MediaColumns.DISPLAY_NAME);
                  proj.add(MediaStore.MediaColumns.SIZE);                  
               }
               
               for( String p : proj ) {
                  // Each requested column gets one value: _ID is 0, the name and size are taken
                  // from current state, and any other column is null. For example, the projection
                  // {DISPLAY_NAME, "foo"} gives the row {mFileName, null}.
                  if( p.equals( MediaStore.MediaColumns._ID) ) {
                     data.add( 0 );
                  } else if( p.equals( MediaStore.MediaColumns.DISPLAY_NAME ) ) {
                     data.add( mFileName );
                  } else if( p.equals( MediaStore.MediaColumns.SIZE ) ) {
                     data.add( mImageData.length );
                  } else {                     
                     data.add( null );                     
                  }
               }

               String[] projA = proj.toArray(new String[proj.size()]);
               Object[] dataA = data.toArray(new Object[data.size()]);
               
               MatrixCursor cursor = new MatrixCursor(projA);
               // The cursor always has exactly one row, which describes the single shared image.
               cursor.addRow(dataA);
               return(cursor);
            }
            default:
               break;
         }
      } catch (Exception e) {
         Log.e(TAG, "NativeShareProvider.query "+e.toString() );
      }
      // Reached for an unmatched URI or after an exception.
      return(null);
   }

   @Override
   public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
      throw new UnsupportedOperationException("Not supported by this provider: update");
   }

   public void setImageData( byte[] data ) {
      mImageData = data;
      
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss" );
      // The name has the form DS_yyyyMMdd_HHmmss.png, so two calls within the same second produce
      // the same name.
      mFileName = "DS_" + sdf.format( new Date() ) + ".png";
   }
}
