/*
 * Shows pharmacies, passed in by the launching intent, both as a list and as markers on a map,
 * sorted by distance from a reference point and filtered by the name typed in the search box.
 * onCreate reads the pharmacies, binds the views and waits for the map. Once the map has loaded,
 * refreshListAndMap draws the list and markers, and the first device location fix re-sorts them by
 * distance. Results from PharmacySearchActivity either reload pharmacies from the server for a new
 * opening date or only change the reference point. List rows and markers share indices through
 * filteredPharmacies and _currentMarkers, which refreshListAndMap rebuilds together.
 */
package com.gallelor.sanitap.activity.pharmacy;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.MMProgressDialog.MMProgressDialog;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.support.db.Pharmacy;
import com.gallelor.sanitap.support.utils.ListEventListener;
import com.gallelor.sanitap.support.utils.RapidAlertDialog;
import com.gallelor.sanitap.support.utils.Utils;
import com.gallelor.sanitap.util.StringUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Implements DialogInterface.OnClickListener so that the positive button of the location prompt
 * shown in onCreate can open the location settings.
 */
public class PharmacySelectionActivity extends Activity implements DialogInterface.OnClickListener {
    /**
     * Intent extra key for a Parcelable array of Pharmacy objects; onCreate reads its length
     * without a null check, so every caller must supply it.
     */
    public final static String EXTRA_PHARMACIES = "pharmacies";
    private static final String LOG_TAG = PharmacySelectionActivity.class.getSimpleName();
    /**
     * Request code for the search screen, matched in onActivityResult.
     */
    public static final int REQUEST_SEARCH_PARAMS = 764;
    @BindView(R.id.edt_pharmacy_search)
    EditText edtPharmacyName;
    @BindView(R.id.mv_pharmacies)
    MapView mapView;
    /**
     * Set only in onMapReady and null until then, which is why refreshListAndMap does nothing
     * before the map is ready.
     */
    GoogleMap _googleMap;
    @BindView(R.id.lst_pharmacies)
    ListView _lstPharmacies;


    /**
     * Markers added in the same order as filteredPharmacies, so marker i belongs to list row i;
     * the marker click listener relies on this to check the matching row.
     */
    private List<Marker> _currentMarkers;
    /**
     * Every known pharmacy; sorted in place by distance whenever a reference position is given,
     * and replaced by server results when the opening date changes.
     */
    private Pharmacy[] allPharmacies;
    private PharmaciesListAdapter pharmaciesAdapter;
    /**
     * Rows shown by the adapter: either a filtered copy or an Arrays.asList view backed by
     * allPharmacies.
     */
    private List<Pharmacy> filteredPharmacies;

    /**
     * Lets only the first device fix after arming refresh the list; onActivityResult resets it to
     * false to accept a new fix.
     */
    boolean locationReceived;
    /**
     * Reference point for distances, either a device fix or a searched location; null means no
     * distances are computed.
     */
    LatLng lastUsedLocation;
    String lastLocationAddress;
    /**
     * Opening date of the loaded pharmacies; starts null, so a first search with a date reloads
     * from the server.
     */
    Date lastUsedOpening;
    /**
     * True when lastUsedLocation came from the device, in which case refreshListAndMap draws no
     * extra marker for it.
     */
    boolean usingMyLocation;

