/*
 * Shows animals fetched from SaniTapClient in a list and, in lost mode, on a map whose markers are
 * sorted by distance from a reference location. loadMore requests a page, appends it to _animals
 * and calls updateListAndMap, which fills in distances, re-sorts, redraws markers and notifies
 * DogsAdapter, which reads _animals directly. _animals, _currentMarkers and _lastLocation are
 * shared by the list, the map listeners and the search-result handler. The reference location
 * comes from the first accurate GPS fix or from a custom location returned by the search screen,
 * and a new search drops the list and reloads from offset zero.
 */
package com.gallelor.sanitap.activity.animals;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.androidquery.AQuery;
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
import com.gallelor.sanitap.support.ViewHolderInterationListener;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.support.utils.PermissionUtils;
import com.gallelor.sanitap.support.utils.RapidAlertDialog;
import com.gallelor.sanitap.support.utils.Utils;
import com.gallelor.sanitap.view.view_holder.AnimalViewHolder;
import com.gallelor.sanitap.view.view_holder.AnimalViewHolderRV;
import com.gallelor.sanitap.wrapper.Animal;
import com.gallelor.sanitap.wrapper.VeterinaryConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Needs EXTRA_DATA and EXTRA_MODE in its intent, as launchActivity supplies them; the MapView gets
 * each lifecycle call forwarded from the matching activity callback.
 */
public class AnimalSelectionActivity extends AppCompatActivity {

    /**
     * Chooses the screen: AnimalLost shows the map and distances, AnimalAdopt shows only the list
     * and sets the adoptability search filter.
     */
    public enum ActivityMode {
        AnimalLost,
        AnimalAdopt
    }

    /**
     * EXTRA_MODE carries the enum name, read back with ActivityMode.valueOf.
     */
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_MODE = "mode";

    private static final String LOG_TAG = AnimalSelectionActivity.class.getSimpleName();

    /**
     * A response holding exactly PAGE_SIZE animals means another page may follow; a shorter one
     * ends paging.
     */
    private static final int PAGE_SIZE = 1000;

    /**
     * Request code that onActivityResult checks before reading the search result.
     */
    public static final int REQUEST_SEARCH_PARAMS = 764;

    /**
     * Shown whenever the adapter reports zero rows, including before the first page arrives.
     */
    @BindView(R.id.txt_no_animals)
    TextView txtNoAminals;
    @BindView(R.id.txt_title)
    TextView _txtTitle;
    @BindView(R.id.txt_animal_count)
    TextView _txtAnimalCount;
    @BindView(R.id.lst_animals)
    ListView _lstAnimals;
    @BindView(R.id.mv_animals)
    MapView _mvAnimals;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Adapter for _lstAnimals; its rows index straight into _animals, so it must be notified after
     * every change to that list.
     */
    DogsAdapter _dogsAdapter;
    BitmapDescriptor dogMapIcon, userLocationIcon;

    /**
     * Read once from the launch intent; supplies search options, detail fields and the offices
     * matched by id on item click.
     */
    private VeterinaryConfiguration _veterinaryConfiguration;
    /**
     * Starts with only the mode-based adoptability set and is replaced by the search screen's
     * result.
     */
    private VeterinarySearchParameters _currentSearchParameters;
    private ActivityMode _mode;
    /**
     * Null until the first page arrives; set back to null by a new search so the next load starts
     * at offset zero.
     */
    private List<Animal> _animals;
    /**
     * Markers drawn by the last map refresh, in the sorted order of positioned animals; their
     * indices do not match list positions.
     */
    private List<Marker> _currentMarkers;
    /**
     * Null until getMapAsync delivers the map, and stays null in adopt mode.
     */
    private GoogleMap _googleMap;
    /**
     * _hasMorePage blocks requests after a short page, _isLoading blocks overlapping requests;
     * both are checked in loadMore.
     */
    private boolean _hasMorePage = true, _isLoading = false;
    /**
     * Reference point for distances: the first GPS fix within 100 m accuracy or the custom search
     * location; null when neither is known.
     */
    private LatLng _lastLocation;

