// Stand-in for Google Play services' Tasks API (not on this host): a task that is already complete when it is handed
// out, so a listener added to it runs at once.
package com.google.android.gms.tasks;

public class Task<T> {

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
