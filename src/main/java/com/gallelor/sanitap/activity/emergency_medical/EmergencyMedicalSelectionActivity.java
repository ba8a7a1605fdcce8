/*
 * Lists and maps the emergency medical places passed in the launching intent, marks each open or
 * closed for the current day type and hour, and enables a button that calls the nearest operating
 * center once the user is located. onCreate reads the places, derives dayType and dayHour from the
 * device clock and a bundled holiday asset, and wires the map, list and call button. After that,
 * map callbacks drive the rest: onMapReady stores the map, onMapLoaded draws the first markers,
 * and the first accurate location update computes distances, re-sorts the list and requests
 * operating centers. Markers in _currentMarkers are created in the same order as
 * emergencyMedicals, which marker taps rely on to find the matching row.
 */
package com.gallelor.sanitap.activity.emergency_medical;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.support.utils.ListEventListener;
import com.gallelor.sanitap.support.utils.MapEventListener;
import com.gallelor.sanitap.support.utils.OpenInterval;
import com.gallelor.sanitap.support.utils.PermissionUtils;
import com.gallelor.sanitap.support.utils.Utils;
import com.gallelor.sanitap.wrapper.EmergencyMedical;
import com.gallelor.sanitap.wrapper.OperationCenter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@SuppressWarnings("ResourceType")
public class EmergencyMedicalSelectionActivity extends Activity implements DialogInterface.OnClickListener {

    /**
     * Row adapter that reads emergencyMedicals directly, so sorting that list and calling
     * notifyDataSetChanged reorders the rows.
     */
    private class EmergencyMedicalsListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A missing intent extra leaves the list null, which shows as an empty list rather
            // than failing.
            return emergencyMedicals != null ? emergencyMedicals.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return emergencyMedicals.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handlers here look items up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            EmergencyMedical tmp = (EmergencyMedical) getItem(position);

