/*
 * Wraps the system LocationManager in a lazily created singleton and asks it for one location fix
 * per call, delivered to the caller's LocationListener on the main looper. BaseLocationListener
 * gives empty callbacks, so callers override only the ones they need.
 */
package com.gallelor.sanitap.support.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * Class to manage the location in the SaniTap application
 */

public class LocationController {

    private static LocationController _singleton;
    private LocationManager _locationManager;

    private LocationController(Context context) {
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    }

    /**
     * The first call creates the instance from its context; later calls return that same instance
     * and ignore their argument.
     */
    public static LocationController getInstance(Context context) {
        if (_singleton == null)
            _singleton = new LocationController(context);
        return _singleton;
    }

    public boolean requestSingleLocation(Criteria criteria, LocationListener listener) {
        // Only enabled providers matching the criteria are listed; a null list makes the method
        // return false without requesting anything.
        List<String> enabledProviders = _locationManager.getProviders(criteria, true);
        if (enabledProviders == null) {
            // No provider list available, no request is made
            return false;
        } else {
            // Passing the main looper makes the single callback run on the UI thread, whatever
            // thread called this method.
            _locationManager.requestSingleUpdate(criteria, listener, Looper.getMainLooper());
        }
        return true;
    }

    public static class BaseLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }
}
