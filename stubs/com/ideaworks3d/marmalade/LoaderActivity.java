// Stand-in for the Marmalade engine's loader activity (a game engine, not rebuilt): it keeps the
// current activity in m_Activity and shows a plain top-level layout, m_TopLevel, as its content.
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class LoaderActivity extends Activity {
    public static LoaderActivity m_Activity;
    public FrameLayout m_TopLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Activity = this;
        m_TopLevel = new FrameLayout(this);
        m_TopLevel.setBackgroundColor(0xff3a1e5f);
        setContentView(m_TopLevel);
    }
}