    /**
     * Opens the search screen with the current options, mode and parameters; its result comes back
     * to onActivityResult under REQUEST_SEARCH_PARAMS.
     */
    @OnClick(R.id.btn_animals_search)
    public void OnClick(View sender) {
        if (sender.getId() == R.id.btn_animals_search) {
            Intent launchIntent = new Intent(AnimalSelectionActivity.this, AnimalSearchActivity.class);
            launchIntent.putExtra("search_options", _veterinaryConfiguration.searchOptions);
            launchIntent.putExtra("mode", _mode.name());
            if (_currentSearchParameters != null) {
                launchIntent.putExtra("search_parameters", _currentSearchParameters);
            }
            startActivityForResult(launchIntent, REQUEST_SEARCH_PARAMS);
        }
    }

    /**
     * Packs the configuration as a parcelable and the mode by its name, the two extras onCreate
     * reads back.
     */
    public static void launchActivity(android.content.Context context, VeterinaryConfiguration configuration, ActivityMode mode) {
        Intent intent = new Intent(context, AnimalSelectionActivity.class);
        intent.putExtra(EXTRA_DATA, configuration);
        intent.putExtra(EXTRA_MODE, mode.name());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animals_selection);
        _veterinaryConfiguration = getIntent().getParcelableExtra(EXTRA_DATA);
        // Enum.valueOf throws when the mode extra is missing or names no constant, so
        // launchActivity is the expected way in.
        _mode = ActivityMode.valueOf(getIntent().getStringExtra(EXTRA_MODE));
        _animals = null;

        _currentSearchParameters = new VeterinarySearchParameters();
        // Adopt mode asks the server only for adoptable animals; lost mode asks only for
        // non-adoptable ones.
        _currentSearchParameters.adoptability = _mode == ActivityMode.AnimalAdopt ? VeterinarySearchParameters.ADOPTABILITY_YES : VeterinarySearchParameters.ADOPTABILITY_NO;

        // Find views by id
        ButterKnife.bind(this);

