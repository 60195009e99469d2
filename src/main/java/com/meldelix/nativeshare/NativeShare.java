/*
 * Forwards message and image share requests to the shared NativeShareManager singleton and
 * declares the native callback that the manager calls when a share completes.
 */
package com.meldelix.nativeshare;

class NativeShare {

        /**
         * Constructor
         */
        protected NativeShare () {
                // Creating the singleton here also registers its completion receiver before any
                // share is requested.
                NativeShareManager.GetInstance();
        }

        public boolean ShareMessage(String message, String URL) {
                return NativeShareManager.GetInstance().ShareMessage(message, URL);
        }

        public boolean ShareImage(String message, String URL, String imageFile) {
                return NativeShareManager.GetInstance().ShareImage(message, URL, imageFile);
        }

        // Implemented in native code; notified when a share completes
        public static final native void OnNativeShareCallback(String destination,boolean success);
}
