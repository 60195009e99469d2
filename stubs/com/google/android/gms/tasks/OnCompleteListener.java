// Stand-in for Google Play services' task listener (a push service's client, not served whole here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
