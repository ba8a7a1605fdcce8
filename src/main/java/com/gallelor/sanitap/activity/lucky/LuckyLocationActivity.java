/*
 * Shows the locations that offer the chosen service family, as map markers and as a list. Once the
 * user's position is known, the list is sorted by distance. A single list object feeds the
 * markers, the camera bounds and the list adapter. Sorting it in place and calling
 * notifyDataSetChanged therefore reorders the rows. When a location is tapped, one matching
 * sub-service leads to fetching its available dates and opening date selection. Any other count
 * opens the sub-service screen. The MapView's lifecycle calls are forwarded from the activity.
 */
package com.gallelor.sanitap.activity.lucky;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import com.google.android.gms.maps.model.MarkerOptions;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.LuckyDateController;
import com.gallelor.sanitap.support.LuckyServiceController;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.support.utils.PermissionUtils;
import com.gallelor.sanitap.support.utils.Utils;
import com.gallelor.sanitap.wrapper.LuckyLocation;
import com.gallelor.sanitap.wrapper.LuckyService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LuckyLocationActivity extends Activity {
	
	private final static String LOG_TAG = LuckyLocationActivity.class.getSimpleName();
	
	public final static String EXTRA_SERVICE	= "service";
	
	public LuckyService selectedService;
	private MapView mapView;
	
	private ListView lstLocation;
	
	/**
	 * The adapter is created at the end of onCreate, and the location change listener refreshes it
	 * through notifyDataSetChanged.
	 */
	LocationAdapter locationAdapter;
	
	LocationManager locationManager;
	String locationProvider;
	
	/**
	 * The marker icon is built once and reused for every marker.
	 */
	BitmapDescriptor _luckyMapIcon;
	
	/**
	 * The markers, the camera bounds, the distance sort and the list adapter all share this one
	 * list.
	 */
	private List<LuckyLocation> availableLocations;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lucky_location);
		
		selectedService = getIntent().getParcelableExtra(EXTRA_SERVICE);
		
		_luckyMapIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_lucky_map);
		
		mapView = (MapView) findViewById(R.id.mv_lucky_location);
		// MapView needs the activity's lifecycle calls. This is the first one; the rest are
		// forwarded in onResume, onPause, onDestroy and onLowMemory.
		mapView.onCreate(savedInstanceState);
		
		
		lstLocation = (ListView) findViewById(R.id.lst_lucky_locations);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
		actionBar.setCustomView(mActionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.service_color_1)));
		TextView  txtTitle = (TextView) mActionBarView.findViewById(R.id.txt_title);
		txtTitle.setText(selectedService.getServiceFamily());
		

		this.availableLocations = LuckyServiceController.getInstance().getLocationForServiceFamily(selectedService.getServiceFamily());
		
		// This reference lets the nested callbacks pass the activity to ActivityCompat permission
		// checks.
		final LuckyLocationActivity activity = this;
		
		mapView.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(final GoogleMap googleMap) {
				
				// The markers and the camera wait for the map to load, because newLatLngBounds
				// with padding needs a map that has already been laid out.
				googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
					
					@Override
					public void onMapLoaded() {
						
						for(LuckyLocation location : availableLocations) {
							
							MarkerOptions marker = new MarkerOptions();
							marker.position(new LatLng(location.getLatitude(), location.getLongitude()));
							marker.title(location.getFriendlyName());
							// An anchor of (0.5, 0.5) centres the icon on the coordinate.
							marker.anchor(0.5f, 0.5f);
							marker.icon(_luckyMapIcon);
							googleMap.addMarker(marker);
							
						}
						
						// LatLngBounds.Builder.build() throws when no point was included, so this
						// path expects at least one location.
						LatLngBounds.Builder builder = new LatLngBounds.Builder();
						
						for(LuckyLocation location : availableLocations) {
							builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
						}
						
						// The 50 is the padding in pixels between the bounds and the map edges.
						CameraUpdate center = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
					
						if( googleMap!=null ){
					        googleMap.animateCamera(center);
					    }
						
						// The my-location layer is turned on only when the request is granted and
						// a location permission is really held. That layer is what feeds
						// onMyLocationChange below.
						PermissionUtils.checkPermissions(LuckyLocationActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
								new PermissionUtils.PermissionListener() {
									
									@Override
									public void permissionGranted(boolean isGranted) {
										
										if (isGranted) {
											if ((ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
								                    ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
									            googleMap.setMyLocationEnabled(true);
									        } 
										}
										
									}
								});
						

					}
				});
						
				// On each position fix, every location gets its distance to the user in metres.
				// The bounds grow to include the user, the camera moves, and the list is sorted
				// and refreshed.
				googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
					
					@Override
					public void onMyLocationChange(Location location) {
						
						Log.i(LOG_TAG, "Location changed: " + location);
						
						LatLngBounds.Builder builder = new LatLngBounds.Builder();
						
						
						for(LuckyLocation luckyLocation : LuckyLocationActivity.this.availableLocations) {
							
							// The Location constructor takes a provider name; here the friendly
							// name serves only as a label for a temporary point used by
							// distanceTo.
							Location tmpLocation = new Location(luckyLocation.getFriendlyName());
							tmpLocation.setLatitude(luckyLocation.getLatitude());
							tmpLocation.setLongitude(luckyLocation.getLongitude());
							
							// For example, locations at 1200 m and 300 m get those distances, and
							// after the sort the 300 m one comes first.
							float distance = tmpLocation.distanceTo(location);
							luckyLocation.setDistanceFromUser(distance);
							
							builder.include(new LatLng(luckyLocation.getLatitude(), luckyLocation.getLongitude()));
						}
						
						builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
						
						CameraUpdate center = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
						googleMap.animateCamera(center);
						
						// Nearest locations first
						Collections.sort(LuckyLocationActivity.this.availableLocations, new Comparator<LuckyLocation>() {

							@Override
							public int compare(LuckyLocation location, LuckyLocation location2) {
							
								// The sort is ascending by distance, and Collections.sort is
								// stable, so locations at equal distances keep their order.
								return Double.compare(location.getDistanceFromUser(), location2.getDistanceFromUser()); 
							}
						});
						
						LuckyLocationActivity.this.locationAdapter.notifyDataSetChanged();
						
					}
				});
				
				
				
			}
		});
		
		// The resource id is 0 because getView always inflates its own row layout.
		locationAdapter = new LocationAdapter(this, 0, availableLocations);
		lstLocation.setAdapter(locationAdapter);
		lstLocation.setOnItemClickListener(new LocationSelectedListener());
		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// The result is passed to PermissionUtils, the same helper whose checkPermissions call in
		// onMapLoaded takes the listener.
		PermissionUtils.managePermissionsResult(requestCode, permissions, grantResults);
	}
	
	
	@Override
	public void onResume() {
	    // The map is resumed before super.onResume, and in onPause it is paused after
	    // super.onPause.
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
	
	private class LocationAdapter extends ArrayAdapter<LuckyLocation> {
		
		private LayoutInflater inflater;
		public LocationAdapter(Context context, int resource, List<LuckyLocation> objects) {
			super(context, resource, objects);
			
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LuckyLocation location = getItem(position);
			ViewHolder viewHolder;
			
			// The ViewHolder kept in the view's tag saves repeated findViewById calls when a row
			// view is recycled.
			if(convertView == null)	{
				
				convertView = inflater.inflate(R.layout.row_lucky_location, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.txtName = (TextView) convertView.findViewById(R.id.txt_row_lucky_location_name);
				viewHolder.txtDistance = (TextView) convertView.findViewById(R.id.txt_row_lucky_location_distance);
				convertView.setTag(viewHolder);
				
			} else {
				
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.txtName.setText(location.getFriendlyName());
			// The distance field is set only by the location change listener, so the text shows
			// whatever the location held before any position fix.
			viewHolder.txtDistance.setText(Utils.formatDistance(location.getDistanceFromUser()));
			
			return convertView;
		}
		
		private class ViewHolder {
			TextView txtName;
			TextView txtAddress;
			TextView txtDistance;
		}
	}
	
	private class LocationSelectedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The item comes from the adapter, so after sorting it matches the row order the user
			// sees.
			final LuckyLocation selectedLocation = (LuckyLocation) parent.getAdapter().getItem(position);
			
			final ArrayList<LuckyService> subServices = LuckyServiceController.getInstance().getServiceForLocationAndFamily(selectedLocation.getId(), selectedService.getServiceFamily());
			
			// Exactly one sub-service fetches its dates at once. Zero or several sub-services go
			// to the sub-service screen.
			if(subServices.size() == 1) {
				
				Log.i(LOG_TAG, "Only one service");
				
				final ProgressDialog progressDialog = new ProgressDialog(LuckyLocationActivity.this, R.style.TransparentDialogTheme);
				progressDialog.setCancelable(false);
				progressDialog.show();
				

				// The request is made with the single sub-service's id, and that service, not the
				// family one, is passed on to date selection.
				SaniTapClient.getInstance().getAvailableHoursForService(subServices.get(0).getId(), new AjaxCallback<LuckyDateController>() {
					
					@Override
					public void callback(String url, LuckyDateController object, AjaxStatus status) {
						
						if(object != null) {
							
							// With at least one date the date selection screen opens; with zero
							// dates an alert says none are available.
							if(object.getAvailableDateCount() > 0) {
								
								Intent i = new Intent(LuckyLocationActivity.this, LuckyDateSelectionActivity.class);
								i.putExtra(LuckyDateSelectionActivity.EXTRA_SERVICE, subServices.get(0));
								i.putExtra(LuckyDateSelectionActivity.EXTRA_LOCATION, selectedLocation);
								i.putExtra(LuckyDateSelectionActivity.EXTRA_DATES, object);
								startActivity(i);
								overridePendingTransition(R.anim.enter_push, R.anim.exit_push);
							
							} else {
								
								Log.i(LOG_TAG, "No available date");
								
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(LuckyLocationActivity.this);
								alertDialog.setMessage("Non ci sono date disponibili per questo servizio");
								alertDialog.setCancelable(true);
								alertDialog.setPositiveButton("OK", null);
								alertDialog.show();
								
							}
						}
						
						// The spinner is dismissed after every branch, including a null response,
						// where nothing else happens.
						progressDialog.dismiss();
					}
				});
			
			} else {

				Log.i(LOG_TAG, "More than one sub service");
				
				Intent i = new Intent(LuckyLocationActivity.this, LuckySubServiceActivity.class);
				// The sub-service screen receives the location and the sub-service list under the
				// keys "location" and "services".
				i.putExtra("location", selectedLocation);
				i.putParcelableArrayListExtra("services", subServices);
				startActivity(i);
				overridePendingTransition(R.anim.enter_push, R.anim.exit_push);
			}
			
		}
		
	}
}
