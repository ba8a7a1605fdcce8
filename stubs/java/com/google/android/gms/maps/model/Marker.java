// Stand-in for Google Maps' Marker (Google Play services is not on this host): a marker GoogleMap.addMarker put on
// the map, with its options, alpha and whether its info window is shown (one at a time per map).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> mapMarkers;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private float alpha = 1f;
    private boolean infoWindowShown;

    /**
     * Made by GoogleMap.addMarker; mapMarkers is the map's live marker list, so that showing this marker's info
     * window closes the one shown before.
     */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        this.mapMarkers = mapMarkers;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void showInfoWindow() {
        for (Marker other : mapMarkers) {
            other.infoWindowShown = false;
        }
        infoWindowShown = true;
    }

    /** Called by GoogleMap.clear(): a removed marker shows nothing. */
    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    /** For tests. */
    public String getSnippet() {
        return snippet;
    }

    /** For tests. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** For tests. */
    public float getAnchorU() {
        return anchorU;
    }

    /** For tests. */
    public float getAnchorV() {
        return anchorV;
    }

    /** For tests. */
    public float getAlpha() {
        return alpha;
    }

    /** For tests. */
    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    @Override
    public String toString() {
        return "Marker{" + title + " at " + position + "}";
    }
}
