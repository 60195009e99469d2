/*
 * Full-screen video ad activity built on superclass d, with SafeDK timing around construction and
 * touch reporting. startInitMeasure() runs as the argument to this(...), so logging and the timer
 * start come before super(), and the private constructor stops the timer after d's constructor
 * finishes. Each touch event goes to DetectTouchUtils before normal dispatch.
 */
package com.vungle.publisher;

import android.view.MotionEvent;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class VideoFullScreenAdActivity extends d {
    private VideoFullScreenAdActivity(StartTimeStats instance) {
        super();
        instance.stopMeasure("Lcom/vungle/publisher/VideoFullScreenAdActivity;-><init>()V");
    }
    
    /**
     * Delegating through this(...) is what lets startInitMeasure() run ahead of the superclass
     * constructor.
     */
    public VideoFullScreenAdActivity(){
        this(startInitMeasure());
    }

    // Logs the construction and starts the SafeDK timing before the superclass constructor runs.
    private static StartTimeStats startInitMeasure() {
        Logger.d("Vungle|SafeDK: Execution> Lcom/vungle/publisher/VideoFullScreenAdActivity;-><init>()V");
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("Vungle|SafeDK: Execution> Lcom/vungle/publisher/VideoFullScreenAdActivity;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.vungle|Lcom/vungle/publisher/VideoFullScreenAdActivity;-><init>()V");
        return instance;
    }
	


	@Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // The result is discarded, so activityOnTouch is called for every event regardless of SDK
        // state.
        DexBridge.isSDKEnabled("com.vungle");
        DetectTouchUtils.activityOnTouch(me);
		return super.dispatchTouchEvent(me);
    }
}
