/*
 * Resolves a free-text address into at most one Address off the main thread with the platform
 * Geocoder. It then reports either the result list or the caught exception to a delegate on the
 * main thread. The delegate has to be set before the task finishes, or the outcome is dropped.
 */
package com.gallelor.sanitap.support.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class GeocoderAsyncTask extends AsyncTask<Void, Void, Boolean> {

    WeakReference<Context> contextWeakReference;
    String address;
    List<Address> addresses;
    Exception exception;
    GeocoderAsyncTaskDelegate delegate;

    public GeocoderAsyncTask(Context context, String address) {
        contextWeakReference = new WeakReference<Context>(context);
        this.address = address;
    }

    public GeocoderAsyncTaskDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(GeocoderAsyncTaskDelegate d) {
        this.delegate = d;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Geocoder geocoder = new Geocoder(contextWeakReference.get(), Locale.getDefault());
            // The context is released right after the Geocoder is built, so the task holds no
            // reference to it during the lookup.
            contextWeakReference.clear();
            addresses = geocoder.getFromLocationName(address, 1);
            return true;
        } catch (Exception e) {
            exception = e;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean succesful) {
        if (delegate != null) {
            if (succesful)
                delegate.geocoderSuccess(address, addresses);
            else
                delegate.geocoderError(address, exception);
        }
    }

    public interface GeocoderAsyncTaskDelegate {
        void geocoderSuccess(String address, List<Address> addresses);

        void geocoderError(String address, Exception e);
    }


}
