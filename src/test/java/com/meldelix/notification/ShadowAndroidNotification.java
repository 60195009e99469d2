/*
 * Replaces two static natives of AndroidNotification with recorders. Each appends a labelled
 * string to one static list, so tests can check what the engine would have received; the tests
 * clear the list before each case.
 */
package com.meldelix.notification;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Records the game engine's side of AndroidNotification's natives. */
@Implements(AndroidNotification.class)
public class ShadowAndroidNotification {
    public static final List<String> calls = new ArrayList<String>();

    @Implementation
    public static void OnRemoteNotification(String eventName, String eventData, String eventGameID) {
        // Fields are joined with a pipe, for example turn|42|g7.
        calls.add("OnRemoteNotification " + eventName + "|" + eventData + "|" + eventGameID);
    }

    @Implementation
    protected static void SetRemoteNotificationToken(String token) {
        calls.add("SetRemoteNotificationToken " + token);
    }
}