    /**
     * A single listener serves scroll, item click and long click on the list.
     */
    private ListEventListener _listEventListener = new ListEventListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any scroll clears the marker highlighting by restoring full opacity on every marker.
            selectMarker(null);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectMarker(null);
            // Opens the detail screen with the tapped Pharmacy under the key "pharmacy".
            Intent i = new Intent(PharmacySelectionActivity.this, PharmacyDetailActivity.class);
            i.putExtra("pharmacy", (Pharmacy) parent.getAdapter().getItem(position));
            startActivity(i);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Caps the padding at half the map's smaller side; for a 240x400 map this gives
            // min(150, 120) = 120.
            int mapMaxSize = Math.min(mapView.getMeasuredHeight(), mapView.getMeasuredWidth());
            final Pharmacy pharmacy = (Pharmacy) parent.getAdapter().getItem(position);
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            // Without a reference point the bounds hold only the pharmacy, so the camera centres
            // on it.
            if (lastUsedLocation != null) {
                bounds.include(lastUsedLocation);
            }
            bounds.include(pharmacy.getPosition());
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds.build(), Math.min(150, mapMaxSize / 2));
            _googleMap.animateCamera(update);
            // Looks the marker up by equal position rather than by list index, taking the first
            // marker at that spot.
            Marker m = IterableUtils.find(_currentMarkers, new Predicate<Marker>() {
                @Override
                public boolean evaluate(Marker marker) {
                    return marker.getPosition().equals(pharmacy.getPosition());
                }
            });
            if (m != null) {
                selectMarker(m);
            }
            _lstPharmacies.setItemChecked(position, true);
            // Returning true consumes the long press, so onItemClick does not also open the detail
            // screen.
            return true;
        }
    };

    /**
     * Search button handler; passes the current opening date and address so the search screen can
     * prefill them.
     */
    @OnClick(R.id.btn_pharmacy_search)
    public void OnClick(View v) {
        Intent i = new Intent(this, PharmacySearchActivity.class);
        i.putExtra("selected_opening", lastUsedOpening);
        i.putExtra("selected_address", lastLocationAddress);
        startActivityForResult(i, REQUEST_SEARCH_PARAMS);
        overridePendingTransition(R.anim.enter_push, R.anim.exit_push);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharmacy_selection);
        // Cast element by element because the returned Parcelable[] cannot be cast directly to
        // Pharmacy[].
        Parcelable[] pharmaciesParcs = getIntent().getParcelableArrayExtra(EXTRA_PHARMACIES);
        allPharmacies = new Pharmacy[pharmaciesParcs.length];
        for (int i = 0; i < pharmaciesParcs.length; i++) {
            allPharmacies[i] = (Pharmacy) pharmaciesParcs[i];
        }
        lastUsedLocation = null;
        // Binding must come before mapView, edtPharmacyName and _lstPharmacies are used below.
        ButterKnife.bind(this);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        final View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));

        TextView tTitle = (TextView) mActionBarView.findViewById(R.id.txt_title);
        tTitle.setText("Farmacie");

        // MapView needs its lifecycle forwarded; this call is paired with the onResume, onPause,
        // onDestroy and onLowMemory overrides below.
        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                // GPS updates
                _googleMap = googleMap;
                // Fires on every fix, but the locationReceived guard lets only the first fix after
                // arming re-sort the list.
                googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        Log.i(LOG_TAG, "Location changed: " + location);
                        if (!locationReceived) {
                            usingMyLocation = true;
                            lastUsedLocation = new LatLng(location.getLatitude(), location.getLongitude());
                            refreshListAndMap(usingMyLocation, lastUsedLocation, edtPharmacyName.getText().toString());
                            locationReceived = true;
                        }
                    }
                });
                // The first draw has no position, so rows appear unsorted with "-" distances; the
                // my-location layer, whose fixes the listener above waits for, is switched on only
                // when a location permission is granted.
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        refreshListAndMap(false, null, edtPharmacyName.getText().toString());
                        if (ActivityCompat.checkSelfPermission(PharmacySelectionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(PharmacySelectionActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            googleMap.setMyLocationEnabled(true);
                        }
                    }
                });
                // Tapping a marker checks and scrolls to its row; the searched-location marker is
                // not in _currentMarkers, so indexOf returns -1 and it is ignored.
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        selectMarker(null);
                        int position = _currentMarkers.indexOf(marker);
                        if (position >= 0) {
                            _lstPharmacies.setItemChecked(position, true);
                            _lstPharmacies.setSelectionFromTop(position, 0);
                        }
                        // Returning false keeps the map's default marker behaviour, such as
                        // showing the info window.
                        return false;
                    }
                });
            }
        });

        pharmaciesAdapter = new PharmaciesListAdapter();
        _lstPharmacies.setAdapter(pharmaciesAdapter);
        _lstPharmacies.setOnItemClickListener(_listEventListener);
        _lstPharmacies.setOnItemLongClickListener(_listEventListener);
        _lstPharmacies.setOnScrollListener(_listEventListener);

        // Prompts when high-accuracy location is off; "SI" calls this activity's onClick, while
        // "NO" only dismisses the dialog.
        if (!Utils.hasHighAccuracyLocalizationEnables(this)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("Se desideri localizzare la farmacia piu vicina a te devi attivare la localizzazione. Attivarla?");
            alert.setNegativeButton("NO", null);
            alert.setPositiveButton("SI", this);
            alert.show();
        }

        edtPharmacyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the full refresh with the current reference point, so
                // markers, sort order and filter stay consistent.
                refreshListAndMap(usingMyLocation, lastUsedLocation, s.toString());
            }
        });

    }

    @Override
    public void onResume() {
        // The map is resumed before super.onResume and paused after super.onPause, mirroring each
        // other.
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the pop animation pair, the reverse of the push pair used when opening the search
        // screen.
        overridePendingTransition(R.anim.enter_pop, R.anim.exit_pop);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or foreign results are ignored.
        if (requestCode == REQUEST_SEARCH_PARAMS && resultCode == RESULT_OK) {
            final LatLng searchLocation = data.getParcelableExtra("selected_location");
            final Date searchOpeningDate = (Date) data.getSerializableExtra("selected_opening");
            lastLocationAddress = data.getStringExtra("selected_address");
            // Reloads from the server only when the opening date changes; areDatesEqual treats two
            // nulls as equal.
            if (!areDatesEqual(searchOpeningDate, lastUsedOpening)) {
                MMProgressDialog.showInActivity(this, R.drawable.dark_dialog_mask);
                SaniTapClient.getInstance().getAvailablePharmacy(searchOpeningDate, new AjaxCallback<Pharmacy[]>() {
                    @Override
                    public void callback(String url, Pharmacy[] object, AjaxStatus status) {
                        // The progress dialog is removed on every response, whether it succeeded
                        // or failed.
                        MMProgressDialog.removeFromActivity(PharmacySelectionActivity.this);
                        // On failure, allPharmacies and lastUsedOpening are kept, so repeating the
                        // same search retries the download.
                        if (status.getCode() == HttpURLConnection.HTTP_OK && object != null) {
                            allPharmacies = object;
                            lastUsedOpening = searchOpeningDate;

                            if (searchLocation != null) {
                                usingMyLocation = false;
                                lastUsedLocation = searchLocation;
                                if (ActivityCompat.checkSelfPermission(PharmacySelectionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(PharmacySelectionActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                }
                                // Turns the device location layer off so that further fixes don't
                                // compete with the searched point.
                                _googleMap.setMyLocationEnabled(false);
                                refreshListAndMap(usingMyLocation, searchLocation, edtPharmacyName.getText().toString());
                            } else {
                                // When no location was picked, either re-sort around the last
                                // device fix or show the new pharmacies without distances and
                                // re-arm the location listener, with a location permission, to
                                // wait for a new fix.
                                if (usingMyLocation) {
                                    // Reuses the last device fix to sort the freshly loaded
                                    // pharmacies.
                                    refreshListAndMap(usingMyLocation, lastUsedLocation, edtPharmacyName.getText().toString());
                                } else {
                                    locationReceived = false;
                                    refreshListAndMap(usingMyLocation, null, edtPharmacyName.getText().toString());
                                    if (ActivityCompat.checkSelfPermission(PharmacySelectionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(PharmacySelectionActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                        _googleMap.setMyLocationEnabled(true);
                                    }
                                }
                            }
                        } else {
                            // Network error message; the previously shown list stays on screen.
                            RapidAlertDialog.AlertDialogWithMessage(PharmacySelectionActivity.this, 0, R.string.network_error);
                        }
                    }
                });
            } else {
                // Same opening date, so no reload happens and only the reference point changes.
                if (searchLocation != null) {
                    usingMyLocation = false;
                    lastUsedLocation = searchLocation;
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        _googleMap.setMyLocationEnabled(false);
                    }
                    refreshListAndMap(usingMyLocation, searchLocation, edtPharmacyName.getText().toString());
                } else {
                    // With no searched location, falls back to device location, with a location
                    // permission. The next GPS fix triggers the refresh.
                    locationReceived = false;
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        _googleMap.setMyLocationEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Redraws everything from allPharmacies. With a position, it computes each pharmacy's distance
     * in metres, sorts ascending and, when the position is not the device's, marks it on the map.
     * It then filters by name, adds one marker per shown pharmacy and fits the camera. The camera
     * fits the position plus the three nearest pharmacies, or every shown pharmacy when there is
     * no position.
     */
    private void refreshListAndMap(boolean usingMyLocation, LatLng position, String filterString) {
        if (_googleMap != null) {

            // Removes all markers, including any reference marker, so each call redraws from
            // scratch.
            _googleMap.clear();


            LatLngBounds.Builder bounds = new LatLngBounds.Builder();

            if (position != null) {
                Log.i(LOG_TAG, "Location changed: " + position);

                // add positions to target to include in the camera bounding calculation
                bounds.include(position);

                Location refLocation = new Location("ref");
                refLocation.setLatitude(position.latitude);
                refLocation.setLongitude(position.longitude);

                for (Pharmacy p : allPharmacies) {
                    // The Location provider string is only a label; distanceTo uses only the
                    // coordinates.
                    Location pointLocation = new Location(StringUtils.Companion.processCapitalizedName(p.name));
                    pointLocation.setLatitude(p.latitude);
                    pointLocation.setLongitude(p.longitude);

                    // Distance in metres, stored on the Pharmacy object; it keeps its last value
                    // when later calls have no position.
                    p.distanceFromUserLocation = pointLocation.distanceTo(refLocation);
                }
                Arrays.sort(allPharmacies, new Comparator<Pharmacy>() {
                    @Override
                    public int compare(Pharmacy lhs, Pharmacy rhs) {
                        return Double.compare(lhs.distanceFromUserLocation, rhs.distanceFromUserLocation);
                    }
                });

                // The device position is already drawn by the map's my-location layer, so only a
                // searched point gets its own marker.
                if (!usingMyLocation) {
                    MarkerOptions locationMarker = new MarkerOptions();
                    locationMarker.icon(BitmapDescriptorFactory.fromResource(android.R.drawable.ic_menu_mylocation));
                    locationMarker.position(position);
                    locationMarker.anchor(0.5f, 0.5f);
                    _googleMap.addMarker(locationMarker);


                }
            }

            if (filterString != null && filterString.length() > 0) {
                // Lowercasing both sides makes the match case-insensitive, so "far" matches
                // "FARMACIA ROSSI".
                final String filter = filterString.toLowerCase();
                filteredPharmacies = new ArrayList<>();
                for (Pharmacy p : allPharmacies) {
                    if (p.name.toLowerCase().contains(filter)) {
                        filteredPharmacies.add(p);
                    }
                }
            } else {
                // An empty or null filter shows every pharmacy.
                filteredPharmacies = Arrays.asList(allPharmacies);
            }

            BitmapDescriptor pinIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_pharmacy_icon_map);

            // Because the list is sorted ascending, the first three shown are the nearest; with 10
            // matches and a position, the bounds hold the position and matches 0 to 2.
            int markerToZoom;
            int included = 0;
            if (position == null) {
                markerToZoom = filteredPharmacies.size();
            } else {
                markerToZoom = 3;
            }
            // Rebuilt in the same order as filteredPharmacies to keep the marker-to-row index
            // match.
            _currentMarkers = new ArrayList<>(filteredPharmacies.size());
            for (Pharmacy pharmacy : filteredPharmacies) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(pharmacy.getPosition());
                markerOptions.title(StringUtils.Companion.processCapitalizedName(pharmacy.name));
                markerOptions.icon(pinIcon);
                markerOptions.anchor(0.5f, 0.5f);
                _currentMarkers.add(_googleMap.addMarker(markerOptions));
                if (included < markerToZoom) {
                    bounds.include(pharmacy.getPosition());
                }
                included++;
            }
            // bounds.build throws when nothing was included (no position and no match), and the
            // camera update can fail before the map is laid out; both are logged and the camera
            // stays put.
            try {
                CameraUpdate move = CameraUpdateFactory.newLatLngBounds(bounds.build(), 50);
                _googleMap.animateCamera(move);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Camera move", e);
            }
            // Tells the list to redraw from the new filteredPharmacies.
            pharmaciesAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    private class PharmaciesListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 before the first refresh, while filteredPharmacies is still null.
            return filteredPharmacies != null ? filteredPharmacies.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return filteredPharmacies.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0; the list listeners work by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Pharmacy p = (Pharmacy) getItem(position);
            // The icon and hidden options are set only on inflation because recycled rows keep
            // them; the text fields are set on every call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_generic_location, parent, false);
                ((ImageView) convertView.findViewById(R.id.img_row_generic_location_type)).setImageResource(R.drawable.ic_pharmacy_icon);
                convertView.findViewById(R.id.img_row_generic_location_option1).setVisibility(View.GONE);
                convertView.findViewById(R.id.img_row_generic_location_option2).setVisibility(View.GONE);
            }
            ((TextView) convertView.findViewById(R.id.txt_location_name)).setText(StringUtils.Companion.processCapitalizedName(p.name));
            ((TextView) convertView.findViewById(R.id.txt_location_address)).setText(StringUtils.Companion.processCapitalizedName(p.getPrettyAddressLong()));
            String distanceString;
            // A distance of 0 or less shows "-"; for example 850.4 gives "850 m" and 2345 gives
            // "2.3 km".
            if (p.distanceFromUserLocation > 0) {
                if (p.distanceFromUserLocation < 1000) {
                    distanceString = String.format("%.0f m", p.distanceFromUserLocation);
                } else {
                    distanceString = String.format("%.1f km", p.distanceFromUserLocation / 1000);
                }
            } else {
                distanceString = "-";
            }
            ((TextView) convertView.findViewById(R.id.txt_location_distance)).setText(distanceString);

            return convertView;
        }
    }

    /**
     * Two nulls are equal, one null is not, and otherwise the two instants are compared.
     */
    private boolean areDatesEqual(Date d1, Date d2) {
        boolean equal = true;
        if (d1 == null && d2 == null) {
            equal = true;
        } else if (d1 == null || d2 == null) {
            equal = false;
        } else if (d1.compareTo(d2) != 0) {
            equal = false;
        }
        return equal;
    }

    /**
     * A non-null marker is shown fully opaque with its info window while the others are dimmed to
     * 0.3; null restores every marker, and nothing happens before the first refresh.
     */
    private void selectMarker(Marker selectedMarker) {
        if (_currentMarkers != null) {
            if (selectedMarker != null) {
                for (Marker m : _currentMarkers) {
                    if (m.equals(selectedMarker)) {
                        m.setAlpha(1);
                    } else {
                        m.setAlpha(0.3f);
                    }
                }
                selectedMarker.showInfoWindow();
            } else {
                for (Marker m : _currentMarkers) {
                    m.setAlpha(1f);
                }
            }
        }
    }


}
