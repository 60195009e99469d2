/*
 * Runs an Activity on top of Cocos2d-x that sends each lifecycle callback through static cocos*
 * helpers and hands events to AldeLia around them. The helpers reach the Cocos2d-x superclass code
 * through private superOn* methods and time it with StartTimeStats while the "org.coco2dx" key is
 * enabled. Constructor and onCreate are timed the same way under the "com.aldelia" key. When that
 * key is disabled, onCreate runs only the superclass onCreate and then finishes the activity.
 */
package com.aldelia.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AldeLiaActivity extends org.cocos2dx.lib.Cocos2dxActivity{
    /**
     * Passing startInitMeasure() as the argument of this(...) makes it run before any superclass
     * constructor, because Java evaluates the arguments of an explicit constructor call first; a
     * plain statement cannot come before super().
     */
    public AldeLiaActivity()
    {
        this(startInitMeasure());
    }

    /**
     * Receives the StartTimeStats already started by startInitMeasure and stops the measure only
     * after the Cocos2dxActivity constructor has finished, so the measure spans that constructor.
     */
    private AldeLiaActivity(StartTimeStats stats)
    {
        super();
        stats.stopMeasure("Lcom/aldelia/plugin/AldeLiaActivity;-><init>()V");
    }

    // Logs and starts the constructor measurement before the superclass constructor runs
    private static StartTimeStats startInitMeasure()
    {
        Logger.d("AldeLia|SafeDK: Execution> Lcom/aldelia/plugin/AldeLiaActivity;-><init>()V");
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("AldeLia|SafeDK: Execution> Lcom/aldelia/plugin/AldeLiaActivity;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.aldelia|Lcom/aldelia/plugin/AldeLiaActivity;-><init>()V");
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.d("AldeLia|SafeDK: Execution> Lcom/aldelia/plugin/AldeLiaActivity;->onCreate(Landroid/os/Bundle;)V");
        // The disabled branch still calls the superclass onCreate, because Android requires an
        // Activity's onCreate to reach the framework, and then finishes the activity; returning
        // here skips both the measure and createActivity, so AldeLia.init never runs.
        if (!DexBridge.isSDKEnabled("com.aldelia")) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.aldelia", "Lcom/aldelia/plugin/AldeLiaActivity;->onCreate(Landroid/os/Bundle;)V");
        createActivity(savedInstanceState);
        // The measure covers the whole of createActivity, including Cocos2d-x creation and
        // AldeLia.init.
        instance.stopMeasure("Lcom/aldelia/plugin/AldeLiaActivity;->onCreate(Landroid/os/Bundle;)V");
    }

    /**
     * Reached from onCreate only when "com.aldelia" is enabled, and always inside its measure; it
     * sets up Cocos2d-x before the task-root check.
     */
    protected void createActivity(Bundle savedInstanceState)
    {
        cocosOnCreate(this, savedInstanceState);

        // AldeLia is initialised only by an activity that is the root of its task.
        if (!isTaskRoot()) return;
        AldeLia.init(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        DexBridge.isSDKEnabled("com.aldelia");
        // The touch is reported to DetectTouchUtils before normal dispatch; the value returned to
        // Android comes only from the superclass dispatch.
        DetectTouchUtils.activityOnTouch(event);
        return super.dispatchTouchEvent(event);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AldeLia gets the result first, and Cocos2d-x handles it only when AldeLia returns false.
        if(!AldeLia.onActivityResult(requestCode, resultCode, data))
            cocosOnActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onStart()
    {
        // Cocos2d-x runs before AldeLia in onStart, onStop, onResume and onPause.
        cocosOnStart(this);
        AldeLia.onStart();
    }

    @Override
    protected void onStop()
    {
        cocosOnStop(this);
        AldeLia.onStop();
    }

    @Override
    protected void onResume()
    {
        cocosOnResume(this);
        AldeLia.onResume();

    }

    @Override
    protected void onPause()
    {
        cocosOnPause(this);
        AldeLia.onPause();
    }

    @Override
    public void onBackPressed()
    {
        // The back press reaches Cocos2d-x only when AldeLia does not consume it.
        if(!AldeLia.onBackPressed())
            cocosOnBackPressed(this);
    }

    // The cocos* helpers measure the Cocos2d-x implementation while that SDK is enabled. While it
    // is disabled, the lifecycle helpers still call it, unmeasured.
    public static void cocosOnActivityResult(Cocos2dxActivity activity, int requestCode, int resultCode, Intent data)
    {
        Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxActivity;->onActivityResult(IILandroid/content/Intent;)V");
        // The onActivityResult and onBackPressed helpers do nothing while "org.coco2dx" is disabled.
        // That key is also the one passed to startMeasure.
        if (!DexBridge.isSDKEnabled("org.coco2dx")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("org.coco2dx", "Lorg/cocos2dx/lib/Cocos2dxActivity;->onActivityResult(IILandroid/content/Intent;)V");
        ((AldeLiaActivity) activity).superOnActivityResult(requestCode, resultCode, data);
        // The cast requires an AldeLiaActivity. An exception from the superclass call skips
        // stopMeasure.
        instance.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxActivity;->onActivityResult(IILandroid/content/Intent;)V");
    }

    /**
     * As in the activity-result helper, a disabled key makes this return without calling the
     * superclass, so a back press that AldeLia did not consume is dropped entirely.
     */
    public static void cocosOnBackPressed(Cocos2dxActivity activity)
    {
        Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxActivity;->onBackPressed()V");
        if (!DexBridge.isSDKEnabled("org.coco2dx")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("org.coco2dx", "Lorg/cocos2dx/lib/Cocos2dxActivity;->onBackPressed()V");
        ((AldeLiaActivity) activity).superOnBackPressed();
        instance.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxActivity;->onBackPressed()V");
    }

    /**
     * Unlike the activity-result and back-press helpers, the disabled branch here still calls the
     * superclass, unmeasured, so Cocos2d-x creation and Android's required call to the base
     * onCreate happen either way.
     */
    public static void cocosOnCreate(Cocos2dxActivity activity, Bundle savedInstanceState)
    {
        Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxActivity;->onCreate(Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("org.coco2dx")) {
            ((AldeLiaActivity) activity).superOnCreate(savedInstanceState);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("org.coco2dx", "Lorg/cocos2dx/lib/Cocos2dxActivity;->onCreate(Landroid/os/Bundle;)V");
        ((AldeLiaActivity) activity).superOnCreate(savedInstanceState);
        instance.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxActivity;->onCreate(Landroid/os/Bundle;)V");
    }

    /**
     * Same shape as cocosOnCreate: the superclass always runs, and only the enabled branch wraps
     * it in startMeasure and stopMeasure.
     */
    public static void cocosOnPause(Cocos2dxActivity activity)
    {
        Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxActivity;->onPause()V");
        if (!DexBridge.isSDKEnabled("org.coco2dx")) {
            ((AldeLiaActivity) activity).superOnPause();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("org.coco2dx", "Lorg/cocos2dx/lib/Cocos2dxActivity;->onPause()V");
        ((AldeLiaActivity) activity).superOnPause();
        instance.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxActivity;->onPause()V");
    }

    public static void cocosOnResume(Cocos2dxActivity activity)
    {
        Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxActivity;->onResume()V");
        if (!DexBridge.isSDKEnabled("org.coco2dx")) {
            ((AldeLiaActivity) activity).superOnResume();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("org.coco2dx", "Lorg/cocos2dx/lib/Cocos2dxActivity;->onResume()V");
        ((AldeLiaActivity) activity).superOnResume();
        instance.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxActivity;->onResume()V");
    }

    /**
     * Called from onStart before AldeLia.onStart, so Cocos2d-x has started before AldeLia is
     * notified.
     */
    public static void cocosOnStart(Cocos2dxActivity activity)
    {
        Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxActivity;->onStart()V");
        if (!DexBridge.isSDKEnabled("org.coco2dx")) {
            ((AldeLiaActivity) activity).superOnStart();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("org.coco2dx", "Lorg/cocos2dx/lib/Cocos2dxActivity;->onStart()V");
        ((AldeLiaActivity) activity).superOnStart();
        instance.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxActivity;->onStart()V");
    }

    public static void cocosOnStop(Cocos2dxActivity activity)
    {
        Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxActivity;->onStop()V");
        if (!DexBridge.isSDKEnabled("org.coco2dx")) {
            ((AldeLiaActivity) activity).superOnStop();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("org.coco2dx", "Lorg/cocos2dx/lib/Cocos2dxActivity;->onStop()V");
        ((AldeLiaActivity) activity).superOnStop();
        instance.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxActivity;->onStop()V");
    }

    /**
     * Static helpers cannot use super, so they call these private methods instead. Calling
     * activity.onActivityResult and the other lifecycle methods directly would dispatch to this
     * class's overrides and recurse back into the helpers without end.
     */
    private void superOnActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void superOnBackPressed()
    {
        super.onBackPressed();
    }

    private void superOnCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    private void superOnPause()
    {
        // super here is Cocos2dxActivity, so its own pause handling runs rather than this class's
        // onPause.
        super.onPause();
    }

    private void superOnResume()
    {
        super.onResume();
    }

    private void superOnStart()
    {
        super.onStart();
    }

    private void superOnStop()
    {
        super.onStop();
    }
}