        //custom toolbar view
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Set GUI with controller
        if (_mode == ActivityMode.AnimalAdopt) {
            _txtTitle.setText("Vorrei un cane in affidamento");
            // The map is hidden in adopt mode, so all map work below and in the long-click handler
            // runs only in lost mode.
            _mvAnimals.setVisibility(View.GONE);
        } else {
            _txtTitle.setText("Ho smarrito il mio cane");
        }
        // Called in both modes because the lifecycle forwarding further down is unconditional.
        _mvAnimals.onCreate(savedInstanceState);
        if (_mode == ActivityMode.AnimalLost) {
            _mvAnimals.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    _googleMap = googleMap;
                    // Only the first fix with accuracy of 100 m or better is used; later fixes are
                    // ignored until onActivityResult clears _lastLocation.
                    googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                        @Override
                        public void onMyLocationChange(Location location) {
                            Log.i(LOG_TAG, "Location changed: " + location);
                            if (_lastLocation == null && location.getAccuracy() <= 100) {
                                _lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
                                updateListAndMap(_lastLocation);
                            }
                        }
                    });

                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            // Draws markers for a page that may have arrived before the map was
                            // ready, and then asks for location permission; granting it turns on
                            // the my-location layer, which starts delivering fixes to the listener
                            // above.
                            updateListAndMap(_lastLocation);
                            PermissionUtils.checkPermissions(AnimalSelectionActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionUtils.PermissionListener() {
                                @Override
                                @SuppressLint("MissingPermission")
                                public void permissionGranted(boolean granted) {
                                    if (granted) {
                                        _googleMap.setMyLocationEnabled(true);
                                    }
                                }
                            });
                        }
                    });
                    // Matches the tapped marker to an animal by exact position equality, checks
                    // and scrolls to that row, and returns false so the map also runs its default
                    // marker handling.
                    _googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(final Marker marker) {
                            // Restores full opacity on all markers before a new marker is handled.
                            AnimalSelectionActivity.this.selectMarker(null);
                            // Finds the first animal at that position, so of two animals at the
                            // same point, the earlier one in the list is chosen.
                            final Animal animal = IterableUtils.find(_animals, new Predicate<Animal>() {
                                @Override
                                public boolean evaluate(Animal candidate) {
                                    return candidate.getPosition().equals(marker.getPosition());
                                }
                            });
                            if (animal != null) {
                                int position = _animals.indexOf(animal);
                                _lstAnimals.setItemChecked(position, true);
                                _lstAnimals.setSelectionFromTop(position, 0);
                            }
                            return false;
                        }
                    });
                }
            });
        }
        _dogsAdapter = new DogsAdapter(this);
        // Opens the detail screen for the tapped animal with the configured fields and the office
        // whose id equals the animal's serviceID; when no office matches, the office extra is
        // null.
        _lstAnimals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                AnimalSelectionActivity.this.selectMarker(null);
                final Animal selectedAnimal = _animals.get(position);
                Intent launchIntent = new Intent(AnimalSelectionActivity.this, AnimalDetailActivity.class);
                launchIntent.putExtra("animal", selectedAnimal);
                launchIntent.putParcelableArrayListExtra("fields", _veterinaryConfiguration.availableFields);
                VeterinaryConfiguration.VeterinaryOffice office = IterableUtils.find(_veterinaryConfiguration.offices, new Predicate<VeterinaryConfiguration.VeterinaryOffice>() {
                    @Override
                    public boolean evaluate(VeterinaryConfiguration.VeterinaryOffice office) {
                        return office.id == selectedAnimal.serviceID;
                    }
                });
                launchIntent.putExtra("office", office);
                startActivity(launchIntent);
            }
        });
        _lstAnimals.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, android.view.View view, int position, long id) {

                if (_mode == ActivityMode.AnimalLost) {
                    final Animal animal = _animals.get(position);
                    // An animal whose longitude is not above zero is treated as having no
                    // position, and the long click then only returns true.
                    if (animal.longitude > 0) { // Has valid position

                        int screenHeight = _mvAnimals.getMeasuredHeight();
                        int screenWideWidth = _mvAnimals.getMeasuredWidth();
                        // The padding is half the smaller map side, capped at 150 px; for a 240 x
                        // 400 map that gives min(150, 120) = 120 px.
                        int minScreenDimension = Math.min(screenHeight, screenWideWidth);

                        // The bounds always include the animal, so build never sees an empty
                        // builder; with a known reference location, the camera frames both points.
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        if (_lastLocation != null) {
                            builder.include(_lastLocation);
                        }
                        builder.include(animal.getPosition());


                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), Math.min(150, minScreenDimension / 2));
                        if (_googleMap != null) {
                            _googleMap.animateCamera(cu);
                        }

                        // Picks the drawn marker at the animal's position, dims all the others and
                        // opens its info window.
                        final Marker marker = IterableUtils.find(_currentMarkers, new Predicate<Marker>() {
                            @Override
                            public boolean evaluate(Marker candidate) {
                                return candidate.getPosition().equals(animal.getPosition());
                            }
                        });
                        if (marker != null) {
                            AnimalSelectionActivity.this.selectMarker(marker);
                        }
                        _lstAnimals.setItemChecked(position, true);
                    }
                }
                // Returning true consumes the long click, so the item click that opens the detail
                // screen does not also fire.
                return true;
            }
        });
        _lstAnimals.setAdapter(_dogsAdapter);
        // Marker icons are created once here and reused on every map refresh.
        dogMapIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_dogs_map);
        userLocationIcon = BitmapDescriptorFactory.fromResource(android.R.drawable.ic_menu_mylocation);
        // Load animals
        loadMore();
        _lstAnimals.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int newState) {
                // A user-started scroll undoes any marker highlight made by a long click.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AnimalSelectionActivity.this.selectMarker(null);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Requests the next page from SaniTapClient and appends it to _animals; the callback runs
     * updateListAndMap and updates the count text.
     */
    private void loadMore() {
        // Offset is the number of animals already held; after one full page of 1000 it is 1000.
        final int offset = _animals == null ? 0 : _animals.size();
        // Only one request runs at a time, and none runs once a short page has been seen.
        // _isLoading is cleared in the callback after the list and map are updated, or when the
        // request failed.
        if (_hasMorePage && !_isLoading) {
            MMProgressDialog.showInActivity(this, R.drawable.dark_dialog_mask);
            _isLoading = true;
            SaniTapClient.getInstance().getAnimals(offset, PAGE_SIZE, _currentSearchParameters, new AjaxCallback<List<Animal>>() {
                @Override
                public void callback(String url, List<Animal> object, AjaxStatus status) {
                    // Runs AjaxCallback's own handling before the result is used here.
                    super.callback(url, object, status);

                    // A failed request brings no list: the network error is shown instead.
                    if (object == null) {
                        MMProgressDialog.removeFromActivity(AnimalSelectionActivity.this);
                        _isLoading = false;
                        RapidAlertDialog.AlertDialogWithMessage(AnimalSelectionActivity.this, 0, R.string.network_error);
                        return;
                    }

                    // For example, 1000 returned animals keep paging open; 999 end it.
                    _hasMorePage = (object.size() == PAGE_SIZE);
                    if (_animals == null) {
                        // The first page gets a new list; later pages are appended to it, so the
                        // offset grows by each page's size.
                        _animals = new ArrayList<Animal>(object);
                    } else {
                        _animals.addAll(object);
                    }
                    // The count covers every animal loaded so far, not only the last page.
                    _txtAnimalCount.setText(String.format("Trovati %d cani", _animals.size()));
                    updateListAndMap(_lastLocation);
                    MMProgressDialog.removeFromActivity(AnimalSelectionActivity.this);
                    _isLoading = false;
                }
            });
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled searches or other request codes leave the list, location and map unchanged.
        if (requestCode == REQUEST_SEARCH_PARAMS && resultCode == RESULT_OK) {

            _currentSearchParameters = data.getParcelableExtra("search_parameters");
            if (_currentSearchParameters.customLocation != null) {
                if (_googleMap != null) {
                    // Turning off the my-location layer makes updateListAndMap draw its own marker
                    // at the custom point, titled with customAddress.
                    _googleMap.setMyLocationEnabled(false);
                }
                _lastLocation = _currentSearchParameters.customLocation;
                // Redraws at once with the new point, before the reload below replaces the list.
                updateListAndMap(_lastLocation);
            } else {
                // Without a custom location, the next accurate GPS fix fills _lastLocation again
                // through the location-change listener, if location permission is granted.
                _lastLocation = null;
                if (_googleMap != null && PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    _googleMap.setMyLocationEnabled(true);
                }
            }
            // Dropping the list and reopening paging makes loadMore start again from offset zero
            // with the new parameters.
            _animals = null;
            _hasMorePage = true;
            loadMore();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded so PermissionUtils can invoke the listener registered in
        // onMapLoaded.
        PermissionUtils.managePermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        // The MapView is resumed before the activity's own resume, and paused after the activity
        // pauses.
        _mvAnimals.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        _mvAnimals.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _mvAnimals.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        _mvAnimals.onLowMemory();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with the app's pop transitions.
        overridePendingTransition(R.anim.enter_pop, R.anim.exit_pop);
    }

    /**
     * Recomputes distances, re-sorts and redraws the markers in lost mode, then refreshes the list
     * in both modes. It does nothing until the first page has arrived. In lost mode, before the
     * map is ready, only the list is refreshed; the map's loaded callback runs this again.
     */
    void updateListAndMap(@Nullable LatLng location) {

        if (_animals != null) {
            // Distance and marker work need both lost mode and a ready map; otherwise only the
            // adapter is notified at the end.
            if (_mode == ActivityMode.AnimalLost && _googleMap != null) {

                // Update distance
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // A known location is also a point of the camera bounds built below.
                if (location != null) {
                    builder.include(location);
                    // The provider names given to Location are not used by distanceTo, which
                    // compares coordinates only and returns meters.
                    Location l = new Location("ref");
                    l.setLatitude(location.latitude);
                    l.setLongitude(location.longitude);
                    for (Animal a : _animals) {
                        // Animals whose latitude is not above zero get Double.MAX_VALUE, which
                        // sorts them after every positioned animal and makes the list show "--".
                        if (a.latitude > 0) {
                            Location t = new Location(a.race);
                            t.setLatitude(a.latitude);
                            t.setLongitude(a.longitude);
                            a.distanceFromUserLocation = t.distanceTo(l);
                        } else {
                            a.distanceFromUserLocation = Double.MAX_VALUE;
                        }
                    }
                    try {
                        // Collections.sort is stable, so animals at the same distance keep their
                        // previous order; distances 1200, MAX_VALUE and 300 become 300, 1200,
                        // MAX_VALUE.
                        Collections.sort(_animals, new Comparator<Animal>() {
                            @Override
                            public int compare(Animal animal, Animal animal2) {
                                // Nearest first; animals at equal distance tie. Any exception from
                                // the sort is only logged, and the list keeps its current order.
                                return Double.compare(animal.distanceFromUserLocation, animal2.distanceFromUserLocation);
                            }
                        });
                    } catch (Exception e) {
                        Log.e("Sorting collection", e.getMessage());
                    }
                } else {
                    for (Animal a : _animals) {
                        // With no reference point every distance is -1, which the list shows as
                        // "--", and the order is left as it was.
                        a.distanceFromUserLocation = -1;
                    }
                }

                // Update map
                _googleMap.clear();
                _currentMarkers = new ArrayList<Marker>(_animals.size());
                int maxMarkers;
                // With no reference point the camera frames every positioned animal; with one,
                // only the first three positioned animals in sorted order, the nearest, together
                // with the reference point.
                if (_lastLocation == null) {
                    maxMarkers = _animals.size();
                } else {
                    maxMarkers = Math.min(_animals.size(), 3);
                }
                int markerAdded = 0;
                for (Animal a : _animals) {
                    if (a.latitude > 0) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(new LatLng(a.latitude, a.longitude));
                        markerOptions.title(String.format("%s - %s", a.species, a.race));
                        markerOptions.snippet(String.format("%s, %s", a.address, a.city));
                        markerOptions.icon(dogMapIcon);
                        markerOptions.anchor(0.5f, 0.5f);
                        _currentMarkers.add(_googleMap.addMarker(markerOptions));
                        // The counter rises only for positioned animals, so with 10 animals of
                        // which the first two lack a position, the third, fourth and fifth shape
                        // the bounds.
                        if (markerAdded < maxMarkers) {
                            builder.include(markerOptions.getPosition());
                            ++markerAdded;
                        }
                    }
                }
                // Skipping the camera move when no animal was added keeps build from running on a
                // builder that may hold no point; the padding is 50 px.
                if (markerAdded > 0) {
                    CameraUpdate moveToCenter = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
                    _googleMap.animateCamera(moveToCenter);
                }
                // The custom-location marker appears only while the my-location layer is off, so
                // GPS mode does not get a second marker.
                if (!_googleMap.isMyLocationEnabled() && location != null) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(location.latitude, location.longitude));
                    markerOptions.title(_currentSearchParameters.customAddress);
                    markerOptions.icon(userLocationIcon);
                    markerOptions.anchor(0.5f, 0.5f);
                    _googleMap.addMarker(markerOptions);
                }
            }
            //notify list change
            _dogsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With a marker, dims every other drawn marker to 30% opacity and opens the chosen marker's
     * info window; with null, restores full opacity on all of them. It does nothing before the
     * first map refresh.
     */
    public void selectMarker(Marker selectMarker) {
        if (_currentMarkers != null) {
            if (selectMarker != null) {
                for (Marker marker : _currentMarkers) {
                    // Markers are compared with equals, so only the same drawn marker stays fully
                    // opaque.
                    if (!marker.equals(selectMarker)) {
                        marker.setAlpha(0.3f);
                    } else {
                        marker.setAlpha(1.0f);
                    }
                }
                selectMarker.showInfoWindow();
            } else {
                for (Marker marker : _currentMarkers) {
                    marker.setAlpha(1.0f);
                }
            }
        }
    }

    /**
     * Hides the soft keyboard for the focused view; with no focused view it does nothing.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * RecyclerView form of the row binding in DogsAdapter, reading the same _animals list; each
     * holder gets interationListener and its bound position.
     */
    public class DogsAdapterRV extends RecyclerView.Adapter<AnimalViewHolderRV> {

        private LayoutInflater layoutInflater;
        private java.text.DateFormat dateFormat;
        AQuery aQuery;
        int maleColor, femaleColor;
        ViewHolderInterationListener interationListener;

        DogsAdapterRV(android.content.Context context) {
            this.layoutInflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            this.dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, Locale.ITALY);
            this.aQuery = new AQuery(context);
            this.maleColor = context.getResources().getColor(R.color.cerulean);
            this.femaleColor = context.getResources().getColor(R.color.bright_pink);
        }

        @Override
        public AnimalViewHolderRV onCreateViewHolder(ViewGroup parent, int viewType) {
            android.view.View root = layoutInflater.inflate(R.layout.row_animal_item, parent, false);
            AnimalViewHolderRV viewHolder = new AnimalViewHolderRV(root);
            // Holders keep the listener that is set on the adapter when each holder is created.
            viewHolder.interationListener = interationListener;
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AnimalViewHolderRV viewHolder, int position) {
            // The position is stored so the holder can report which row it shows.
            viewHolder.position = position;
            Animal animal = _animals.get(position);
            if (animal.imageURL != null) {
                // The thumb parameter is appended to the image URL, and AQuery caches the image in
                // memory and on file, showing the placeholder as fallback.
                aQuery.id(viewHolder.icon).image(animal.imageURL + "&thumb=1", true, true, 0, R.drawable.ic_dog_placeholder);
            } else {
                viewHolder.icon.setImageBitmap(null);
            }
            if (animal.gender == null) {
                viewHolder.icon.setBorderColor(android.graphics.Color.TRANSPARENT);
            } else {
                viewHolder.icon.setBorderColor(animal.gender.equalsIgnoreCase("M") ? maleColor : femaleColor);
            }
            viewHolder.txtTitle.setText(String.format("%s - %s", animal.race, animal.size));
            if (animal.foundDate != null) {
                viewHolder.txtFindDate.setText(String.format("Trovato il %s", dateFormat.format(animal.foundDate)));
            } else {
                viewHolder.txtFindDate.setText("--");
            }
            viewHolder.txtAddress.setText("in " + animal.address + ", " + animal.city);
            if (_mode == ActivityMode.AnimalAdopt) {
                viewHolder.txtDistance.setVisibility(View.GONE);
            } else {
                viewHolder.txtDistance.setVisibility(View.VISIBLE);
                if (animal.distanceFromUserLocation >= 0 && animal.distanceFromUserLocation != Double.MAX_VALUE) {
                    viewHolder.txtDistance.setText(Utils.formatDistance(animal.distanceFromUserLocation));
                } else {
                    viewHolder.txtDistance.setText("--");
                }
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            int count = 0;
            if (_animals != null) {
                count = _animals.size();
            }
            // Computing the count also toggles the empty-list text, so it updates on every count
            // query.
            txtNoAminals.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
            return count;
        }
    }

    /**
     * ListView adapter used for _lstAnimals; rows are recycled through the view holder stored in
     * each view's tag.
     */
    private class DogsAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private java.text.DateFormat dateFormat;
        AQuery aQuery;
        int maleColor, femaleColor;

        DogsAdapter(android.content.Context context) {
            this.layoutInflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            // Found dates are written in the long Italian date format.
            this.dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, Locale.ITALY);
            this.aQuery = new AQuery(context);
            // Border colors for the animal photo: one for gender "M", the other for any other
            // non-null gender.
            this.maleColor = context.getResources().getColor(R.color.cerulean);
            this.femaleColor = context.getResources().getColor(R.color.bright_pink);
        }

        @Override
        public int getCount() {
            int count = 0;
            if (_animals != null) {
                count = _animals.size();
            }
            // Zero rows, before the first page or after an empty result, show the no-animals text.
            txtNoAminals.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public android.view.View getView(int position, android.view.View view, ViewGroup viewGroup) {
            AnimalViewHolder viewHolder;
            // A new row is inflated only when there is no view to recycle; a recycled view already
            // carries its holder in the tag.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.row_animal_item, viewGroup, false);
                viewHolder = new AnimalViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (AnimalViewHolder) view.getTag();
            }
            Animal animal = _animals.get(position);
            // Rows without an image URL clear the icon, so a recycled row does not keep the
            // previous animal's picture.
            if (animal.imageURL != null) {
                aQuery.id(viewHolder.icon).image(animal.imageURL + "&thumb=1", true, true, 0, R.drawable.ic_dog_placeholder);
            } else {
                viewHolder.icon.setImageBitmap(null);
            }
            if (animal.gender == null) {
                // A null gender gives a transparent border; otherwise "M" in any case gives the
                // male color and every other value the female color.
                viewHolder.icon.setBorderColor(android.graphics.Color.TRANSPARENT);
            } else {
                viewHolder.icon.setBorderColor(animal.gender.equalsIgnoreCase("M") ? maleColor : femaleColor);
            }
            viewHolder.txtTitle.setText(String.format("%s - %s", animal.race, animal.size));
            if (animal.foundDate != null) {
                viewHolder.txtFindDate.setText(String.format("Trovato il %s", dateFormat.format(animal.foundDate)));
            } else {
                viewHolder.txtFindDate.setText("--");
            }
            viewHolder.txtAddress.setText("in " + animal.address + ", " + animal.city);
            // Distance is hidden in adopt mode; in lost mode both -1 (no reference point) and
            // Double.MAX_VALUE (no animal position) show "--".
            if (_mode == ActivityMode.AnimalAdopt) {
                viewHolder.txtDistance.setVisibility(View.GONE);
            } else {
                viewHolder.txtDistance.setVisibility(View.VISIBLE);
                if (animal.distanceFromUserLocation >= 0 && animal.distanceFromUserLocation != Double.MAX_VALUE) {
                    viewHolder.txtDistance.setText(Utils.formatDistance(animal.distanceFromUserLocation));
                } else {
                    viewHolder.txtDistance.setText("--");
                }
            }
            return view;
        }
    }
}
