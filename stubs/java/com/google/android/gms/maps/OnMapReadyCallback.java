// Stand-in for Google Maps' OnMapReadyCallback (the map renderer needs Google Play services, which this host lacks):
// called by MapView.getMapAsync with the view's GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
