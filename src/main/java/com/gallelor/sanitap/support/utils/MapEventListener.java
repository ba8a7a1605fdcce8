/*
 * Groups the map-ready, map-loaded, location-change and marker-click callbacks so one subclass
 * object can serve as all four.
 */
package com.gallelor.sanitap.support.utils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public abstract class MapEventListener implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMarkerClickListener {
}
