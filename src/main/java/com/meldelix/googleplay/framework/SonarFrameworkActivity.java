/*
 * Runs a Cocos2d-x game activity whose lifecycle callbacks first run the Cocos2dxActivity
 * superclass step and then forward the same event to a shared SonarFrameworkFunctions object
 * created in onCreate. Each superclass step goes through a static helper that logs the call,
 * returns at once when DexBridge reports the "org.coco2dx" key as disabled, and otherwise wraps
 * the call in a StartTimeStats start/stop pair. The helpers reach the superclass through private
 * super$ methods, because a static method cannot write super. The static initializer loads the
 * native cocos2dcpp library only when the key is enabled, and the functions field is static, so
 * every instance shares the object set by the latest onCreate.
 */
package com.meldelix.googleplay.framework;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SonarFrameworkActivity extends Cocos2dxActivity {

    /**
     * Delegating to the private constructor lets startConstructionMeasure run before super(); the
     * measurement stopped below therefore spans the whole superclass construction.
     */
    protected SonarFrameworkActivity() {
        this(startConstructionMeasure());
        StartTimeStats.getInstance().stopMeasure("Lcom/meldelix/googleplay/framework/SonarFrameworkActivity;-><init>()V");
    }

    /**
     * The stats argument is never read; taking it lets the static call in the argument list be
     * evaluated ahead of super().
     */
    private SonarFrameworkActivity(final StartTimeStats stats) {
        super();
    }

    // Logging and measuring have to run before the superclass constructor.
    private static StartTimeStats startConstructionMeasure() {
        Logger.d("Cocos2D|SafeDK: Execution> Lcom/meldelix/googleplay/framework/SonarFrameworkActivity;-><init>()V");
        final StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("Cocos2D|SafeDK: Execution> Lcom/meldelix/googleplay/framework/SonarFrameworkActivity;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("org.coco2dx|Lcom/meldelix/googleplay/framework/SonarFrameworkActivity;-><init>()V");
        return instance;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Logger.d("Cocos2D|SafeDK: Execution> Lcom/meldelix/googleplay/framework/SonarFrameworkActivity;->onCreate(Landroid/os/Bundle;)V");
        // When the key is disabled the superclass onCreate runs directly, unmeasured, and the
        // activity finishes at once, so on this path functions is never built for this instance.
        if (!DexBridge.isSDKEnabled("org.coco2dx")) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        // This measurement brackets the whole body, including the superclass helper, which starts
        // and stops its own nested measurement under a different label.
        instance.startMeasure("org.coco2dx",
                "Lcom/meldelix/googleplay/framework/SonarFrameworkActivity;->onCreate(Landroid/os/Bundle;)V");
        safedk_SonarFrameworkActivity_onCreate(savedInstanceState);
        instance.stopMeasure("Lcom/meldelix/googleplay/framework/SonarFrameworkActivity;->onCreate(Landroid/os/Bundle;)V");
    }

    /**
     * The superclass setup must come first so the Cocos2d-x activity state exists before
     * SonarFrameworkFunctions is built with this activity and receives onCreate.
     */
    protected void safedk_SonarFrameworkActivity_onCreate(final Bundle savedInstanceState) {
        safedk_Cocos2dxActivity_onCreate(this, savedInstanceState);

        // Only ClassNotFoundException from the constructor is caught and printed; in that case
        // functions keeps whatever value it held before this call.
        try {
            functions = new SonarFrameworkFunctions(this);
        } catch (final ClassNotFoundException e) {
            e.printStackTrace();
        }

        functions.onCreate(savedInstanceState);
    }

    /**
     * Each lifecycle override runs the superclass step through its helper first and then notifies
     * functions, so the engine sees the event before SonarFrameworkFunctions does.
     */
    @Override
    protected void onStart()
    {
        safedk_Cocos2dxActivity_onStart(this);
        functions.onStart();
    }

    /**
     * Shutdown events keep the same order as startup ones: superclass first, then functions.
     */
    @Override
    protected void onStop()
    {
        safedk_Cocos2dxActivity_onStop(this);
        functions.onStop();
    }
    
    @Override
    protected void onResume()
    {
        safedk_Cocos2dxActivity_onResume(this);
        functions.onResume();
    }    

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        safedk_Cocos2dxActivity_onActivityResult(this, requestCode, resultCode, data);
        functions.onActivityResult(requestCode, resultCode, data);
    }    

    /**
     * functions receives the same Bundle after the superclass helper has had its turn to write
     * into it.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        safedk_Cocos2dxActivity_onSaveInstanceState(this, outState);
        functions.onSaveInstanceState(outState);
    }

    /**
     * Declared public here, which widens the protected visibility of the inherited method.
     */
    @Override
    public void onPause()
    {
        safedk_Cocos2dxActivity_onPause(this);
        functions.onPause();
    }

    @Override
    public void onDestroy()
    {
        Logger.d("Cocos2D|SafeDK: Execution> Lcom/meldelix/googleplay/framework/SonarFrameworkActivity;->onDestroy()V");
        // Mirrors onCreate: when disabled, only the plain superclass onDestroy runs, with no
        // measurement and no call into functions.
        if (!DexBridge.isSDKEnabled("org.coco2dx")) {
            super.onDestroy();
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("org.coco2dx", "Lcom/meldelix/googleplay/framework/SonarFrameworkActivity;->onDestroy()V");
        safedk_SonarFrameworkActivity_onDestroy();
        instance.stopMeasure("Lcom/meldelix/googleplay/framework/SonarFrameworkActivity;->onDestroy()V");
    }

    /**
     * functions is not cleared here; being static, it still refers to this activity's object until
     * another onCreate or class initialization replaces it.
     */
    public void safedk_SonarFrameworkActivity_onDestroy()
    {
        safedk_Cocos2dxActivity_onDestroy(this);
        functions.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // functions gets the first chance at the back press; only a false return lets the default
        // Cocos2dxActivity handling run, and that helper still skips it when the key is disabled.
        if (!functions.onBackPressed()) {
            safedk_Cocos2dxActivity_onBackPressed(this);
        }
    }

    static {
        // Runs once when the class is initialized; native loading sits inside the enabled branch,
        // so with the key disabled the library is not loaded here.
        Logger.d("Cocos2D|SafeDK: Execution> Lcom/meldelix/googleplay/framework/SonarFrameworkActivity;-><clinit>()V");
        if (DexBridge.isSDKEnabled("org.coco2dx")) {
            final StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("org.coco2dx", "Lcom/meldelix/googleplay/framework/SonarFrameworkActivity;-><clinit>()V");
            safedk_SonarFrameworkActivity_clinit();
            instance.stopMeasure("Lcom/meldelix/googleplay/framework/SonarFrameworkActivity;-><clinit>()V");
        }
    }   

    /**
     * System.loadLibrary maps the name to the platform's file name, libcocos2dcpp.so on Android,
     * and must succeed before any native engine method is called.
     */
    static void safedk_SonarFrameworkActivity_clinit() {
        functions = null;
        System.loadLibrary("cocos2dcpp");
    }

    /**
     * Shared by all instances; written in onCreate and class initialization, and read by every
     * lifecycle override and by onBackPressed.
     */
    private static SonarFrameworkFunctions  functions;

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        DexBridge.isSDKEnabled("org.coco2dx");
        // Every touch is handed to DetectTouchUtils before normal dispatch, and the superclass
        // result is returned unchanged, so whether the event is consumed is not altered.
        DetectTouchUtils.activityOnTouch(me);
    	return super.dispatchTouchEvent(me);
    }

    // The helpers below call the superclass method only when the SDK is enabled, and measure the call.

    public static void safedk_Cocos2dxActivity_onActivityResult(final Cocos2dxActivity activity,
            final int requestCode, final int resultCode, final Intent data) {
        // The activity parameter is typed as Cocos2dxActivity but is cast to
        // SonarFrameworkActivity, so each of these helpers works only with instances of this
        // class.
        Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxActivity;->onActivityResult(IILandroid/content/Intent;)V");
        // Returning early skips the superclass step entirely rather than replacing it with
        // anything else.
        if (!DexBridge.isSDKEnabled("org.coco2dx")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("org.coco2dx",
                "Lorg/cocos2dx/lib/Cocos2dxActivity;->onActivityResult(IILandroid/content/Intent;)V");
        ((SonarFrameworkActivity) activity).super$onActivityResult(requestCode, resultCode, data);
        instance.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxActivity;->onActivityResult(IILandroid/content/Intent;)V");
    }

    /**
     * With the key disabled, a back press that functions declined ends here and has no effect.
     */
    public static void safedk_Cocos2dxActivity_onBackPressed(final Cocos2dxActivity activity) {
        Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxActivity;->onBackPressed()V");
        if (!DexBridge.isSDKEnabled("org.coco2dx")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("org.coco2dx", "Lorg/cocos2dx/lib/Cocos2dxActivity;->onBackPressed()V");
        ((SonarFrameworkActivity) activity).super$onBackPressed();
        instance.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxActivity;->onBackPressed()V");
    }

    /**
     * Its caller, safedk_SonarFrameworkActivity_onCreate, is reached from the override only after
     * the key was found enabled, so this check repeats that one.
     */
    public static void safedk_Cocos2dxActivity_onCreate(final Cocos2dxActivity activity,
            final Bundle savedInstanceState) {
        Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxActivity;->onCreate(Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("org.coco2dx")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("org.coco2dx", "Lorg/cocos2dx/lib/Cocos2dxActivity;->onCreate(Landroid/os/Bundle;)V");
        ((SonarFrameworkActivity) activity).super$onCreate(savedInstanceState);
        instance.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxActivity;->onCreate(Landroid/os/Bundle;)V");
    }

    /**
     * Reached from safedk_SonarFrameworkActivity_onDestroy after the override has already checked
     * the key.
     */
    public static void safedk_Cocos2dxActivity_onDestroy(final Cocos2dxActivity activity) {
        Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxActivity;->onDestroy()V");
        if (!DexBridge.isSDKEnabled("org.coco2dx")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("org.coco2dx", "Lorg/cocos2dx/lib/Cocos2dxActivity;->onDestroy()V");
        ((SonarFrameworkActivity) activity).super$onDestroy();
        instance.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxActivity;->onDestroy()V");
    }

    public static void safedk_Cocos2dxActivity_onPause(final Cocos2dxActivity activity) {
        Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxActivity;->onPause()V");
        if (!DexBridge.isSDKEnabled("org.coco2dx")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("org.coco2dx", "Lorg/cocos2dx/lib/Cocos2dxActivity;->onPause()V");
        ((SonarFrameworkActivity) activity).super$onPause();
        instance.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxActivity;->onPause()V");
    }

    /**
     * In each helper the label given to stopMeasure is the same string given to startMeasure,
     * which pairs the two calls.
     */
    public static void safedk_Cocos2dxActivity_onResume(final Cocos2dxActivity activity) {
        Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxActivity;->onResume()V");
        if (!DexBridge.isSDKEnabled("org.coco2dx")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("org.coco2dx", "Lorg/cocos2dx/lib/Cocos2dxActivity;->onResume()V");
        ((SonarFrameworkActivity) activity).super$onResume();
        instance.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxActivity;->onResume()V");
    }

    public static void safedk_Cocos2dxActivity_onSaveInstanceState(final Cocos2dxActivity activity,
            final Bundle outState) {
        Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxActivity;->onSaveInstanceState(Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("org.coco2dx")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("org.coco2dx",
                "Lorg/cocos2dx/lib/Cocos2dxActivity;->onSaveInstanceState(Landroid/os/Bundle;)V");
        ((SonarFrameworkActivity) activity).super$onSaveInstanceState(outState);
        instance.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxActivity;->onSaveInstanceState(Landroid/os/Bundle;)V");
    }

    public static void safedk_Cocos2dxActivity_onStart(final Cocos2dxActivity activity) {
        Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxActivity;->onStart()V");
        if (!DexBridge.isSDKEnabled("org.coco2dx")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("org.coco2dx", "Lorg/cocos2dx/lib/Cocos2dxActivity;->onStart()V");
        ((SonarFrameworkActivity) activity).super$onStart();
        instance.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxActivity;->onStart()V");
    }

    public static void safedk_Cocos2dxActivity_onStop(final Cocos2dxActivity activity) {
        Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxActivity;->onStop()V");
        if (!DexBridge.isSDKEnabled("org.coco2dx")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("org.coco2dx", "Lorg/cocos2dx/lib/Cocos2dxActivity;->onStop()V");
        ((SonarFrameworkActivity) activity).super$onStop();
        instance.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxActivity;->onStop()V");
    }

    /**
     * super.method() can only be written inside an instance method of this class, so the static
     * helpers reach the superclass through these private methods via the cast.
     */
    private void super$onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void super$onBackPressed() {
        super.onBackPressed();
    }

    private void super$onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void super$onDestroy() {
        super.onDestroy();
    }

    private void super$onPause() {
        super.onPause();
    }

    private void super$onResume() {
        super.onResume();
    }

    /**
     * outState is passed through as is, so the superclass writes into the same Bundle that
     * functions later receives.
     */
    private void super$onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void super$onStart() {
        super.onStart();
    }

    /**
     * Last link of the onStop chain: the override calls the static helper, which calls this, which
     * calls Cocos2dxActivity.onStop.
     */
    private void super$onStop() {
        super.onStop();
    }
}
