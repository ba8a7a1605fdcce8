// Stand-in for Google Maps' MapView (the map renderer needs Google Play services, which this host lacks): a plain
// view, inflatable from XML, holding one GoogleMap stand-in that getMapAsync hands to its callback on the main looper.
// The activity/fragment lifecycle calls are accepted; onDestroy stops the map's location updates.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new GoogleMap(context);
        // a plain land-coloured area where the map would be drawn
        setBackgroundColor(0xFFE8E4D8);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        map.stopLocationUpdates();
    }

    /** For tests: the map getMapAsync hands out. */
    public GoogleMap getMap() {
        return map;
    }
}
