// Stand-in for Google Play services' connection result codes (a push service's client, not served
// whole here).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
