/*
 * Shows one pharmacy passed in the launching intent: its name and address, a map marker at its
 * coordinates, and buttons to call it, navigate to it, or toggle it as a favorite. onCreate reads
 * the Pharmacy, fills the views, reads the favorite state from SaniTapDBHelper and attaches one
 * shared click listener to all three buttons. The MapView receives the activity's lifecycle
 * callbacks, and the marker is placed only after the map reports that it has loaded. Toggling a
 * favorite writes to the database and then sends a broadcast so other screens can refresh.
 */
package com.gallelor.sanitap.activity.pharmacy;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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
import com.gallelor.sanitap.support.db.Pharmacy;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;
import com.gallelor.sanitap.support.utils.PermissionUtils;
import com.gallelor.sanitap.util.StringUtils;

import java.util.Locale;

public class PharmacyDetailActivity extends Activity {

    /**
     * Intent extra key under which the caller puts a Parcelable Pharmacy; onCreate dereferences it
     * straight away, so launching without it fails.
     */
    public final static String EXTRA_PHARMACY = "pharmacy";
    /**
     * Action of the broadcast sent after each favorite toggle; it carries no extras, so receivers
     * have to reread the favorites themselves.
     */
    public final static String ACTION_FAVORITE_FARMACIES_UPDATE = "FAVORITE_FARMACIES_UPDATE";


    private static final String LOG_TAG = PharmacyDetailActivity.class.getSimpleName();

    public Pharmacy pharmacy;
    /**
     * Mirrors whether the pharmacy code is in the favorites table; it is set in onCreate and
     * flipped before each database write, so the button reflects the last write.
     */
    boolean isFavorite;

