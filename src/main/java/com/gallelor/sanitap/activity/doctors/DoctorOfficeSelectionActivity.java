/*
 * Shows one doctor's offices both as a list with distances and as markers on a map. onCreate reads
 * the doctor and the office array from the intent, then sets up the map and the list adapter. Once
 * the map has loaded, a background thread geocodes each office address, adds markers, fits the
 * camera and only then turns on the my-location layer. Each location update rewrites the shared
 * distances list, which is indexed like offices, and refreshes the adapter that formats those
 * distances. Tapping a row opens DoctorOfficeActivity for that office.
 */
package com.gallelor.sanitap.activity.doctors;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.db.Doctor;
import com.gallelor.sanitap.support.db.DoctorOffice;
import com.gallelor.sanitap.support.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DoctorOfficeSelectionActivity extends Activity {
    private static final String LOG_TAG = DoctorOfficeSelectionActivity.class.getSimpleName();

    /**
     * Intent extra keys for the doctor Parcelable and the array of DoctorOffice Parcelables;
     * onCreate reads both unconditionally, so callers must supply them.
     */
    public static final String EXTRA_DOCTOR = "doctor";
    public static final String EXTRA_DOCTOR_OFFICES = "doctor_offices";

    private Doctor doctor;
    private DoctorOffice[] offices;

    /**
     * Distance in metres from the user to each office, at the same index as offices, with -1
     * meaning unknown; the adapter reads it by row position, so its size must stay equal to
     * offices.length.
     */
    private List<Float> distances;
    /**
     * Geocoded coordinates in the same order as offices, with null where an address could not be
     * resolved; it is built on the geocoding thread.
     */
    private List<LatLng> officesLocation;

    DoctorOfficesAdapter doctorOfficesAdapter;

    MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_office_selection);

        doctor = getIntent().getParcelableExtra(EXTRA_DOCTOR);
        // The extra comes back as Parcelable[], which cannot be cast as a whole to DoctorOffice[],
        // so each element is cast and copied separately.
        Parcelable[] officeParcs = getIntent().getParcelableArrayExtra(EXTRA_DOCTOR_OFFICES);
        offices = new DoctorOffice[officeParcs.length];
        for (int i = 0; i < officeParcs.length; i++)
            offices[i] = (DoctorOffice) officeParcs[i];


        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));
        ((TextView) mActionBarView.findViewById(R.id.txt_title)).setText("Dott. " + doctor.firstName + " " + doctor.lastName);
        ((TextView) mActionBarView.findViewById(R.id.txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);


        // Every office starts at -1 so that getView can run before any location fix and shows "-"
        // for it.
        distances = new ArrayList<>(offices.length);
        for (int i = 0; i < offices.length; i++)
            distances.add(-1f);


        mapView = (MapView) findViewById(R.id.mv_doctor_offices);
        // MapView needs the activity's lifecycle calls forwarded, starting with onCreate here; the
        // overrides below forward resume, pause, destroy and low memory.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {

                // This only fires after setMyLocationEnabled(true) at the end of the geocoding, so
                // officesLocation is already filled by then.
                googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        Log.i(LOG_TAG, "Location changed: " + location);
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                        // i advances in step with officesLocation, so each distance is written at
                        // the same index as its office and list row.
                        int i = 0;
                        for (LatLng latLng : officesLocation) {
                            if (latLng != null) {
                                // A Location with an empty provider name is used only as the
                                // origin for distanceTo, which returns metres.
                                Location tmpLocation = new Location("");
                                tmpLocation.setLatitude(latLng.latitude);
                                tmpLocation.setLongitude(latLng.longitude);
                                distances.set(i, tmpLocation.distanceTo(location));
                                builder.include(latLng);
                            } else {
                                distances.set(i, -1f);
                            }
                            i++;
                        }
                        // Adding the user's own position means the bounds always hold at least one
                        // point, so build() works even when no office was geocoded.
                        builder.include(new LatLng(location.getLatitude(), location.getLongitude()));

                        // The 50 is padding in pixels kept between the bounds and the map edges.
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
                        googleMap.moveCamera(cu);

                        // Redraws the rows so that the new distances appear.
                        doctorOfficesAdapter.notifyDataSetChanged();
                    }
                });

                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        // Geocoding asks the network, so it runs off the UI thread; the map work
                        // is posted back to it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Geocoder coder = new Geocoder(DoctorOfficeSelectionActivity.this, Locale.getDefault());
                                final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                boolean atLeastOnePoint = false;

                                // Each office adds exactly one entry, either a point or null, in
                                // the match branch, the no-match branch and the catch, which keeps
                                // indexes aligned with offices and distances.
                                officesLocation = new ArrayList<>(offices.length);
                                for (DoctorOffice office : offices) {
                                    try {
                                        // Asks for at most one match for the long form of the
                                        // address.
                                        List<Address> address = coder.getFromLocationName(office.getPrettyAddressLong(), 1);
                                        if (address.size() > 0) {
                                            LatLng p = new LatLng(address.get(0).getLatitude(), address.get(0).getLongitude());

                                            final MarkerOptions mo = new MarkerOptions();
                                            mo.position(p);
                                            mo.title(office.getPrettyAddressLong());

                                            // The marker options are built on this thread, but
                                            // addMarker is posted to the UI thread, where map
                                            // calls must run.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    googleMap.addMarker(mo);
                                                }
                                            });
                                            officesLocation.add(p);

                                            builder.include(p);
                                            atLeastOnePoint = true;
                                        } else {
                                            officesLocation.add(null);
                                        }
                                    } catch (Exception ex) {
                                        // A failed lookup is logged and recorded as null, so one
                                        // bad address does not stop the remaining offices.
                                        Log.e(LOG_TAG, "Cant reverse geocoding " + office.getPrettyAddressLong(), ex);
                                        officesLocation.add(null);
                                    }
                                }

                                // Copied into a final local so that the Runnable posted below can
                                // read it.
                                final boolean anyPoint = atLeastOnePoint;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // LatLngBounds.Builder.build() throws when no point was
                                        // included, so the camera only moves when at least one
                                        // office was found.
                                        if (anyPoint) {
                                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
                                            googleMap.animateCamera(cu);
                                        }

                                        // This is enabled last, with location permission, so location
                                        // callbacks cannot run before officesLocation exists.
                                        if (PermissionUtils.hasPermission(DoctorOfficeSelectionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                            googleMap.setMyLocationEnabled(true);
                                        }
                                    }
                                });
                            }
                        }).start();


                    }
                });
            }
        });


        ListView lstOffices = (ListView) findViewById(R.id.lst_doctor_offices);
        doctorOfficesAdapter = new DoctorOfficesAdapter();
        lstOffices.setAdapter(doctorOfficesAdapter);
        lstOffices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(DoctorOfficeSelectionActivity.this, DoctorOfficeActivity.class);
                // Passes the doctor and the tapped office under literal keys "doctor" and
                // "doctor_office".
                intent.putExtra("doctor", doctor);
                intent.putExtra("doctor_office", (DoctorOffice) parent.getAdapter().getItem(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        // Forwarded to the MapView together with pause, destroy and low memory so the map follows
        // the activity's lifecycle.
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

    private class DoctorOfficesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per office, in array order, matching the indexes of distances.
            return offices.length;
        }

        @Override
        public Object getItem(int position) {
            return offices[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DoctorOffice office = (DoctorOffice) getItem(position);
            // Icon and hidden option images are set only when a row is first inflated; recycled
            // views keep them, and only the text is rebound below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_generic_location, parent, false);
                ((ImageView) convertView.findViewById(R.id.img_row_generic_location)).setImageResource(R.drawable.ic_doctor_icon);
                convertView.findViewById(R.id.img_row_generic_location_option1).setVisibility(View.GONE);
                convertView.findViewById(R.id.img_row_generic_location_option2).setVisibility(View.GONE);
            }

            ((TextView) convertView.findViewById(R.id.txt_row_generic_location_title)).setText(office.city);
            ((TextView) convertView.findViewById(R.id.txt_row_generic_location_description)).setText(
                    office.getPrettyAddressShort()
            );

            // For example 850 shows as "850 m" and 2345 as "2.3 km"; -1 and exactly 0 both fail
            // the > 0 check and show "-".
            float distance = distances.get(position);
            String strDistance;
            if (distance > 0) {
                if (distance < 1000)
                    strDistance = String.format("%.0f m", distance);
                else
                    strDistance = String.format("%.1f km", distance / 1000);
            } else {
                strDistance = "-";
            }
            ((TextView) convertView.findViewById(R.id.txt_row_generic_location_distance)).setText(strDistance);

            return convertView;
        }
    }


}
