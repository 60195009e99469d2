/*
 * Keeps one shared instance that holds the Facebook object, the GameHelper and the
 * NativeShareHelper, along with the request codes that DstMainActivity.onActivityResult uses to
 * send each activity result to the right helper. Each helper stays null until its setter is
 * called, so callers must check for null before using it.
 */
package com.ixberio.dst;

import com.facebook.android.Facebook;

public class DstContext {
   private static DstContext                     mInstance;

// Request codes used for activity results handled by DstMainActivity
   public static int                             INTENT_REQUEST_ACHIEVEMENTS = 1000;
   public static int                             INTENT_FACEBOOK  = 1001;
   public static int                             INTENT_NATIVE_SHARE  = 1002;

   /**
    * DstMainActivity checks each of these three fields for null before it forwards a result.
    */
   private Facebook                              mFacebook        = null;
   private GameHelper                            mGameHelper      = null;
   private NativeShareHelper                     mNativeShareHelper = null;

//================================================

   static
      {
      mInstance = null;
      }

//================================================

   public static DstContext getInstance() {
      // The instance is created on the first call, and every later call returns that same object,
      // so a helper set by one caller is seen by all callers.
      if( mInstance == null ) {
         mInstance = new DstContext();
      }
      
      return( mInstance );
   }   

//================================================
   
   public Facebook getFacebook() {
      return( mFacebook );
   }
   
   public int getFacebookIntentCode() {
      return( INTENT_FACEBOOK );
   }
   
   public GameHelper getGameHelper() {
      return( mGameHelper );
   }
   
   public int getGameHelperIntentCode() {
      return( INTENT_REQUEST_ACHIEVEMENTS );
   }
   
   public NativeShareHelper getNativeShareHelper() {
      return( mNativeShareHelper );
   }
   
   public int getNativeShareIntentCode() {
      return( INTENT_NATIVE_SHARE );
   }
   
   public void setFacebook( Facebook fb ) { mFacebook = fb; }
   public void setGameHelper( GameHelper gh ) {  mGameHelper = gh; }
   public void setNativeShareHelper( NativeShareHelper gh ) {  mNativeShareHelper = gh; }
   
//================================================   
}
