/*
 * Main game activity, built on LoaderActivity, that handles notification launches, routes activity
 * results and shows a splash image. On a fresh launch it reads remote-notification or hero-widget
 * extras and stores them in the REMOTE_NOTIFICATIONS shared preferences for the native side to
 * read. When the activity is already running, onNewIntent passes those same extras straight to
 * AndroidNotification.OnRemoteNotification instead. Activity results go to Payments first, then to
 * a helper in DstContext chosen by request code. A static firstCreate flag, carried through the
 * saved-instance bundle, decides whether onCreate adds the splash image.
 */
package com.ixberio.dst;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.android.Facebook;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.meldelix.notification.AndroidNotification;
import com.retiredastronaut.payments.Payments;

public class DstMainActivity extends LoaderActivity {

   /**
    * Static splash view. Null means no splash is attached; setSplashView and setRegularView both
    * test this before acting.
    */
   public static ImageView iv = null;
   public static boolean firstCreate = true;
   public static final String KEY_firstCreate = "kFirstCreate";
   
//===========================================================================
   
   static public void print(String msg) {
      Log.v("dstlog", msg);
   }

//===========================================================================
   
   public DstMainActivity() {
      // Each new instance resets the flag to true, so only a saved false value read back in
      // onCreate stops the splash from being shown again when the activity is recreated.
      firstCreate = true;
   };

//===========================================================================

   /**
    * If the notification we received in onCreate is a remote notification, save
    * the data to some shared preferences so that it 
    * can be accessed from the native part.
    * If the notification is not a remote notification, then 
    * the shared preferences should be cleared.
    */
   private void saveRemoteNotifPref(Intent intent) {
      Bundle extras = intent.getExtras();
      // The native side reads these preferences, so the keys written below must match the ones it
      // expects.
      SharedPreferences prefs = m_Activity.getSharedPreferences("REMOTE_NOTIFICATIONS", MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      // Remote-notification launch: the event name, data and game ID are stored as they arrive,
      // and any of them may be null if the extra is missing.
      if (extras != null && extras.getBoolean("fromRemoteNotif", false)) {
         editor.putString("eventName", extras.getString("eventName"));
         editor.putString("eventData", extras.getString("eventData"));
         editor.putString("eventGameID", extras.getString("eventGameID"));
         editor.putBoolean("fromRemoteNotif", true);
         editor.commit();
      } else if (intent.getStringExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA")!=null){
         editor.putString("eventName", "hero_widget");
         editor.putString("eventData", "");
         editor.putString("eventGameID", intent.getStringExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA")); //Game ID
         editor.putBoolean("fromHeroWidget", true);

         editor.commit();
      }  else {
         print("saveRemoteNotifPref - NO extras");
   
         // Clearing removes data left by an earlier launch, so a plain launch is not mistaken for
         // a notification.
         editor.clear();
         editor.commit();
      }
   }

//===========================================================================
   
   @Override
   protected void onActivityResult(int requestCode, int responseCode, android.content.Intent intent) {
      print("onActivityResult RequestCode: " + requestCode + " ResponseCode: " + responseCode);
   
      // Payments returns true when it has handled the result itself, and then no other handler
      // sees it.
      if (Payments.onActivityResult(requestCode, responseCode, intent)) {
         return;
      }
   
      super.onActivityResult(requestCode, responseCode, intent);
   
      // Routing by code, using the default values: 1000 goes to GameHelper, 1002 to
      // NativeShareHelper, and any other code, including 1001, goes to Facebook.
      if (requestCode == DstContext.getInstance().getGameHelperIntentCode()) {
      
         print("onActivityResult GameHelper");
         if( DstContext.getInstance().getGameHelper() != null ) {
            DstContext.getInstance().getGameHelper().onActivityResult(requestCode, responseCode, intent);
         }
      
      } else if( requestCode == DstContext.getInstance().getNativeShareIntentCode() ) {
      
         print("onActivityResult NativeShareHelper");
         if( DstContext.getInstance().getNativeShareHelper() != null ) {
            print("native share helper is found");
            
            DstContext.getInstance().getNativeShareHelper().onActivityResult(requestCode, responseCode, intent);
         } else {
            print("native share helper is not found");
         }
      
      } else {
      
         // This catch-all branch also receives codes that no helper here owns; Facebook's
         // authorizeCallback is called with them too.
         print("onActivityResult Facebook");
         Facebook fb = DstContext.getInstance().getFacebook();
         if( fb != null ) {
            fb.authorizeCallback(requestCode, responseCode, intent);
         }
      }
   }

//===========================================================================

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   
      print("onCreate=============================================");
   
      Intent intent = getIntent();
      // This runs on every creation, so the stored preferences always match the intent that
      // started this instance.
      saveRemoteNotifPref(intent);
   
      // A saved value overrides the constructor's true. For example, after a rotation the saved
      // false stops a second splash from being added.
      if( (savedInstanceState != null) && (savedInstanceState.containsKey(KEY_firstCreate)) ) {
         firstCreate = savedInstanceState.getBoolean(KEY_firstCreate);
      }
   
      if( firstCreate ) {
         // The flag is cleared before the splash is added, so onSaveInstanceState stores false for
         // any later recreation.
         firstCreate = false;
         setSplashView();
      }      
   }

//===========================================================================
   
   protected void onDestroy() {
      super.onDestroy();
   }

//===========================================================================

   /**
    * When the activity is already running, and given this activity a remote
    * notification, then set the intent of the activity and call the callback
    * for onRemoteNotification.
    */
   @Override
   public void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // Replacing the intent makes later getIntent calls return this notification intent instead
      // of the launch intent.
      setIntent(intent);
      print("onNewIntent=============================================1");
   
      Bundle extras = intent.getExtras();
      // An event is forwarded only when both its name and data are present; the game ID may still
      // be null.
      if (extras != null && extras.getBoolean("fromRemoteNotif", false)) {
         String eventName = extras.getString("eventName");
         String eventMessage = extras.getString("eventData");
         if (eventName != null && eventMessage != null) {
            AndroidNotification.OnRemoteNotification(eventName, eventMessage, extras.getString("eventGameID"));
         }
      } else if (intent.getStringExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA") != null){
         AndroidNotification.OnRemoteNotification("hero_widget", "", intent.getStringExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA"));
      }
   }

//===========================================================================
   
   /**
    * Restore activity-specific persistent state from a previously saved
    * instance.
    */
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      print("saving restore state");
   
      // This callback runs after onCreate, so the value read here does not change the splash
      // choice already made for this instance.
      if (savedInstanceState.containsKey(KEY_firstCreate) == true) {
         print("this is not first create");
         firstCreate = savedInstanceState.getBoolean(KEY_firstCreate);
      }
   
      super.onRestoreInstanceState(savedInstanceState);
   }

//===========================================================================

