// Stand-in for Google Maps' CameraUpdate (Google Play services is not on this host): holds what CameraUpdateFactory
// was given, so a test can read where the camera was sent.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng latLng;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng latLng, float zoom, LatLngBounds bounds, int padding) {
        this.latLng = latLng;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** For tests: the target of newLatLng / newLatLngZoom, null for newLatLngBounds. */
    public LatLng getLatLng() {
        return latLng;
    }

    /** For tests: the zoom of newLatLngZoom, NaN when none was given. */
    public float getZoom() {
        return zoom;
    }

    /** For tests: the bounds of newLatLngBounds, null otherwise. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /** For tests: the padding in pixels of newLatLngBounds. */
    public int getPadding() {
        return padding;
    }

    @Override
    public String toString() {
        return bounds != null ? "CameraUpdate(" + bounds + ", padding " + padding + ")"
                : "CameraUpdate(" + latLng + ", zoom " + zoom + ")";
    }
}
