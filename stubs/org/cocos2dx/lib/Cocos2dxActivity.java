// Stand-in for the Cocos2d-x engine's host activity (a game engine, not rebuilt): a plain engine
// view as content, and Cocos2dxHelper kept current with the activity and its visibility.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceView;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.setActivity(this);
        SurfaceView engineView = new SurfaceView(this);
        engineView.setBackgroundColor(0xff1e3a5f);
        setContentView(engineView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cocos2dxHelper.setActivity(this);
        Cocos2dxHelper.setActivityVisible(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Cocos2dxHelper.setActivityVisible(false);
    }
}
