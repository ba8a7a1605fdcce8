/*
 * Shows one doctor's office: name, address, a map marker at its coordinates, and buttons for
 * opening hours, calling, navigation and toggling the doctor as a favorite. onCreate takes a
 * Doctor and a DoctorOffice from the starting Intent, fills the views and sets one
 * SharedClickListener on all four buttons; the listener dispatches on view id. The embedded
 * MapView is created in onCreate and is passed the activity's resume, pause, destroy and
 * low-memory events, as MapView requires. A favorite toggle is saved through SaniTapDBHelper and
 * announced with an ACTION_FAVORITE_DOCTOR_UPDATE broadcast.
 */
package com.gallelor.sanitap.activity.doctors;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.db.Doctor;
import com.gallelor.sanitap.support.db.DoctorOffice;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;
import com.gallelor.sanitap.support.utils.PermissionUtils;
import com.gallelor.sanitap.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Locale;

public class DoctorOfficeActivity extends Activity {

    /**
     * Extra keys a caller must fill with Parcelable Doctor and DoctorOffice objects; if either is
     * absent, onCreate throws NullPointerException when it first dereferences it.
     */
    public static final String EXTRA_DOCTOR = "doctor";
    public static final String EXTRA_DOCTOR_OFFICE = "doctor_office";
    /**
     * Action of the broadcast sent after each favorite toggle; it carries no extras, so receivers
     * must reread the favorite state themselves.
     */
    public static final String ACTION_FAVORITE_DOCTOR_UPDATE = "FAVORITE_DOCTOR_UPDATE";


