// Stand-in for the Play Games sign-in helper (a sign-in service, not rebuilt): it takes the result
// of a sign-in activity and does nothing with it.
package com.ixberio.dst;

import android.content.Intent;

public class GameHelper {
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }
}