    /**
     * Hosted map view; the create, resume, pause, destroy and low-memory overrides below pass the
     * activity's lifecycle on to it.
     */
    MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharmacy_detail);

        pharmacy = getIntent().getParcelableExtra(EXTRA_PHARMACY);

        // Setup: Action Bar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        // The bar layout is inflated without a parent and shown alone, because DISPLAY_SHOW_CUSTOM
        // replaces the other display options.
        View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));
        ((TextView) mActionBarView.findViewById(R.id.txt_title)).setText(StringUtils.Companion.processCapitalizedName(pharmacy.name));
        ((TextView) mActionBarView.findViewById(R.id.txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        // Linkiamo i dati della farmacia alle view
        ((TextView) findViewById(R.id.txt_pharmacy_name)).setText(StringUtils.Companion.processCapitalizedName(pharmacy.name));
        ((TextView) findViewById(R.id.txt_pharmacy_address))
                .setText(StringUtils.Companion.processCapitalizedName(pharmacy.getPrettyAddressLong()));

        // Verifico se si tratta di un preferito
        isFavorite = SaniTapDBHelper.getInstance().isInFavoritePharmacy(pharmacy.code);
        // Icon and label come from the stored favorite state; the click handler repeats the same
        // choice after each toggle so both stay in step.
        Drawable icFavorite = getResources().getDrawable(isFavorite ? R.drawable.ic_is_favorite : R.drawable.ic_add_favorite);
        ((Button) findViewById(R.id.btn_pharmacy_add_to_favorite)).setCompoundDrawablesWithIntrinsicBounds(icFavorite, null, null, null);
        ((Button) findViewById(R.id.btn_pharmacy_add_to_favorite)).setText(isFavorite ? "Rimuovi dai preferiti" : "Aggiungi ai preferiti");

        // Gestione eventi bottoni
        SharedClickListener listener = new SharedClickListener();
        findViewById(R.id.btn_pharmacy_call).setOnClickListener(listener);
        findViewById(R.id.btn_pharmacy_route).setOnClickListener(listener);
        findViewById(R.id.btn_pharmacy_add_to_favorite).setOnClickListener(listener);

        // Se il telefono non è disponibile, nascondo il bottone
        if (pharmacy.phoneNumber == null) {
            findViewById(R.id.btn_pharmacy_call).setEnabled(false);
            findViewById(R.id.btn_pharmacy_call).setVisibility(View.INVISIBLE);
        }


        // Gestione Google Maps
        mapView = (MapView) findViewById(R.id.mv_doctor_office_location);

        // The saved state bundle is handed to the map view so it can restore its own state.
        mapView.onCreate(savedInstanceState);

        // Built once, outside the callbacks, and captured as final so the nested listener can use
        // it.
        final BitmapDescriptor pharmacyIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_pharmacy_icon_map);

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {

                // Waiting for the loaded callback moves the marker and camera work to after the
                // map has finished loading, not merely to when the GoogleMap object exists.
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {

                        // Creiamo la LatLng con le coordinate della farmacia
                        LatLng officeLocation = new LatLng(pharmacy.latitude, pharmacy.longitude);

                        // Creiamo l'oggetto per il marcatore
                        MarkerOptions m = new MarkerOptions();
                        m.position(officeLocation);
                        m.title(StringUtils.Companion.processCapitalizedName(pharmacy.name));
                        m.icon(pharmacyIcon);
                        // Anchoring at the centre of the icon puts the coordinate under the middle
                        // of the bitmap rather than under its bottom edge.
                        m.anchor(0.5f, 0.5f);
                        // Aggiungiamo il marker alla mappa
                        googleMap.addMarker(m);

                        // Posizioniamo la mappa sulla farmacia e facciamo uno zoom
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(officeLocation, 14f);
                        // Animates from the default view to the pharmacy at zoom 14 instead of
                        // jumping there.
                        googleMap.animateCamera(cameraUpdate);

                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system's answer on to PermissionUtils, the same helper the call button uses
        // to request CALL_PHONE.
        PermissionUtils.managePermissionsResult(requestCode, permissions, grantResults);
    }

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

    // Gestione degli eventi onClick dei bottoni preferiti, chiamata e percorso
    private class SharedClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_pharmacy_add_to_favorite:
                    // Invertiamo lo stato dell'interruttore preferiti e lo utilizziamo per allineare le icone
                    isFavorite = !isFavorite;
                    if (isFavorite) {
                        SaniTapDBHelper.getInstance().insertFavoritePharmacy(pharmacy);
                    } else {
                        SaniTapDBHelper.getInstance().removeFromFavoritePharmacy(pharmacy.code);
                    }
                    Drawable icFavorite2 = getResources().getDrawable(isFavorite ? R.drawable.ic_is_favorite : R.drawable.ic_add_favorite);
                    ((Button) findViewById(R.id.btn_pharmacy_add_to_favorite)).setCompoundDrawablesWithIntrinsicBounds(icFavorite2, null, null, null);
                    ((Button) findViewById(R.id.btn_pharmacy_add_to_favorite)).setText(isFavorite ? "Rimuovi dai preferiti" : "Aggiungi ai preferiti");

                    // Sent after the database change, so any receiver that reloads the favorites
                    // sees the new state.
                    sendBroadcast(new Intent(ACTION_FAVORITE_FARMACIES_UPDATE));

                    break;
                case R.id.btn_pharmacy_call:
                    // The call starts only if CALL_PHONE is granted; ACTION_CALL dials the trimmed
                    // number directly rather than opening the dialer.
                    PermissionUtils.checkPermissions(PharmacyDetailActivity.this,
                                                        new String[]{Manifest.permission.CALL_PHONE},
                                                        new PermissionUtils.PermissionListener() {
                                                                @Override
                                                                public void permissionGranted(boolean granted) {
                                                                    if (granted) {
                                                                        String uri = "tel:" + pharmacy.phoneNumber.trim();
                                                                        Intent intent = new Intent(Intent.ACTION_CALL);
                                                                        intent.setData(Uri.parse(uri));

                                                                        startActivity(intent);
                                                                    }
                                                                }
                                                        });
                    break;
                case R.id.btn_pharmacy_route: // Avvio della navigazione verso la farmacia
                    // The google.navigation:q= URI gives a navigation app the long address text,
                    // not the coordinates, as its destination.
                    String uri = String.format(Locale.ENGLISH, "google.navigation:q=%s", pharmacy.getPrettyAddressLong());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);
                    break;
            }
        }
    }
}
