// Stand-in for the old Facebook SDK's session object (a sign-in service, not rebuilt): it takes
// the result of a sign-in activity and does nothing with it.
package com.facebook.android;

import android.content.Intent;

public class Facebook {
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }
}
