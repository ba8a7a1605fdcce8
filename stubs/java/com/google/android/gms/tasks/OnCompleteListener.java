// Stand-in for Google Play services' Tasks API (not on this host), as Firebase Remote Config's fetch returns it.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
