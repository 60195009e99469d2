/*
 * Shadow that replaces SonarFrameworkFunctions' instance methods with ones appending the call name
 * to one static list, shared by every instance and kept across tests until cleared.
 */
package com.meldelix.newdst;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.googleplay.framework.SonarFrameworkFunctions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Records which lifecycle calls reach SonarFrameworkFunctions. */
@Implements(SonarFrameworkFunctions.class)
public class ShadowSonarFrameworkFunctions {
    public static final List<String> calls = new ArrayList<String>();
    /**
     * Returned from onBackPressed. True means the press was handled, and MainLifecycleTest expects
     * Main to stay open in that case.
     */
    public static boolean handleBack;

    @Implementation protected void onCreate(Bundle b) { calls.add("onCreate"); }
    @Implementation protected void onStart() { calls.add("onStart"); }
    @Implementation protected void onResume() { calls.add("onResume"); }
    @Implementation protected void onPause() { calls.add("onPause"); }
    @Implementation protected void onStop() { calls.add("onStop"); }
    @Implementation protected void onDestroy() { calls.add("onDestroy"); }
    @Implementation protected void onSaveInstanceState(Bundle b) { calls.add("onSaveInstanceState"); }
    /**
     * Only the request code is recorded; the result code and data are dropped.
     */
    @Implementation protected void onActivityResult(int request, int result, Intent data) { calls.add("onActivityResult " + request); }
    @Implementation protected boolean onBackPressed() { calls.add("onBackPressed"); return handleBack; }
}
