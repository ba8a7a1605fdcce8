/*
 * Adapts a GoogleMap receiver lambda to OnMapReadyCallback, running it on the map once the map is
 * ready.
 */
package com.gallelor.sanitap.activity.game_dependency.view.ListFragment

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

internal class GenericGeolocalizableItemListFragmentOnMapReadyCallback(private val function: GoogleMap.()->Unit) : OnMapReadyCallback{
    override fun onMapReady(googleMap: GoogleMap) {
        function(googleMap)
    }

}
