// Stand-in for the Vungle SDK's full-screen base activity (an ad service, not rebuilt): a plain
// activity with an empty content view.
package com.vungle.publisher;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class d extends Activity {
    public d() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
