/*
 * Shows a detail screen for one geolocated item: a map holding a single marker framed around the
 * item's position, plus its name, address, optional contact fields and dial and route buttons. The
 * item and an icon drawable id travel in the fragment arguments written by newInstance and are
 * read back in onCreate. onViewCreated starts the MapView, places the marker and moves the camera
 * once the map has loaded, then fills the text views. The remaining lifecycle callbacks pass each
 * stage on to the MapView.
 */
package com.gallelor.sanitap.activity.game_dependency.view

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.gallelor.sanitap.R
import com.gallelor.sanitap.activity.game_dependency.model.GenericGeolocalizableItem

import kotlinx.android.synthetic.main.fragment_generic_geolocalizable_item_detail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GenericGeolocalizableItemDetailFragment : Fragment() {

    private var genericGeolocalizableItem: GenericGeolocalizableItem? = null
    private var iconDrawableId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments both fields stay null; getInt returns 0 when the icon key is absent.
        arguments?.let {
            genericGeolocalizableItem = it.getParcelable(ARG_GAME_GENERIC_GEOLOCALIZABLE_ITEM)
            iconDrawableId = it.getInt(ARG_ICON_DRAWABLE_ID)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater!!.inflate(R.layout.fragment_generic_geolocalizable_item_detail, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The synthetic view lookup is null-safe here because the layout may not exist yet or may
        // already be gone.
        mapGameCenterPosition?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapGameCenterPosition?.onResume()
    }

    override fun onStop() {
        super.onStop()
        mapGameCenterPosition?.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The MapView belongs to the view hierarchy, so it is destroyed with the view rather than
        // with the fragment.
        mapGameCenterPosition?.onDestroy()
    }

    /**
     * Holds the map only after it has finished loading.
     */
    private var _map: GoogleMap? = null
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The MapView must get onCreate before getMapAsync; the other lifecycle calls are
        // forwarded in onStart, onResume, onStop and onDestroyView.
        mapGameCenterPosition.onCreate(savedInstanceState)
        mapGameCenterPosition.getMapAsync { mMap ->

            mMap.setOnMapLoadedCallback {

                // Waiting for the loaded callback means the map has been laid out, which
                // newLatLngBounds with padding requires.
                _map = mMap

                val markerOptions = MarkerOptions()
                var latLngBounds: LatLngBounds
                val builder = LatLngBounds.builder()
                genericGeolocalizableItem?.let {
                    markerOptions.position(LatLng(it.latitude!!, it.longitude!!))

                    // The bounds take the point plus corners 0.01 degrees away on each diagonal;
                    // for example, 40.0, -3.0 yields a box from 39.99, -3.01 to 40.01, -2.99 with
                    // the marker in the middle.
                    builder.include(
                        LatLng(
                            it.latitude!!,
                            it.longitude!!
                        )
                    )
                    builder.include(
                        LatLng(
                            it.latitude!! + 0.01,
                            it.longitude!! + 0.01
                        )
                    )
                    builder.include(
                        LatLng(
                            it.latitude!! - 0.01,
                            it.longitude!! - 0.01
                        )
                    )
                }
                // The builder needs at least one included point, and here points come only from
                // the item.
                latLngBounds = builder.build()

                iconDrawableId?.let {
                    try {
                        // Decodes the drawable and scales it to 130 by 130 pixels without
                        // filtering; on any failure it logs and the default marker stays.
                        val bmGameIcon =
                            BitmapFactory.decodeResource(resources, it)
                        val bm64MarkerGame =
                            Bitmap.createScaledBitmap(bmGameIcon, 130, 130, false)

                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bm64MarkerGame))
                    } catch (e: Exception) {
                        Log.e("maker", "android failed to create bitmap on this device")
                    }
                }

                val name =
                    genericGeolocalizableItem?.name ?: ""
                markerOptions.title(name)
                // Anchoring at the horizontal centre and bottom edge puts the tip of the icon on
                // the coordinate.
                markerOptions.anchor(0.5f, 1f)
                val marker =
                    mMap.addMarker(markerOptions)

                // Show the marker's info window after a short delay
                GlobalScope.launch(Dispatchers.Main) {
                    // Runs on the main dispatcher, so the marker is touched on the UI thread after
                    // three seconds.
                    delay(3000)
                    marker.showInfoWindow()
                }

                Log.i("$latLngBounds", "")

                // Leaves 150 pixels of padding between the bounds and the map edges.
                mMap.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        latLngBounds,
                        150
                    )
                )
            }
        }

        iconDrawableId?.let {
            // Uses the same drawable as the map marker.
            icon?.setImageResource(it)
        }

        genericGeolocalizableItem?.let { item ->
            txt_name?.text = item.name
            txt_address?.text = item.address

            item.phoneNumber?.let {
                // The dial button appears only when a phone number exists; ACTION_DIAL opens the
                // dialer prefilled without placing the call.
                btn_call?.visibility = View.VISIBLE
                btn_call?.setOnClickListener {
                    val callIntent: Intent =
                        Uri.parse("tel:${item.phoneNumber}").let { number ->
                            Intent(Intent.ACTION_DIAL, number)
                        }
                    startActivity(callIntent)
                }
            }

            btn_route?.setOnClickListener {
                // The geo URI with 0,0 and a q of latitude,longitude asks a map app to search that
                // coordinate.
                val routeIntent: Intent =
                    Uri.parse("geo:0,0?q=${item.latitude},${item.longitude}").let { location ->
                        Intent(Intent.ACTION_VIEW, location)
                    }
                startActivity(routeIntent)
            }

            item.email?.let {
                txt_email?.visibility = View.VISIBLE
                txt_email?.text = it
            }

            item.openingHours?.let {
                txt_opening_hours?.visibility = View.VISIBLE
                // Entries separated by "; " go one per line, so "Mo 9-14; Tu 9-14" shows as two
                // lines.
                txt_opening_hours?.text = it.split("; ").joinToString(separator = "\n")
            }

        }
    }

    companion object {
        /**
         * Keys under which newInstance stores the arguments and onCreate reads them.
         */
        private const val ARG_GAME_GENERIC_GEOLOCALIZABLE_ITEM = "param1"
        private const val ARG_ICON_DRAWABLE_ID = "param3"

        /**
         * Putting the values in arguments lets them be restored when the system recreates the
         * fragment.
         */
        fun newInstance(genericGeolocalizableItem: GenericGeolocalizableItem, iconDrawableId: Int) =
            GenericGeolocalizableItemDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_GAME_GENERIC_GEOLOCALIZABLE_ITEM, genericGeolocalizableItem)
                    putInt(ARG_ICON_DRAWABLE_ID, iconDrawableId)
                }
            }
    }
}
