// Stand-in for the MoPub SDK (an ad mediation service, not rebuilt): the user's consent to
// personalised ads, logged under the tag "MoPub" when it is granted or revoked.
package com.mopub.common.privacy;

import android.util.Log;

public class PersonalInfoManager {
    public void grantConsent() {
        Log.d("MoPub", "consent granted");
    }

    public void revokeConsent() {
        Log.d("MoPub", "consent revoked");
    }
}
