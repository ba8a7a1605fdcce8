/*
 * Shows one emergency medical service, received as a Parcelable extra, with its name, long
 * address, opening hours and a map marker, plus a button that starts navigation to the address.
 * The MapView is created in onCreate, and the activity forwards its resume, pause, destroy and
 * low-memory callbacks to it so the map follows the activity lifecycle. The marker and camera move
 * are applied only after the map reports it has finished loading.
 */
package com.gallelor.sanitap.activity.emergency_medical;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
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
import com.gallelor.sanitap.wrapper.EmergencyMedical;

import java.util.Locale;

public class EmergencyMedicalDetailActivity extends Activity {

	private static final String LOG_TAG = EmergencyMedicalDetailActivity.class.getSimpleName();
	/**
	 * Key under which callers must put the EmergencyMedical parcelable; onCreate reads it before
	 * any view uses it.
	 */
	public static final String EXTRA_DATA = "data";

	EmergencyMedical emergencyMedical;
	MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency_medical_detail);

		// The extra must be present, because its fields are used right away for the action bar
		// title.
		emergencyMedical = getIntent().getParcelableExtra(EXTRA_DATA);

		// Action bar setup
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
		actionBar.setCustomView(mActionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));
		((TextView)mActionBarView.findViewById(R.id.txt_title)).setText(emergencyMedical.name);
		((TextView)mActionBarView.findViewById(R.id.txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		((TextView)mActionBarView.findViewById(R.id.txt_title)).setSingleLine(false);

		((TextView)findViewById(R.id.txt_emergency_medical_name)).setText(emergencyMedical.name);
		((TextView)findViewById(R.id.txt_emergency_medical_address)).setText(emergencyMedical.getPrettyAddressLong());

		// Work on friendly_time
		String[] timeTokens = emergencyMedical.friendlyOpenTime.split(";");
		String sanitizeString = "";
		// Splits the hours on ';', trims each part and joins them with newlines; "8-14 ; 15-20"
		// becomes "8-14\n15-20". split always returns at least one element, so the string ends in
		// a newline and is never empty when the last character is cut.
		for ( String time : timeTokens) {
			time = time.trim();
			sanitizeString+=time+"\n";
		}

		// Remove last new line
		sanitizeString = sanitizeString.substring(0, sanitizeString.length()-1);

		((TextView)findViewById(R.id.txt_emergency_medical_time)).setText(sanitizeString);

		SharedClickListener scl = new SharedClickListener();
		findViewById(R.id.btn_emergency_medical_route).setOnClickListener(scl);

		mapView = (MapView) findViewById(R.id.mv_emergency_medical_location);
		// The MapView needs onCreate with the saved state before getMapAsync is called.
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// Waits for the tiles to finish loading before placing the marker and moving the
				// camera.
				googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
					@Override
					public void onMapLoaded() {
						BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_emergency_medics_map);

						LatLng coord = new LatLng(emergencyMedical.latitude, emergencyMedical.longitude);
						MarkerOptions markerOpt = new MarkerOptions();
						markerOpt.position(coord);
						markerOpt.title(emergencyMedical.name);
						markerOpt.icon(icon);
						// Centers the icon on the coordinate instead of anchoring it at its bottom
						// edge.
						markerOpt.anchor(0.5F, 0.5F);
						googleMap.addMarker(markerOpt);

						// Go to that location
						CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(coord, 14);
						// Animates to street-level zoom 14 around the marker.
						googleMap.animateCamera(cu);
					}
				});
			}
		});
	}
	
	@Override
	public void onResume() {
		// Forwarded to the map before the activity's own resume.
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

	private class SharedClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// Navigation is requested by the address text rather than by coordinates, using the
			// google.navigation: query scheme that Google Maps handles; Locale.ENGLISH keeps the
			// formatting independent of the device locale.
			case R.id.btn_emergency_medical_route:
				String uri = String.format(Locale.ENGLISH, "google.navigation:q=%s",
						emergencyMedical.getPrettyAddressLong());
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));

				startActivity(i);
				break;

			default:
				break;
			}
		}
	}

}
