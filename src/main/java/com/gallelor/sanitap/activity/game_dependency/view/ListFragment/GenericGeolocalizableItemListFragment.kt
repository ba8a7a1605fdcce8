/*
 * Shows geolocated items both as map markers and as list rows, driven by a view model's state
 * stream. onViewCreated requests the map asynchronously, wires the list adapter and the search box
 * to the view model, and then asks for a data refresh. onResume subscribes to pageState and
 * onPause clears that subscription, so state is applied only while the fragment is resumed. Each
 * state can restyle the screen or replace the items, which are sorted by distance and redrawn as
 * markers. The first accurate location fix is stored once and makes later camera framing include
 * the user, and the MapView lifecycle is forwarded by hand.
 */
package com.gallelor.sanitap.activity.game_dependency.view.ListFragment

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.gallelor.sanitap.R
import com.gallelor.sanitap.activity.game_dependency.model.GenericGeolocalizableItem
import com.gallelor.sanitap.activity.game_dependency.viewmodel.GameDependencyCenterListViewState
import com.gallelor.sanitap.activity.game_dependency.viewmodel.GenericAbstractGeolocalizableItemListViewModel
import com.gallelor.sanitap.support.utils.PermissionUtils

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

class GenericGeolocalizableItemListFragment : Fragment() {
    companion object {
        val TAG: String = GenericGeolocalizableItemListFragment::class.java.simpleName
    }

    /**
     * Null until the getMapAsync callback runs; until then updateMapMarkers draws nothing, and
     * marker-based lookups find no match.
     */
    internal var _map: GoogleMap? = null
    /**
     * Set only once, from the first fix more accurate than 300 m, and never reset, so later fixes
     * are ignored.
     */
    internal var _userLocation: Location? = null
    /**
     * Kept in ascending distance order; each item's marker field links it to its map marker, and
     * its index here is the list position used for scrolling.
     */
    internal var _dependencyCenters: List<GenericGeolocalizableItem> = ArrayList()
    private var _adapter: GameDepndencyCenterAdapter? = null

    private var compositeDisposable = CompositeDisposable()
    /**
     * Applied only when markers are next redrawn; null leaves the default marker icon.
     */
    private var _mapMarkerIconResId: Int? = null
    private var _title: String? = null

    /**
     * Both the field and the adapter get a new list sorted by distance that holds the same item
     * objects, so markers assigned in updateMapMarkers are visible through the adapter's items
     * too. Example: distances 5, 2, 9 are shown in the order 2, 5, 9.
     */
    private fun set_dependencyCenters(value: MutableList<GenericGeolocalizableItem>) {
        this._dependencyCenters = value.sortedBy { it.distance }.toMutableList()
        updateMapMarkers()
        _adapter?.setGenericGeolocalizableItems(value.sortedBy { it.distance }.toMutableList())
        _adapter?.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        // MapView needs its host's lifecycle calls forwarded; view!! assumes the view has been
        // created.
        view!!.findViewById<MapView>(R.id.mvGameCenters)?.onStart()
    }

    /**
     * Each non-null field of the state is applied on its own, and a null field leaves that part of
     * the screen unchanged.
     */
    private fun onViewStateUpdated(it: GameDependencyCenterListViewState) {
        // Handled before dependencyCenters, so when both arrive in one state the redrawn markers
        // already use the new icon.
        it.iconResId?.let {
            _adapter?.setIconResId(it)
            _mapMarkerIconResId = it
        }
        it.dependencyCenters?.let { set_dependencyCenters(it.toMutableList()) }
        it.errorMessage?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
        // The value is a string resource id whose text is parsed as a colour, and the same colour
        // goes to the container and the status bar.
        it.backgroundColor?.let {
            (view!!.findViewById<RelativeLayout>(R.id.layContainer))?.setBackgroundColor(
                Color.parseColor(resources.getString(it))
            )
            // statusBarColor exists from API 21, and it needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to
            // take effect.
            if (Build.VERSION.SDK_INT >= 21) {
                val window = activity!!.window
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.parseColor(resources.getString(it))
            }
        }
        it.title?.let { title ->
            _title = title
            view!!.findViewById<TextView?>(R.id.txtTitle)?.text = title
        }
        // The button is made visible only when a text arrives, and no branch here hides it again.
        it.redirectButtonText?.let { text ->
            view!!.findViewById<Button>(R.id.btnRedirect).also {
                it.visibility = View.VISIBLE
                it.text = text
            }
        }
    }

