// Stand-in for the payments extension (a billing service, not rebuilt): it handles no activity
// result, so nothing is ever bought.
package com.retiredastronaut.payments;

import android.content.Intent;

public class Payments {
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