   /**
    * Save activity-specific persistent state into the given bundle.
    */
   @Override
   protected void onSaveInstanceState(Bundle savedInstanceState) {
      print("saving instance state");
      // Stored so that onCreate can restore the flag when the activity is recreated.
      savedInstanceState.putBoolean(KEY_firstCreate, firstCreate);
   
      super.onSaveInstanceState(savedInstanceState);
   }

//===========================================================================

   /**         
    * Simple handler to remove the splash screen. Only acts when the splash
    * view and the top-level layout both exist.
    */
   public void setRegularView() {
      // Setting iv back to null lets a later setSplashView call add a new splash.
      if (iv != null && m_TopLevel != null) {
         m_TopLevel.removeView(iv);      
         iv.destroyDrawingCache();
         iv = null;
      }
   }   

//===========================================================================

   /**         
    * Simple handler to add a splash screen. Only acts when there is no
    * splash view yet and the top-level layout exists.
    */
   public void setSplashView() {
      if (iv == null && m_TopLevel != null) {
         iv = new ImageView(getApplicationContext());
         iv.setImageResource(R.drawable.loadingscreen);
         // -1 is MATCH_PARENT in both directions, so with CENTER_CROP the image fills the whole
         // layout and any overflow is cropped.
         iv.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
         iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
         m_TopLevel.addView(iv);
      }      
   }

//===========================================================================
   
} // end of DstMainActivity