    private Doctor doctor;
    private DoctorOffice doctorOffice;
    MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_office);
        this.doctor = getIntent().getParcelableExtra(EXTRA_DOCTOR);
        this.doctorOffice = getIntent().getParcelableExtra(EXTRA_DOCTOR_OFFICE);
        String doctorName = StringUtils.Companion.processCapitalizedName("Dott. "+this.doctor.firstName +" "+ this.doctor.lastName);

        // Uses the framework ActionBar, not the support one, because this is a plain Activity;
        // getActionBar returns null if the theme has none, and the next line then throws.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        final View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));

        // A kind equal to MMG in any letter case gets the first heading; every other kind,
        // including an empty one, gets the second, and a null kind throws.
        String title = doctor.kind.equalsIgnoreCase("MMG") ? "Medico di Medicina Generale" : "Pediatra di Libera scelta";
        ((TextView) mActionBarView.findViewById(R.id.txt_title)).setText(title);
        ((TextView) mActionBarView.findViewById(R.id.txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_SP,  20.f);

        ((TextView) findViewById(R.id.txt_doctor_name)).setText(doctorName);
        ((TextView) findViewById(R.id.txt_doctor_office_address)).setText(StringUtils.Companion.processCapitalizedName(doctorOffice.getPrettyAddressLong()));

        // Icon and label show the current favorite state; the favorite case of the click listener
        // repeats these two steps after each toggle.
        Drawable drawable = getResources().getDrawable(doctor.favorite ? R.drawable.ic_is_favorite : R.drawable.ic_add_favorite);
        ((Button)findViewById(R.id.btn_doctor_office_add_to_favorite)).setCompoundDrawablesWithIntrinsicBounds( drawable, null, null, null);
        ((Button)findViewById(R.id.btn_doctor_office_add_to_favorite)).setText(doctor.favorite ? "Rimuovi dai preferiti" : "Aggiungi ai preferiti");

        SharedClickListener sharedClickListener = new SharedClickListener();
        btnCall = (Button) findViewById(R.id.btn_doctor_office_call);
        findViewById(R.id.btn_doctor_office_times).setOnClickListener(sharedClickListener);
        btnCall.setOnClickListener(sharedClickListener);
        findViewById(R.id.btn_doctor_office_route).setOnClickListener(sharedClickListener);
        findViewById(R.id.btn_doctor_office_add_to_favorite).setOnClickListener(sharedClickListener);

        // With no phone number the call button is disabled and greyed, so its handler, which calls
        // trim on the number, is not reached for a null number.
        if(doctorOffice.phoneNumber == null || doctorOffice.phoneNumber.isEmpty()) {
            btnCall.setEnabled(false);
            btnCall.setTextColor(getResources().getColor(R.color.page_indicator_selected));
            drawable = getResources().getDrawable(R.drawable.ic_call_disabled);
            btnCall.setCompoundDrawablesWithIntrinsicBounds( drawable, null, null, null);
        }

        mapView = (MapView)findViewById(R.id.mv_doctor_office_location);
        // Passing savedInstanceState lets the MapView restore its own state; the view has to be
        // created this way before getMapAsync and the lifecycle forwards below.
        mapView.onCreate(savedInstanceState);
        final BitmapDescriptor doctorIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_doctor_icon_map);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                // The marker and camera move wait for the map to finish loading, not just for the
                // GoogleMap object to be available.
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        final LatLng location = new LatLng(doctorOffice.latitude, doctorOffice.longitude);
                        MarkerOptions marker = new MarkerOptions();
                        marker.position(location);
                        marker.title(doctorOffice.getPrettyAddressLong());
                        // Anchor 0.5, 0.5 puts the icon's centre, not its bottom edge, on the
                        // office coordinates.
                        marker.anchor(.5f, .5f);
                        marker.icon(doctorIcon);
                        googleMap.addMarker(marker);
                        CameraUpdate centerOnLocation = CameraUpdateFactory.newLatLngZoom(location, 14f);
                        googleMap.animateCamera(centerOnLocation);
                    }
                });
            }
        });
    }

    private static final String LOG_TAG = DoctorOfficeActivity.class.getSimpleName();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands every permission result to PermissionUtils, the helper through which the call
        // button asks for CALL_PHONE.
        PermissionUtils.managePermissionsResult(requestCode, permissions, grantResults);
    }

    private class SharedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_doctor_office_times:
                    // opening hours are stored as a serialized String[]
                    try {
                        // A null openTime makes this constructor throw NullPointerException, which
                        // the catch below logs, so the tap then does nothing.
                        ByteArrayInputStream bis = new ByteArrayInputStream(doctorOffice.openTime);
                        ObjectInputStream ois = new ObjectInputStream(bis) {
                            @Override
                            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                String name = desc.getName();
                                // Only the String[] and String classes may be resolved while
                                // reading; any other class name in the stream ends the read with
                                // InvalidClassException.
                                if (!name.equals(String[].class.getName()) && !name.equals(String.class.getName())) {
                                    throw new InvalidClassException(name, "Unexpected class in timetable");
                                }
                                return super.resolveClass(desc);
                            }

                            @Override
                            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                                // Dynamic proxy classes in the stream are refused in every case.
                                throw new InvalidClassException("proxy", "Unexpected class in timetable");
                            }
                        };
                        // The cast succeeds only if the top-level object is a String[]; a lone
                        // String passes resolveClass but fails here with ClassCastException.
                        String[] timetable = (String[]) ois.readObject();
                        Intent i = new Intent(DoctorOfficeActivity.this, DoctorOfficeTimetableActivity.class);
                        // The key is a literal string, so DoctorOfficeTimetableActivity has to
                        // read the array under exactly EXTRA_TIMETABLE.
                        i.putExtra("EXTRA_TIMETABLE", timetable);
                        startActivity(i);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Error reading timetable ", e);
                    }
                    break;
                case R.id.btn_doctor_office_call:
                    String[] perms = {Manifest.permission.CALL_PHONE};
                    // The number is dialled only inside this listener and only when result is
                    // true.
                    PermissionUtils.checkPermissions(DoctorOfficeActivity.this, perms, new PermissionUtils.PermissionListener() {
                        @Override
                        public void permissionGranted(boolean result) {
                            if(result) {
                                String uri = "tel:" + doctorOffice.phoneNumber.trim() ;
                                // ACTION_CALL places the call directly instead of opening the
                                // dialer, which is why CALL_PHONE is checked first.
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse(uri));
                                startActivity(intent);
                            }
                        }
                    });
                    break;
                case R.id.btn_doctor_office_route:
                    // Locale.ENGLISH keeps the formatting independent of the device locale; the
                    // long pretty address becomes the navigation query after q=.
                    String uri = String.format(Locale.ENGLISH, "google.navigation:q=%s", doctorOffice.getPrettyAddressLong());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);
                    break;
                case R.id.btn_doctor_office_add_to_favorite:
                    // The in-memory flag flips first and is then stored under doctor.code, so the
                    // Doctor object and the database agree after each tap.
                    doctor.favorite = !doctor.favorite;
                    SaniTapDBHelper.getInstance().setDoctorFavorite(doctor.code, doctor.favorite);
                    Drawable drawable = getResources().getDrawable(doctor.favorite ? R.drawable.ic_is_favorite : R.drawable.ic_add_favorite);
                    ((Button)findViewById(R.id.btn_doctor_office_add_to_favorite)).setCompoundDrawablesWithIntrinsicBounds( drawable, null, null, null);
                    ((Button) findViewById(R.id.btn_doctor_office_add_to_favorite)).setText(doctor.favorite ? "Rimuovi dai preferiti" : "Aggiungi ai preferiti");
                    sendBroadcast(new Intent(ACTION_FAVORITE_DOCTOR_UPDATE));
                    break;
            }
        }
    };

    /**
     * onResume, onPause, onDestroy and onLowMemory each forward their event to the MapView, which
     * does not follow the activity lifecycle on its own.
     */
    @Override
    public void onResume() {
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

    /**
     * Assigned in onCreate and disabled there when the office has no phone number.
     */
    Button btnCall;
}