    override fun onResume() {
        super.onResume()
        view!!.findViewById<MapView>(R.id.mvGameCenters)?.onResume();

        // Subscribed on each resume and cleared on pause; onViewStateUpdated touches the view, so
        // it must run while the view exists.
        compositeDisposable.add(viewModel.pageState.subscribe(
            {
                onViewStateUpdated(it)
            },
            { throwable ->
                Log.e("Error on subscription", throwable.message)
            }
        ))
    }

    override fun onStop() {
        super.onStop()
        view!!.findViewById<MapView>(R.id.mvGameCenters)?.onStop();
    }

    override fun onPause() {
        super.onPause()
        // clear() disposes the current subscription but leaves the container usable, so the next
        // onResume can add a new one.
        compositeDisposable.clear()
        view!!.findViewById<MapView>(R.id.mvGameCenters)?.onPause();
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Uses view? rather than view!!, so this call is skipped when the view is already gone.
        view?.findViewById<MapView>(R.id.mvGameCenters)?.onDestroy();
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_generic_geolocalizable_item_list, container, false)
    }

    /**
     * Must be assigned before onViewCreated and onResume run, or accessing it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: GenericAbstractGeolocalizableItemListViewModel

    /**
     * The my-location layer is enabled only inside the permission callback below.
     */
    @SuppressLint("MissingPermission")
    private val onMapAsyncCallBack: (GoogleMap?) -> Unit = {
        _map = it
        _map?.let {
            it.uiSettings.isMyLocationButtonEnabled = false
            // Returning true consumes the click, so displayMarkerLabel replaces the map's default
            // marker-click handling.
            it.setOnMarkerClickListener { marker ->
                displayMarkerLabel(marker)
                true
            }

            // The item is found by marker identity, and a click on an info window with no matching
            // item does nothing.
            it.setOnInfoWindowClickListener() { marker ->
                val selected_game_center = _dependencyCenters.firstOrNull { it.marker == marker }
                selected_game_center?.let {
                    viewModel.showDetail(it)
                }
            }

            // These steps wait for the map to finish loading, so the camera moves below run once
            // the map has a size.
            it.setOnMapLoadedCallback() {
                it.setOnMyLocationChangeListener {
                    // Accuracy is in metres. Example: a first 500 m fix is ignored, a later 40 m
                    // fix is stored and sent to the view model, and every fix after that is
                    // ignored.
                    if (_userLocation == null && it != null && it.accuracy < 300) {
                        _userLocation = it
                        Log.i(TAG, it.toString())
                        viewModel.onUserPositionChanged(it)
                        // Redraws so that the camera bounds now include the user's position.
                        updateMapMarkers()
                    }
                }
                // Initial camera position, which updateMapMarkers or focusMapOnUserAndItem later
                // replace.
                _map?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(45.4064, 11.8768)))
                // If permission is refused, the my-location layer stays off, and _userLocation can
                // stay null.
                PermissionUtils.checkPermissions(
                    activity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    object : PermissionUtils.PermissionListener {
                        override fun permissionGranted(granted: Boolean) {
                            if (granted) {
                                _map?.isMyLocationEnabled = true
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * Selects the item in the adapter (null when no item owns the marker), frames the map on it,
     * and scrolls its row to the top of the list with offset 0.
     */
    var displayMarkerLabel = { marker: Marker ->
        marker.showInfoWindow()
        val item = _dependencyCenters.firstOrNull { it.marker == marker }
        _adapter?.setSelectedGenericGeolocalizableItem(item)
        item?.let {
            focusMapOnUserAndItem(it)
            view!!.findViewById<RecyclerView>(R.id.rvGameCenters)?.also {
                (it.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(_dependencyCenters.indexOf(item), 0)
            }
        }

    }

    /**
     * MapView.onCreate runs before getMapAsync, the listeners are installed before refreshData,
     * and the adapter starts with whatever list is held at that point.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view!!.findViewById<MapView>(R.id.mvGameCenters).onCreate(savedInstanceState)
        view.findViewById<MapView>(R.id.mvGameCenters).getMapAsync(onMapAsyncCallBack)

        view.findViewById<RecyclerView>(R.id.rvGameCenters).also {
            _adapter = GameDepndencyCenterAdapter(activity, it)
            it.adapter = _adapter
            val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            it.layoutManager = layoutManager
            _adapter?.setGenericGeolocalizableItems(_dependencyCenters)
            // A long press frames the map on the item, while a normal click opens its detail
            // through the view model.
            _adapter?.setOnLongCick { it?.let { focusMapOnUserAndItem(it) } }
            _adapter?.setOnCick { it?.let { viewModel.showDetail(it) } }
            _adapter?.setOnEmailClick { it?.let { viewModel.onEmailSelected(it) } }
            _adapter?.setOnPhoneClick { it?.let { viewModel.onPhoneSelected(it) } }
            _adapter?.setOnRouteClick { it?.let { viewModel.onRouteSelected(it) } }
        }
        view.findViewById<EditText>(R.id.edt_game_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every text change is forwarded at once to the view model, which decides what to
                // filter.
                viewModel.onSearchBarTextChanged(s.toString())
            }
        })
        view.findViewById<TextView?>(R.id.txtTitle)?.let {
            // A title arriving later with the state replaces this text (onViewStateUpdated).
            it.text = _title ?: "Strutture"
        }
        view.findViewById<Button?>(R.id.btnRedirect)?.let {
            it.setOnClickListener {
                viewModel.onRedirectButtonPressed()
            }
        }

        // Called last, so any state produced by the refresh finds the listeners and adapter
        // already set up.
        viewModel.refreshData()
    }

    /**
     * Returns without touching the map when there are no items; otherwise it rebuilds every marker
     * and reframes the camera.
     */
    internal fun updateMapMarkers() {
        if (_dependencyCenters.isNotEmpty()) {
            val boundsBuilder = LatLngBounds.builder()
            // With a known location, the bounds cover the user and all items; without one, they
            // cover only the items.
            if (_userLocation != null) {
                boundsBuilder.include(
                    LatLng(_userLocation!!.latitude, _userLocation!!.longitude)
                )
                _dependencyCenters.forEach {
                    boundsBuilder.include(
                        LatLng(
                            it.latitude,
                            it.longitude
                        )
                    )
                }
            } else {
                _dependencyCenters.forEach {
                    boundsBuilder.include(
                        LatLng(
                            it.latitude,
                            it.longitude
                        )
                    )
                    // Without a location, each item's distance is set to -1; this runs after
                    // set_dependencyCenters has already sorted, so it does not change the order.
                    it.distance = -1F
                }
            }

            // build() needs at least one point, which the non-empty check guarantees.
            val bounds = boundsBuilder.build()
            if (_map != null) {
                // Clears all previous markers, so each item gets a new marker reference stored
                // below.
                _map!!.clear()
                _dependencyCenters.forEach {
                    MarkerOptions().also { marker_options ->
                        marker_options.position(LatLng(it.latitude, it.longitude))
                        _mapMarkerIconResId?.let {
                            try {
                                // The bitmap is decoded and scaled to 100×100 pixels once per
                                // item; on failure the error is only logged and the marker keeps
                                // the default icon.
                                val imageBitmap = BitmapFactory.decodeResource(resources, it)
                                val markerIcon = Bitmap.createScaledBitmap(imageBitmap, 100, 100, false)
                                marker_options.icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
                            } catch (e: Exception) {
                                Log.e("maker", "android failed to create bitmap on this device")
                            }
                        }
                        marker_options.title(it.name)
                        // The anchor is the bottom centre of the icon, so the pin's tip sits on
                        // the coordinates.
                        marker_options.anchor(0.5f, 1.0f)
                        it.marker = _map!!.addMarker(marker_options)
                    }
                }


                // newLatLngBounds with padding throws if the map has not been laid out yet, so
                // failures are printed and the camera is left as it is. Without a location the
                // camera jumps; with one it animates.
                try {
                    if (_userLocation == null) {
                        _map?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
                    } else {
                        _map?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
                    }
                } catch (e: Exception) {
                    println(e)
                }
            }
        }
    }

    /**
     * Shows the item's info window, then animates to the bounds of the user and the item, or to
     * the item alone when no location is stored, with 150 px padding.
     */
    private fun focusMapOnUserAndItem(genericGeolocalizableItem: GenericGeolocalizableItem) {
        genericGeolocalizableItem.marker?.showInfoWindow()

        val boundsBuilder = LatLngBounds.builder()
        if (_userLocation != null) {
            boundsBuilder.include(LatLng(_userLocation!!.latitude, _userLocation!!.longitude))
            boundsBuilder.include(
                LatLng(
                    genericGeolocalizableItem.latitude,
                    genericGeolocalizableItem.longitude
                )
            )
        } else {
            boundsBuilder.include(
                LatLng(
                    genericGeolocalizableItem.latitude,
                    genericGeolocalizableItem.longitude
                )
            )
        }
        val bounds = boundsBuilder.build()
        try {
            _map?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150))
        } catch (e: Exception) {
            println(e)
        }
    }

}