            // Recycled rows are reused as they are, which is safe because every text and status
            // view below is set on each call.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.row_emergency_medical_location, parent, false);
            }

            ((TextView)view.findViewById(R.id.txt_name)).setText(tmp.name);
            ((TextView)view.findViewById(R.id.txt_address)).setText(tmp.getPrettyAddressLong());

            String distanceText;

            // Only a positive distance counts as computed: -1, set when there is no user location,
            // shows "-". For example 850.4 gives "850 m" and 2345 gives "2.3 km", formatted with
            // the device locale.
            if (tmp.distanceFromUserLocation > 0) {
                if (tmp.distanceFromUserLocation < 1000.0) {
                    distanceText = String.format("%.0f m", tmp.distanceFromUserLocation);
                } else {
                    distanceText = String.format("%.1f km", tmp.distanceFromUserLocation / 1000);
                }
            } else {
                distanceText = "-";
            }

            ((TextView)view.findViewById(R.id.txt_distance)).setText(distanceText);

            // Open status is checked against dayType and dayHour, which are computed once in
            // onCreate, so it does not change while the activity stays open.
            OpenInterval[] openIntervals = OpenInterval.parseList(tmp.openTime);

            boolean open = false;

            for (OpenInterval oi : openIntervals) {
                if (oi.include(dayType, dayHour)) {
                    open = true;
                    break;
                }
            }

            ((TextView)view.findViewById(R.id.txt_status)).setText(open ? "Aperto" : "Chiuso");
            view.findViewById(R.id.view_status).setBackgroundResource(open ? R.drawable.open_circle : R.drawable.close_circle);

            return view;
        }
    }

    /**
     * Key for the list of places in the launching intent, and also for the single place sent to
     * the detail screen.
     */
    public static final String EXTRA_DATA = "data";
    private static final String LOG_TAG = EmergencyMedicalSelectionActivity.class.getSimpleName();

    /**
     * Null when the intent has no list; updateListAndMap sorts it in place by distance.
     */
    public List<EmergencyMedical> emergencyMedicals;

    @BindView(R.id.mv_emergency_medical) MapView _mapView;
    @BindView(R.id.lst_emergency_medical) ListView _lstEmergencyMedical;

    private EmergencyMedicalsListAdapter _emergencyMedicalsListAdapter;

    private GoogleMap _googleMap;
    /**
     * First user location accurate to under 100 m; null until then, and set back to null when the
     * operating-center request fails.
     */
    private LatLng _lastUserLocation;
    /**
     * One marker per place in list order; null until the map is first drawn.
     */
    private List<Marker> _currentMarkers;

    BitmapDescriptor _mapIcon;

    Button btnEmergencyMedicalCall;
    OperationCenter nearestOperatingCenter = null;
    /**
     * True while an operating-center request is pending, so another location update does not send
     * a duplicate request.
     */
    boolean waitingOperatingCenter = false;
    boolean operatingCenterOpen = false;

    /**
     * Current time as a fractional hour, e.g. 09:45 gives 9 + 45/60 = 9.75.
     */
    float dayHour;
    OpenInterval.DayType dayType;

    ArrayList<LocalDate> holidays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_medical_selection);
        ButterKnife.bind(this);

        emergencyMedicals = getIntent().getParcelableArrayListExtra(EXTRA_DATA);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);

        View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);

        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));

        TextView txt;

        txt = (TextView)mActionBarView.findViewById(R.id.txt_title);
        txt.setText("Guardia Medica");

        btnEmergencyMedicalCall = (Button) findViewById(R.id.btn_emergency_medical_call);

        // Stays disabled until an operating center has been found for the user's location.
        btnEmergencyMedicalCall.setEnabled(false);
        btnEmergencyMedicalCall.setText("Localizzando...");

        holidays = new ArrayList<LocalDate>(10);

        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd");

        // Each line of the "holidays" asset is parsed as yyyy-MM-dd. Any failure, such as a
        // missing asset or a bad line, is only logged, and the dates read before it are kept.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("holidays"), "UTF-8"));

            String mLine = reader.readLine();
            while (mLine != null) {
                holidays.add(dtf.parseLocalDate(mLine));
                mLine = reader.readLine();
            }

            reader.close();
        } catch (Exception e) {
            Log.i(LOG_TAG, "Reading holidays", e);
        }

        DateTime currentDateTime = new DateTime();

        int dayOfWeek = currentDateTime.getDayOfWeek();

        LocalDate currentDate = currentDateTime.toLocalDate();
        LocalDate tomorrowDate = currentDate.plusDays(1);
        LocalDate yesterdayDate = currentDate.minusDays(1);

        dayHour = currentDateTime.getHourOfDay() + currentDateTime.getMinuteOfHour() / 60.0f;
        dayType = OpenInterval.DayType.WORKING;

        // Sunday is a holiday, Saturday the day before one and Monday the day after one; Tuesday
        // to Friday stay working days unless the holiday list says otherwise.
        if (dayOfWeek == DateTimeConstants.SUNDAY) {
            dayType = OpenInterval.DayType.HOLIDAY;
        } else if (dayOfWeek == DateTimeConstants.SATURDAY) {
            dayType = OpenInterval.DayType.PREHOLIDAY;
        } else if (dayOfWeek == DateTimeConstants.MONDAY) {
            dayType = OpenInterval.DayType.POSTHOLIDAY;
        }

        // A working day next to a listed holiday takes the holiday's day type
        if (dayType == OpenInterval.DayType.WORKING) {
            // The first asset line matching today, tomorrow or yesterday decides. So a Wednesday
            // between a Tuesday and a Thursday holiday takes whichever of those two dates comes
            // first in the file.
            for (LocalDate date : holidays) {
                if (date.equals(currentDate)) {
                    dayType = OpenInterval.DayType.HOLIDAY;
                    break;
                } else if (date.equals(tomorrowDate)) {
                    dayType = OpenInterval.DayType.PREHOLIDAY;
                    break;
                } else if (date.equals(yesterdayDate)) {
                    dayType = OpenInterval.DayType.POSTHOLIDAY;
                    break;
                }
            }
        }

        _mapIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_emergency_medics_map);

        // The MapView must get onCreate before getMapAsync; the later lifecycle methods below
        // forward to it in the same way.
        _mapView.onCreate(savedInstanceState);
        // The map is delivered to _mapListener.onMapReady; before that, updateListAndMap does
        // nothing.
        _mapView.getMapAsync(_mapListener);

        _emergencyMedicalsListAdapter = new EmergencyMedicalsListAdapter();

        _lstEmergencyMedical.setAdapter(_emergencyMedicalsListAdapter);
        // One listener handles taps, long presses and scrolling.
        _lstEmergencyMedical.setOnItemClickListener(_listListener);
        _lstEmergencyMedical.setOnItemLongClickListener(_listListener);
        _lstEmergencyMedical.setOnScrollListener(_listListener);

        btnEmergencyMedicalCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nearestOperatingCenter != null) {
                    // The call permission is checked at tap time; if it is denied, nothing
                    // happens.
                    PermissionUtils.checkPermissions(EmergencyMedicalSelectionActivity.this, new String[]{Manifest.permission.CALL_PHONE}, new PermissionUtils.PermissionListener() {
                        @Override
                        public void permissionGranted(boolean granted) {
                            if (granted) {
                                String uri = "tel:" + nearestOperatingCenter.phoneNumber.trim();
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse(uri));
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        });

        // If high-accuracy location is off, the user is offered the settings screen. "SI" goes to
        // onClick(DialogInterface, int) below; "NO" just closes the dialog.
        if (!Utils.hasHighAccuracyLocalizationEnables(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("Se desideri localizzare la guardia medica piu vicina a te devi attivare la localizzazione. Attivarla?");
            builder.setNegativeButton("NO", null);
            builder.setPositiveButton("SI", this);

            builder.show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to PermissionUtils as well as the base class; both permission checks in this
        // class are made through PermissionUtils.
        PermissionUtils.managePermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        _mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        _mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        _mapView.onLowMemory();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_pop, R.anim.exit_pop);
    }

    /**
     * Does nothing until onMapReady has stored the map, or without a list. With a user location,
     * each place gets its straight-line distance in metres and the list is re-sorted; without one,
     * every distance is set to -1, which the row shows as "-".
     */
    private void updateListAndMap(LatLng userLocation) {
        if (_googleMap != null && emergencyMedicals != null) {
            // The bounds collect the user location and the places to zoom to, so the camera can
            // frame them all.
            LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();

            if (userLocation != null) {
                latLngBuilder.include(userLocation);

                Location refLocation = new Location("ref");
                refLocation.setLatitude(userLocation.latitude);
                refLocation.setLongitude(userLocation.longitude);

                for (EmergencyMedical hp : emergencyMedicals) {
                    Location location = new Location(hp.name);
                    location.setLatitude(hp.latitude);
                    location.setLongitude(hp.longitude);

                    // distanceTo gives the straight-line distance in metres, which the rows format
                    // and the sort uses.
                    hp.distanceFromUserLocation = location.distanceTo(refLocation);
                }

                // Nearest first, so the first rows, the zoom set and the marker indices all follow
                // distance order.
                Collections.sort(emergencyMedicals, new Comparator<EmergencyMedical>() {
                    @Override
                    public int compare(EmergencyMedical o1, EmergencyMedical o2) {
                        return Double.compare(o1.distanceFromUserLocation, o2.distanceFromUserLocation);
                    }
                });

            } else {
                for (EmergencyMedical hp : emergencyMedicals) {
                    hp.distanceFromUserLocation = -1;
                }
            }

            // Clearing the map and making a new marker list keeps repeated calls from stacking
            // duplicate markers.
            _googleMap.clear();

            _currentMarkers = new ArrayList<Marker>(emergencyMedicals.size());

            int numMarkerToZooms;

            // Without a location the camera fits every place; with one it fits the user plus up to
            // three nearest. For example, with 10 places it fits the user and the first 3 after
            // sorting.
            if (userLocation == null) {
                numMarkerToZooms = emergencyMedicals.size();
            } else {
                numMarkerToZooms = Math.min(emergencyMedicals.size(), 3);
            }

            int index = 0;

            MarkerOptions mo;

            for (EmergencyMedical em : emergencyMedicals) {
                mo = new MarkerOptions();
                mo.position(em.getPosition());
                mo.title(em.name);
                mo.icon(_mapIcon);
                // Centres the icon on the place's position instead of anchoring it at its bottom.
                mo.anchor(.5f, .5f);

                _currentMarkers.add(_googleMap.addMarker(mo));

                if (index < numMarkerToZooms) {
                    latLngBuilder.include(em.getPosition());
                    ++index;
                }
            }

            // LatLngBounds.Builder.build throws when nothing was included, as with an empty list
            // and no user location. Camera errors are only logged, so the list below is still
            // refreshed.
            try {
                CameraUpdate cu;

                int padding = 50;

                cu = CameraUpdateFactory.newLatLngBounds(latLngBuilder.build(), padding);

                _googleMap.animateCamera(cu);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Camera move", e);
            }

            // Shows the new distances and order in the list.
            _emergencyMedicalsListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    private ListEventListener _listListener = new ListEventListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any change in scroll state restores every marker to full opacity.
            selectMarker(null);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(EmergencyMedicalSelectionActivity.this, EmergencyMedicalDetailActivity.class);
            // The tapped place is sent to the detail screen under the same EXTRA_DATA key.
            intent.putExtra(EXTRA_DATA, (EmergencyMedical)parent.getAdapter().getItem(position));
            startActivity(intent);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Camera update
            int minWidth = Math.min(_mapView.getMeasuredHeight(), _mapView.getMeasuredWidth());

            final EmergencyMedical em = (EmergencyMedical)parent.getAdapter().getItem(position);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            // Frames both the user and the place when a location is known, otherwise the place
            // alone.
            if (_lastUserLocation != null) {
                builder.include(_lastUserLocation);
            }

            builder.include(em.getPosition());

            CameraUpdate cu;

            cu = CameraUpdateFactory.newLatLngBounds(builder.build(), Math.min(150, minWidth / 2));

            if (_googleMap != null) {
                _googleMap.animateCamera(cu);
            }

            // Marker update
            Collection<Marker> selectedMarker = CollectionUtils.select(_currentMarkers, new Predicate<Marker>() {
                @Override
                public boolean evaluate(Marker marker) {
                    return marker.getTitle().equalsIgnoreCase(em.name);
                }
            });

            // When a match exists, it is highlighted and every other marker is dimmed.
            if (selectedMarker.size() > 0) {
                Marker hpm = CollectionUtils.extractSingleton(selectedMarker);
                selectMarker(hpm);
            }

            _lstEmergencyMedical.setItemChecked(position, true);

            // Returning true consumes the long press, so it is not also handled as a tap.
            return true;
        }
    };

    private MapEventListener _mapListener = new MapEventListener() {
        @Override
        public void onMapLoaded() {
            // The first draw usually comes before any location, so distances are -1 and every
            // place is framed. Location updates can only arrive once the permission is granted and
            // the my-location layer is turned on.
            updateListAndMap(_lastUserLocation);
            PermissionUtils.checkPermissions(EmergencyMedicalSelectionActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionUtils.PermissionListener() {
                @Override
                public void permissionGranted(boolean granted) {
                    if (granted) {
                        _googleMap.setMyLocationEnabled(true);
                    }
                }
            });
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            // Restores all markers, then checks and scrolls to the row at the same index as the
            // tapped marker.
            selectMarker(null);

            int index = _currentMarkers.indexOf(marker);

            if (index >= 0) {
                _lstEmergencyMedical.setItemChecked(index, true);
                _lstEmergencyMedical.setSelectionFromTop(index, 0);
            }

            // Returning false keeps the map's default marker behaviour, which shows the info
            // window.
            return false;
        }

        @Override
        public void onMyLocationChange(final Location location) {
            // Only the first fix better than 100 m is used. Later fixes are ignored, so distances
            // and order are not refreshed as the user moves; after a failed operating-center
            // request the next such fix is used again and asks once more.
            if (_lastUserLocation == null && location.getAccuracy() < 100.0f) {
                _lastUserLocation = new LatLng(location.getLatitude(), location.getLongitude());
                updateListAndMap(_lastUserLocation);

                if (nearestOperatingCenter == null && !waitingOperatingCenter) {
                    waitingOperatingCenter = true;

                    // Operating centers are requested only once per accurate location; on success
                    // nearestOperatingCenter becomes non-null and blocks further requests.
                    SaniTapClient.getInstance().getOperatingCenter(new AjaxCallback<List<OperationCenter>>() {
                        @Override
                        public void callback(String url, List<OperationCenter> operatingCenters, AjaxStatus status) {
                            // Picks the center with the smallest straight-line distance from this
                            // location, starting from Float.MAX_VALUE so the first center always
                            // replaces it.
                            if (status.getCode() == HttpURLConnection.HTTP_OK) {
                                float minDistance = Float.MAX_VALUE;

                                for (OperationCenter ocs : operatingCenters) {
                                    Location tmpLocation = new Location(ocs.venue);
                                    tmpLocation.setLatitude(ocs.latitude);
                                    tmpLocation.setLongitude(ocs.longitude);

                                    float distance = location.distanceTo(tmpLocation);

                                    if (distance < minDistance) {
                                        minDistance = distance;
                                        nearestOperatingCenter = ocs;
                                    }
                                }

                                btnEmergencyMedicalCall.setText("Chiama la centrale operativa di " + nearestOperatingCenter.venue);

                                OpenInterval[] openIntervals = OpenInterval.parseList(nearestOperatingCenter.openTime);

                                // Reset before the check so a closed center is not reported open;
                                // the rule is the same one the list rows use.
                                operatingCenterOpen = false;

                                for (OpenInterval oi : openIntervals) {
                                    if (oi.include(dayType, dayHour)) {
                                        operatingCenterOpen = true;
                                        break;
                                    }
                                }

                                // The call button becomes usable only here, after a successful
                                // response.
                                btnEmergencyMedicalCall.setEnabled(true);

                                waitingOperatingCenter = false;
                            } else {
                                Log.e(LOG_TAG, "Error getting operating center " + status.getError());
                                waitingOperatingCenter = false;
                                _lastUserLocation = null;
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // The same listener object receives the loaded, location-change and marker-click
            // events.
            _googleMap = googleMap;
            _googleMap.setOnMapLoadedCallback(this);
            _googleMap.setOnMyLocationChangeListener(this);
            _googleMap.setOnMarkerClickListener(this);
        }
    };

    /**
     * Given a marker, dims every other marker to 0.3 opacity and shows that marker's info window;
     * given null, restores all markers. Does nothing before the first markers are drawn.
     */
    public void selectMarker(Marker currentMarker) {
        if (_currentMarkers != null) {
            if (currentMarker != null) {
                for (Marker m : _currentMarkers) {
                    if (!m.equals(currentMarker)) {
                        m.setAlpha(0.3f);
                    } else {
                        m.setAlpha(1.0f);
                    }
                }

                currentMarker.showInfoWindow();
            } else {
                for (Marker m : _currentMarkers) {
                    m.setAlpha(1.0f);
                }
            }
        }
    }
}
