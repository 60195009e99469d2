/*
 * Shares text or an image from the Cocos2d-x activity through the system chooser and reports
 * completion to native code. GetInstance creates the single instance lazily and registers it with
 * LocalBroadcastManager for the action "<package name>.NativeShareComplete", so Cocos2dxHelper's
 * activity must already exist on the first call. Each share method builds an ACTION_SEND intent
 * and returns false if no app can handle it or if anything throws. Otherwise it starts the chooser
 * with request code INTENT_NATIVE_SHARE and returns true. onReceive handles the matching broadcast
 * and calls NativeShare.OnNativeShareCallback.
 */
package com.meldelix.nativeshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;

class NativeShareManager extends BroadcastReceiver {

    public static int INTENT_NATIVE_SHARE = 1002;
    private static final String TAG = "nativeshare";
    private static NativeShareManager instance = null;

    protected NativeShareManager() {

    }

    /**
     * Registration runs only on the call that creates the instance, so the receiver is registered
     * once and reused afterwards.
     */
    public static NativeShareManager GetInstance() {
        if (instance == null) {

            instance = new NativeShareManager();

            String event = Cocos2dxHelper.getActivity().getApplicationContext().getPackageName();
            event += ".NativeShareComplete";
            LocalBroadcastManager.getInstance(Cocos2dxHelper.getActivity().getApplicationContext()).registerReceiver(NativeShareManager.instance, new IntentFilter(event));
        }
        return instance;
    }

    public boolean ShareMessage(String message, String URL) {
        try {
            Intent intent = new Intent();

            intent.setAction (Intent.ACTION_SEND);
            
             String textToShare = message + "\n" + URL;
             // Trimming drops the separator when one part is empty; for example, message "Hi" and
             // URL "" gives "Hi\n", which becomes "Hi".
             textToShare = textToShare.trim();
            intent.putExtra(Intent.EXTRA_TEXT, textToShare);

            // Set the MIME type
            intent.setType("text/plain");

           // A null result means no installed app accepts this intent, so the chooser is never
           // shown.
           if (intent.resolveActivity(Cocos2dxHelper.getActivity().getPackageManager()) == null) {
                Log.i(TAG, "NativeShare.ShareMessage : resolveActivity returned null");
                return false;
            }else{
                Cocos2dxHelper.getActivity().startActivityForResult(
                        Intent.createChooser(intent, "Send ..."), NativeShareManager.INTENT_NATIVE_SHARE
                        );
            }
            // True only means the chooser was launched, not that the user finished sharing.
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "NativeShare.ShareMessage : " + ex);
            return false;
        }
    }

    public boolean ShareImage(String message, String URL, String imageFile) {
        try {

            File fileToShare = new File(imageFile);
            // FileProvider throws if the file lies outside the provider's configured paths; the
            // catch below turns that into false.
            Uri uri = FileProvider.getUriForFile(Cocos2dxHelper.getActivity().getApplicationContext(),
                    Cocos2dxHelper.getActivity().getApplicationContext().getPackageName() + ".provder.NativeShareProvider",
                    fileToShare);

            Log.i(TAG, "NativeShare.ShareImage : fileName " + imageFile);
            Log.i(TAG, "NativeShare.ShareImage : uri " + uri);
            Intent intent = new Intent();

            intent.setAction(Intent.ACTION_SEND);

            String textToShare = message + "\n" + URL;
            textToShare = textToShare.trim();

            intent.putExtra(Intent.EXTRA_TEXT, textToShare);

            // Set the MIME type
            intent.setType("text/plain");

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");

            // This lets the chosen app read the content URI without holding storage permission
            // itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (intent.resolveActivity(Cocos2dxHelper.getActivity().getPackageManager()) == null) {
                Log.i(TAG, "NativeShare.ShareImage : resolveActivity returned null");
                return false;
            } else {
                Cocos2dxHelper.getActivity().startActivityForResult(
                        Intent.createChooser(intent, "Send ..."), NativeShareManager.INTENT_NATIVE_SHARE
                        );
            }


            return true;
        } catch (Exception ex) {
            Log.e(TAG, "NativeShare.ShareImage : " + ex);
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String event = context.getPackageName();
        event += ".NativeShareComplete";

        // The expected action is rebuilt the same way GetInstance built the registered filter.
        if (intent.getAction() != null && intent.getAction().equals(event)) {
            // The destination is always empty and success is always true.
            NativeShare.OnNativeShareCallback("",true);
        }
    }
}
