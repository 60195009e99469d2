/*
 * Checks that Main forwards each lifecycle step, back press and activity result to
 * SonarFrameworkFunctions, whose methods a shadow replaces with recorders writing to a static
 * list. It also checks the engine's view and the Cocos2dxHelper state after setup and after
 * destroy. The shadow keeps its list and back-press flag across tests, so both are reset before
 * each one.
 */
package com.meldelix.newdst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSonarFrameworkFunctions.class)
public class MainLifecycleTest {
    @Before
    public void reset() {
        ShadowSonarFrameworkFunctions.calls.clear();
        ShadowSonarFrameworkFunctions.handleBack = false;
    }

    @Test
    public void everyLifecycleCallReachesTheFunctionsAfterTheEngine() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        // After setup the content view exists, its first child is a SurfaceView, and
        // Cocos2dxHelper holds this activity as visible.
        assertTrue(main.findViewById(android.R.id.content) != null);
        assertTrue(((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0) instanceof SurfaceView);
        assertTrue(Cocos2dxHelper.isActivityVisible());
        assertEquals(main, Cocos2dxHelper.getActivity());

        // Each controller step triggers the matching callback, so the recorded list must equal
        // this exact order with nothing extra.
        controller.saveInstanceState(new Bundle()).pause().stop().destroy();
        assertFalse(Cocos2dxHelper.isActivityVisible());
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onSaveInstanceState",
                "onPause", "onStop", "onDestroy"), ShadowSonarFrameworkFunctions.calls);
    }

    @Test
    public void backPressGoesToTheFunctionsFirst() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // When the functions report the back press as handled, Main does not finish.
        ShadowSonarFrameworkFunctions.handleBack = true;
        main.onBackPressed();
        assertFalse(main.isFinishing());

        ShadowSonarFrameworkFunctions.handleBack = false;
        // An unhandled press falls through to the default behaviour, which finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Both presses reach the functions whichever way they are handled.
        assertEquals(2, countOf("onBackPressed"));
    }

    @Test
    public void activityResultsReachTheFunctions() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The request code 1002 is carried into the recorded string, so the count shows that the
        // code arrives intact.
        main.startActivityForResult(new Intent(Intent.ACTION_VIEW), 1002);
        org.robolectric.Shadows.shadowOf(main).receiveResult(new Intent(Intent.ACTION_VIEW), Activity.RESULT_OK, null);
        assertEquals(1, countOf("onActivityResult 1002"));
    }

    /**
     * Counts exact string matches only, so entries with another request code or name are ignored.
     */
    private static int countOf(String call) {
        int n = 0;
        for (String c : ShadowSonarFrameworkFunctions.calls) {
            if (c.equals(call)) n++;
        }
        return n;
    }
}
