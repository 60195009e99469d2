/*
 * Drives AldeLiaActivity under Robolectric and reads AldeLia.getActivity and getLastCall. It
 * checks that lifecycle steps, an activity result and a back press are forwarded to AldeLia, and
 * that an activity which is not its task's root does not replace the registered one. Each
 * getLastCall assertion must follow its step directly, because the method holds only the latest
 * forwarded call.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AldeLiaActivityTest {
    @Test
    public void theSdkGetsInitLifecycleResultsAndBack() {
        ActivityController<AldeLiaActivity> controller = Robolectric.buildActivity(AldeLiaActivity.class).create();
        AldeLiaActivity activity = controller.get();
        assertSame(activity, AldeLia.getActivity());
        controller.start().resume();
        assertEquals("onResume", AldeLia.getLastCall());
        assertTrue(activity.isResumed());

        // receiveResult answers a request this activity started for the same intent; without this
        // start, the shadow has no pending request to deliver to onActivityResult.
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW), 7);
        Shadows.shadowOf(activity).receiveResult(new Intent(Intent.ACTION_VIEW), Activity.RESULT_OK, null);
        assertEquals("onActivityResult", AldeLia.getLastCall());

        activity.onBackPressed();
        assertEquals("onBackPressed", AldeLia.getLastCall());
        assertTrue(activity.isFinishing());

        controller.pause();
        assertEquals("onPause", AldeLia.getLastCall());
        controller.stop();
        assertEquals("onStop", AldeLia.getLastCall());
    }

    @Test
    public void onlyTheTaskRootInitialisesTheSdk() {
        AldeLiaActivity first = Robolectric.buildActivity(AldeLiaActivity.class).create().get();
        ActivityController<AldeLiaActivity> controller = Robolectric.buildActivity(AldeLiaActivity.class);
        AldeLiaActivity second = controller.get();
        // The flag is set between building and create, so it is already in place when onCreate
        // runs.
        Shadows.shadowOf(second).setIsTaskRoot(false);
        controller.create();
        assertSame(first, AldeLia.getActivity());
        assertNotSame(second, AldeLia.getActivity());
    }
}
