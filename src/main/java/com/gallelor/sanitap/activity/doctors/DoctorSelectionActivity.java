/*
 * Shows doctors' offices both as markers on a Google map and as rows in a list, filtered by doctor
 * name and sorted by distance when a location is known. onCreate loads every doctor and office
 * from the database into lookup maps, then wires up the list, the map callbacks and the search
 * text field. Each of these paths ends in refreshAndListMap, which rebuilds filteredOffices and
 * _currentMarkers in the same order, so a list position and a marker index refer to the same
 * office. The location comes either from the device's first location fix or from the search
 * screen's result.
 */
package com.gallelor.sanitap.activity.doctors;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.db.Doctor;
import com.gallelor.sanitap.support.db.DoctorOffice;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;
import com.gallelor.sanitap.support.utils.GenericLocationViewHolder;
import com.gallelor.sanitap.support.utils.PermissionUtils;
import com.gallelor.sanitap.support.utils.PermissionUtils.PermissionListener;
import com.gallelor.sanitap.support.utils.Utils;
import com.gallelor.sanitap.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;

public class DoctorSelectionActivity extends Activity implements DialogInterface.OnClickListener {

	//////////////////////////////
	//////////////////////////////
	// Static fields
	//////////////////////////////
	
	private final static String LOG_TAG = DoctorSelectionActivity.class.getSimpleName();
	
	/**
	 * Request code for the search screen; onActivityResult only acts on results that carry it.
	 */
	public final static int REQUEST_SEARCH_PARAMS = 764;

	@BindView(R.id.edt_doctor_search)
	EditText edtDoctorSearch;
	@BindView(R.id.mv_doctor_offices)
	MapView mapView;
	@BindView(R.id.lst_doctors)
	ListView _lstDoctors;

	/**
	 * Full doctor list, loaded once in onCreate; the name filter always starts again from it.
	 */
	Doctor[] allDoctors;
	/**
	 * Maps a doctor code to its doctor, so an office's doctorID can be resolved for marker titles,
	 * list rows and the details screen.
	 */
	HashMap<Integer, Doctor> doctorCodeToDoctorMap;
	/**
	 * Maps a doctor code to all of that doctor's offices; each office becomes its own row and its
	 * own marker.
	 */
	ArrayListValuedHashMap<Integer, DoctorOffice> doctorCodeToDoctorOfficeMap;
	List<Doctor> favoriteDoctor;

	/**
	 * Doctors matching the current name filter; when the filter is empty it is a fixed-size list
	 * view over allDoctors.
	 */
	List<Doctor> filteredDoctor;
	/**
	 * Offices shown as list rows, in the same order as the markers and sorted nearest first when a
	 * location is known; the adapter reads it directly.
	 */
	List<DoctorOffice> filteredOffices;
	DoctorAdapter doctorAdapter;
	/**
	 * Markers added in the same order as filteredOffices, so index i is the marker of list row i;
	 * null until the first refresh.
	 */
	List<Marker> _currentMarkers;
    /**
     * Set only in onMapReady; refreshAndListMap returns early while it is null.
     */
    GoogleMap _googleMap;
    /**
     * Point that distances are measured from; null until a device fix arrives or the search screen
     * returns a location.
     */
    LatLng lastUsedLocation;
    /**
     * True when lastUsedLocation came from the device; it is passed as moveToUserLocation, so no
     * extra marker is drawn over the map's own location dot.
     */
    boolean usingMyLocation;
    /**
     * Lets only the first device fix after a reset redraw the map; later fixes do not re-sort the
     * list.
     */
    boolean locationReceived;
    /**
     * Address from the last search result, sent back to the search screen as the
     * "selected_address" extra on its next launch.
     */
    String lastLocationAddress;
    boolean showOnlyAvailable = false;

