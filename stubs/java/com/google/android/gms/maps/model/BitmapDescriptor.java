// Stand-in for Google Maps' BitmapDescriptor (Google Play services is not on this host): holds the drawable resource
// or bitmap a marker icon was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** For tests: the drawable resource given to fromResource, 0 otherwise. */
    public int getResourceId() {
        return resourceId;
    }

    /** For tests: the bitmap given to fromBitmap, null otherwise. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
