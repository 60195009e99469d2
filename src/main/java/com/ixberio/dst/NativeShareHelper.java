package com.ixberio.dst;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * This Nativeshare helper is for Android to get the onactivityresult for the NativeShare activity.
 */
public class NativeShareHelper {

   /** Callback interface */
   public interface NativeShareHelperListener {
      public void onNativeShareCallback( boolean result );
   }

   // ////////////////////////////////////////////////////////////
   
   // is debug logging enabled? If set to true, you will get copious debug logging output
   boolean mDebugLog = false;
   static final String TAG = "NativeShareHelper";

   // Have we been setup yet?
   private boolean mSetupDone = false;
   
   NativeShareHelperListener mListener  = null; 

   void debugLog(String message) {
      if (mDebugLog) {
         Log.d(TAG, "NativeShareHeler: " + message);
      }
   }

   void logError(String message) {
      Log.e(TAG, "*** NativeShareHeler ERROR: " + message);
   }

   void logWarn(String message) {
      Log.w(TAG, "!!! NativeShareHeler WARNING: " + message);
   }

   /**
    * Allowed only once per instance; a second call throws IllegalStateException even with the same
    * listener.
    */
   public void setup( NativeShareHelperListener listener ) {
      logError("setup called");
      if( mSetupDone ) {
         logError("NativeShareHeler: you cannot call NativeShareHeler.setup() more than once!");
         throw new IllegalStateException("NativeShareHeler: you cannot call NativeShareHeler.setup() more than once!");
      }
      mListener = listener;
      mSetupDone = true;
   }


   public NativeShareHelper() {
      mListener = null;
      mSetupDone = false;
   }

   /**
    * To be called from DstMainActivity.onActivityResult method. 
    * 
    * 
    * @param requestCode 
    * 1) Android.os.Activity request code
    * 
    * @param responseCode
    * 1) RESULT_OK means sucessful
    * 2) anything else means unsucessful
    * 
    * @param intent
    * 1) Unused.
    * 
    */
   public void onActivityResult(int requestCode, int responseCode, Intent intent) {
      
      // With no listener the result is dropped. The request code and intent are never read.
      if (mListener == null) {
         // No listener registered.
      } else {
               
         // Report whether the share succeeded to the listener.
         if (responseCode == Activity.RESULT_OK) {
            mListener.onNativeShareCallback(true);
         }else{
            mListener.onNativeShareCallback(false);
         }
      }
   }
}