	/**
	 * Opens the search screen; its answer comes back through onActivityResult with
	 * REQUEST_SEARCH_PARAMS.
	 */
	@OnClick(R.id.btn_doctor_search)
	void OnClick(View view) {
		Intent launchIntent = new Intent(this, DoctorSearchActivity.class);
		launchIntent.putExtra("selected_address", lastLocationAddress);
		startActivityForResult(launchIntent, REQUEST_SEARCH_PARAMS);
	}
	//////////////////////////////
	//////////////////////////////
	// Lifecycle
	//////////////////////////////
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_selection);
		// Must follow setContentView, because the bound views are looked up in the inflated
		// layout.
		ButterKnife.bind(this);
		
		// Displays custom action bar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
		actionBar.setCustomView(mActionBarView);
		
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));
		((TextView)mActionBarView.findViewById(R.id.txt_title)).setText("Medici di famiglia");
		
		allDoctors = SaniTapDBHelper.getInstance().getAllDoctors();
		doctorCodeToDoctorMap = new HashMap<Integer, Doctor>(allDoctors.length);
		// If two doctors share a code, the later one replaces the earlier one in the map.
		for (Doctor doctor : allDoctors) {
			doctorCodeToDoctorMap.put(doctor.code, doctor);
		}
		
		favoriteDoctor = SaniTapDBHelper.getInstance().getFavoriteDoctors();
		
		DoctorOffice[] allLocation = SaniTapDBHelper.getInstance().getAllDoctorOffices();
		doctorCodeToDoctorOfficeMap = new ArrayListValuedHashMap<Integer, DoctorOffice>();
		for (DoctorOffice location : allLocation) {
			doctorCodeToDoctorOfficeMap.put(location.doctorID, location);
		}
        doctorAdapter = new DoctorAdapter(this);
		_lstDoctors.setAdapter(doctorAdapter);
		_lstDoctors.setOnItemClickListener(new DoctorListItemListener());
		// A long press fits the camera to the current location (when known) and the pressed
		// office, dims every other marker and checks the row; returning true consumes the press,
		// so the item click that opens details does not also run.
		_lstDoctors.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> adapter, View arg1, final int pos, long arg3) {
				// Padding is at most 150 pixels and at most half the smaller map side: a 400x600
				// map gives 150, a 200x300 map gives 100.
				final int minBound = Math.min(mapView.getMeasuredHeight(), mapView.getMeasuredWidth());

				final DoctorOffice selectedDoctorOffice = (DoctorOffice) adapter.getAdapter().getItem(pos);
				
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				
				if (lastUsedLocation!=null) { 
					builder.include(lastUsedLocation);
				}
				builder.include(selectedDoctorOffice.getPosition());
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), Math.min(150, minBound/2));
				_googleMap.animateCamera(cu);
				
				// The marker is matched by position rather than by index; offices sharing
				// coordinates resolve to the first match.
				final Marker m = IterableUtils.find(_currentMarkers, new Predicate<Marker>() {

					@Override
					public boolean evaluate(Marker object) {
						return object.getPosition().equals(selectedDoctorOffice.getPosition());
					}
				});
				if (m!=null) {
					selectMarker(m);
				}
				_lstDoctors.setItemChecked(pos, true);
				return true;
			}
		});
		// Any change of scroll state removes the marker highlight, putting all markers back to
		// full opacity.
		_lstDoctors.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				selectMarker(null);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		// The MapView needs the activity lifecycle forwarded to it, starting with onCreate here
		// and continuing in the overrides below.
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(new OnMapReadyCallback() {
			
			@Override
			public void onMapReady(GoogleMap googleMap) {
				_googleMap = googleMap;
				// The first fix after a reset switches to the device location and redraws the
				// offices around it.
				googleMap.setOnMyLocationChangeListener(new OnMyLocationChangeListener() {
					@Override
					public void onMyLocationChange(Location location) {
						Log.i(LOG_TAG, "Location changed: "+location);
						if (!locationReceived) {
							usingMyLocation = true;
							lastUsedLocation = new LatLng(location.getLatitude(), location.getLongitude());
							refreshAndListMap(usingMyLocation, lastUsedLocation, edtDoctorSearch.getText().toString());
							locationReceived = true;
						}
					}
				});
				// Once the tiles have loaded, all offices are drawn without a location, then fine
				// location is requested; only if it is granted is the my-location layer turned on,
				// which feeds the listener above.
				googleMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
					
					@Override
					public void onMapLoaded() {
						refreshAndListMap(false, null, edtDoctorSearch.getText().toString());
                        PermissionUtils.checkPermissions(DoctorSelectionActivity.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},new PermissionListener() {
                            @Override
                            public void permissionGranted(boolean allowed) {
								if (allowed) {
									_googleMap.setMyLocationEnabled(true);
								}
                            }
                        });
					}
				});
				// A marker tap clears the dimming, then checks and scrolls to the row with the
				// same index; returning false keeps the map's default handling of the tap.
				googleMap.setOnMarkerClickListener(new OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						selectMarker(null);
						int pos = _currentMarkers.indexOf(marker);
						
						if (pos>=0) {
							_lstDoctors.setItemChecked(pos, true);
							_lstDoctors.setSelectionFromTop(pos, 0);
						}
						return false;
					}
				});
			}
		});
		
		// When high-accuracy location is off, the user is offered the settings screen; the
		// positive button calls this activity's onClick.
		if (!Utils.hasHighAccuracyLocalizationEnables(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Se desideri localizzare la farmacia piu vicina a te devi attivare la localizzazione. Attivarla?");
			builder.setNegativeButton("NO", null);
			builder.setPositiveButton("SI", this);
			builder.show();
		}

		edtDoctorSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit re-filters with the current location state, so distances and sorting
				// are kept.
				refreshAndListMap(usingMyLocation, lastUsedLocation, s.toString());
			}
		});
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on so that the listener given to PermissionUtils.checkPermissions is
        // called.
        PermissionUtils.managePermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With a location, the app switches to it and turns off the device layer so fixes stop
		// replacing it. Without one, it clears locationReceived and re-enables the layer, so the
		// next device fix becomes the location again.
		if (requestCode == REQUEST_SEARCH_PARAMS && resultCode == RESULT_OK) {
			LatLng location = data.getParcelableExtra("selected_location");
			lastLocationAddress = data.getStringExtra("selected_address");
			showOnlyAvailable = data.getBooleanExtra("only_available", false);
			if (location!=null) {
				usingMyLocation = false;
				lastUsedLocation = location;
				_googleMap.setMyLocationEnabled(false);
				refreshAndListMap(usingMyLocation, location, edtDoctorSearch.getText().toString());
			} else {
				// Reactivate listener
				locationReceived = false;
				PermissionUtils.checkPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},new PermissionListener() {
					@Override
					public void permissionGranted(boolean allowed) {
						if (allowed) {
							_googleMap.setMyLocationEnabled(true);
						}
					}
				});
			}
		}
	}
	
	@Override
	public void onResume() {
		// The map resumes before the activity and pauses after it.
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
		overridePendingTransition(R.anim.enter_pop, R.anim.exit_pop);
	}

	//////////////////////////////
	//////////////////////////////
	// User interaction
	//////////////////////////////
	
	private void refreshAndListMap(boolean moveToUserLocation, LatLng userLocation, String filter) {
		// Until the map is ready nothing is drawn, so the list stays empty as well.
		if (_googleMap==null) return;
		
		_googleMap.clear();
		
		// Filtering is a case-insensitive substring match on first or last name; a null or empty
		// filter keeps every doctor.
		if (filter!=null && filter.length()>0) {
			/**
			 * Filter by last name or first name
			 */
			filter = filter.toLowerCase();
			filteredDoctor = new ArrayList<Doctor>();
			for (Doctor doctor : allDoctors) {
				if (doctor.firstName.toLowerCase().contains(filter) || doctor.lastName.toLowerCase().contains(filter)) {
					filteredDoctor.add(doctor);
				}
			}
		} else {
			filteredDoctor = Arrays.asList(allDoctors);
		}
		filteredOffices = doctorOfficesForDoctors(filteredDoctor);
		
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		if (userLocation!=null) {
			builder.include(userLocation);
            // Distances are straight-line values in metres from Location.distanceTo.
            Location reference = new Location("ref");
            reference.setLatitude(userLocation.latitude);
            reference.setLongitude(userLocation.longitude);

            // Compute distances
            for (DoctorOffice doctorOffice : filteredOffices) {
                Location tmp = new Location(doctorOffice.city);
                tmp.setLatitude(doctorOffice.latitude);
                tmp.setLongitude(doctorOffice.longitude);
                // The distance is written onto the shared office object, and the adapter shows it
                // from there.
                doctorOffice.distanceFromUserLocation = tmp.distanceTo(reference);
            }
            // Order them by this distances
            Collections.sort(filteredOffices, new Comparator<DoctorOffice>() {
                @Override
                public int compare(DoctorOffice o1, DoctorOffice o2) {
                    return Double.compare(o1.distanceFromUserLocation, o2.distanceFromUserLocation);
                }
            });
			// Only a searched location gets its own marker; the device location is shown by the
			// map's own layer.
			if (!moveToUserLocation) {
				MarkerOptions moLocation = new MarkerOptions();
				moLocation.icon(BitmapDescriptorFactory.fromResource(android.R.drawable.ic_menu_mylocation));
				moLocation.position(userLocation);
				moLocation.anchor(0.5f, 0.5f);
				_googleMap.addMarker(moLocation);				
			}
		} else {
            for (DoctorOffice doctorOffice : filteredOffices) {
                // -1 means no distance is known, and it is passed as is to Utils.formatDistance.
                doctorOffice.distanceFromUserLocation = -1;
            }
        }
		
		BitmapDescriptor locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_doctor_icon_map);

		// With a location, the camera fits that point plus the three nearest offices; without one,
		// it fits every office. For example, 10 offices and a location give 4 points in the
		// bounds.
		int markerToZoom = (userLocation==null)?filteredOffices.size():3;
		int includedMarker = 0;
		_currentMarkers = new ArrayList<Marker>(filteredOffices.size());
		for (DoctorOffice location : filteredOffices) {
			Doctor doctor = doctorCodeToDoctorMap.get(location.doctorID);
				// Draw all markers!
				MarkerOptions doctorMarker = new MarkerOptions();
				doctorMarker.position(location.getPosition());
				doctorMarker.title(doctor.fullName());
				doctorMarker.icon(locationIcon);
				doctorMarker.anchor(0.5f, 0.5f);
				// The marker is added at the same index as its office, which keeps the
				// row-to-marker match used by the click handlers.
				_currentMarkers.add(_googleMap.addMarker(doctorMarker));
				if (includedMarker<markerToZoom) {
					builder.include(location.getPosition());
					includedMarker++;
				}
		}
		// build() throws when no point was included (no location and no matching office); the
		// error is logged and the camera stays where it is.
		try{
			CameraUpdate cuAll = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
			_googleMap.animateCamera(cuAll);
		} catch (Exception ex) {
			Log.e(LOG_TAG, "Camera move", ex);
		}
		// Rows are redrawn from the new filteredOffices and their distances.
		doctorAdapter.notifyDataSetChanged();
	}
	
	//////////////////////////////
	//////////////////////////////
	// Dialog events
	//////////////////////////////

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Opens the system location settings; it is only set as the positive button of the dialog
		// in onCreate.
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);
	}

	//////////////////////////////
	//////////////////////////////
	// Utils
	//////////////////////////////
	
	private List<DoctorOffice> doctorOfficesForDoctors(List<Doctor> doctors) {
		List<DoctorOffice> ret = new ArrayList<DoctorOffice>();
		for (Doctor doctor : doctors) {
			// Offices are added doctor by doctor, each doctor's offices in the order they were
			// loaded.
			ret.addAll(doctorCodeToDoctorOfficeMap.get(doctor.code));
		}
		return ret;
	}

	private void selectMarker(Marker marker) {
		// Does nothing before the first refresh has created any markers.
		if (_currentMarkers==null) return;
		
		if (marker != null) {
			// The given marker stays opaque while all others drop to 30% opacity, then its info
			// window is shown.
			for (Marker m : _currentMarkers) {
				if (!m.equals(marker)) {
					m.setAlpha(0.3f);
				} else {
					m.setAlpha(1.f);
				}
			}
			marker.showInfoWindow();
		} else {
			for (Marker m : _currentMarkers) {
				m.setAlpha(1.f);
			}
		}
	}
	
	//////////////////////////////
	//////////////////////////////
	// Components behaviors
	//////////////////////////////
	
	/**
	 * Opens the details of the selected doctor office
	 */
	private class DoctorListItemListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
			// Opens the details screen with both the office and the doctor it belongs to as
			// extras.
			DoctorOffice selectedDoctorOffice = (DoctorOffice) adapterView.getAdapter().getItem(position);
			Doctor selectedDoctor = doctorCodeToDoctorMap.get(selectedDoctorOffice.doctorID);
			Intent intent = new Intent(DoctorSelectionActivity.this, DoctorOfficeActivity.class);
			intent.putExtra("doctor", selectedDoctor);
			intent.putExtra("doctor_office", selectedDoctorOffice);
			startActivity(intent);
			doctorAdapter.notifyDataSetChanged();
		}
	}

	//////////////////////////////
	//////////////////////////////
	// Adapters
	//////////////////////////////
	
	private class DoctorAdapter extends BaseAdapter {

		LayoutInflater inflater;

        public DoctorAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

		@Override
		public int getCount() {
			// Zero rows before the first refresh.
			return filteredOffices!=null?filteredOffices.size():0;
		}

		@Override
		public Object getItem(int position) {
			return filteredOffices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row has id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DoctorOffice doctorOffice = (DoctorOffice) getItem(position);
			Doctor doctor = doctorCodeToDoctorMap.get(doctorOffice.doctorID);
			
			GenericLocationViewHolder holder;
			if (convertView==null) {
				// The icon is set only when a row is inflated; recycled rows keep it.
				convertView = getLayoutInflater().inflate(R.layout.row_generic_location, parent, false);
				holder = new GenericLocationViewHolder(convertView); 
				convertView.setTag(holder);
				holder.icon.setImageResource(R.drawable.ic_doctor_icon);
			} else {
				holder = (GenericLocationViewHolder) convertView.getTag();
			}

			holder.txtTitle.setText(StringUtils.Companion.processCapitalizedName(doctor.fullName()));
			holder.txtSubtitle.setText(StringUtils.Companion.processCapitalizedName(doctorOffice.getPrettyAddressLong()));
			holder.txtDistance.setText(Utils.formatDistance(doctorOffice.distanceFromUserLocation));

			return convertView;
		}
	}
}
