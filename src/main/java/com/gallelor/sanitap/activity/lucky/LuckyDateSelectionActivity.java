/*
 * Lets the user pick a date and an hour for a reservation and sends the request. The chosen
 * service, the location and a LuckyDateController of available dates and hours all arrive as
 * intent extras and must be there when onCreate runs. Two linked wheels show them: moving the date
 * wheel swaps the hours adapter's list and redraws the hours wheel. The reserve button turns both
 * wheel positions into date and hour strings and calls SaniTapClient. The server's result code
 * then opens the review screen or shows an alert.
 */
package com.gallelor.sanitap.activity.lucky;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.LuckyDateController;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.support.db.LuckyReservation;
import com.gallelor.sanitap.support.spinnerwheel.AbstractWheel;
import com.gallelor.sanitap.support.spinnerwheel.OnWheelChangedListener;
import com.gallelor.sanitap.support.spinnerwheel.WheelVerticalView;
import com.gallelor.sanitap.support.spinnerwheel.adapters.AbstractWheelAdapter;
import com.gallelor.sanitap.wrapper.LuckyLocation;
import com.gallelor.sanitap.wrapper.LuckyReservationTurn;
import com.gallelor.sanitap.wrapper.LuckyService;

import java.util.ArrayList;

public class LuckyDateSelectionActivity extends Activity {
	
	private static final String LOG_TAG = LuckyDateSelectionActivity.class.getSimpleName();
	
	/**
	 * Intent keys that the location screen uses to put the service, the location and the date
	 * controller into the intent.
	 */
	public static final String EXTRA_SERVICE 	= "service";
	public static final String EXTRA_LOCATION 	= "location";
	public static final String EXTRA_DATES 	= "dates";
	
	/**
	 * These fields are filled from the intent in onCreate, and the adapters and the click listener
	 * read them afterwards.
	 */
	public LuckyService selectedService;
	public LuckyLocation selectedLocation;
	public LuckyDateController luckyDateController;
	
	private WheelVerticalView wvDates;
	private DatesWheelAdapter datesWheelAdapter;
	
	private WheelVerticalView wvHours;
	private HoursWheelAdapter hoursWheelAdapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lucky_date_selection);
		
		// The location and the date controller are used later in onCreate, so an intent without
		// them fails during creation.
		selectedService = getIntent().getParcelableExtra(EXTRA_SERVICE);
		selectedLocation = getIntent().getParcelableExtra(EXTRA_LOCATION);
		luckyDateController = getIntent().getParcelableExtra(EXTRA_DATES);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
		actionBar.setCustomView(mActionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.service_color_1)));
		TextView  txtTitle = (TextView) mActionBarView.findViewById(R.id.txt_title);
		txtTitle.setText(selectedLocation.getFriendlyName());
		 
		findViewById(R.id.btn_date_selection_reserve).setOnClickListener(new SharedClickListener());
		
		wvDates = (WheelVerticalView)findViewById(R.id.wv_lucky_dates);
		wvHours = (WheelVerticalView)findViewById(R.id.wv_lucky_hours);
		
		datesWheelAdapter = new DatesWheelAdapter(this);
		wvDates.setViewAdapter(datesWheelAdapter);
		
		
		
		hoursWheelAdapter = new HoursWheelAdapter(this);
		// The hours list starts with the hours of date index 0, because the changing listener only
		// runs on later moves of the date wheel.
		hoursWheelAdapter.setAvailableHours(this.luckyDateController.getHoursForDateIndex(0));
		wvHours.setViewAdapter(hoursWheelAdapter);
		
		// Each date change gives the hours adapter the new date's list, and
		// invalidateItemsLayout(true) rebuilds the hours wheel, since the number of hours can
		// differ from one date to the next.
		wvDates.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				
				Log.i(LOG_TAG, "Selected " + luckyDateController.getAvailableDate(newValue));
				
				hoursWheelAdapter.setAvailableHours(luckyDateController.getHoursForDateIndex(newValue));
				wvHours.invalidateItemsLayout(true);
				
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	
		// This runs after super.onBackPressed has finished the activity, so the pop animations
		// replace the default exit transition.
		overridePendingTransition(R.anim.enter_pop, R.anim.exit_pop);
		
	}

	/**
	 * The count and the labels come straight from the controller, so a wheel index is also the
	 * date index passed to getHoursForDateIndex.
	 */
	private class DatesWheelAdapter extends AbstractWheelAdapter {
		
		LayoutInflater inflater;
		
		
		public DatesWheelAdapter(Context context) {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getItemsCount() {
			return luckyDateController.getAvailableDateCount();
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			
			// A recycled row view is reused, and a new one is inflated only when none is passed
			// in.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.row_wheel_view_date, parent, false);
			} 
			TextView txtDate = (TextView) convertView.findViewById(R.id.txt_row_wheel_view_date);
			txtDate.setText(luckyDateController.getAvailableDate(index));
			
			return convertView;
		}
		
	}
	
	private class HoursWheelAdapter extends AbstractWheelAdapter {
		
		LayoutInflater inflater;
		ArrayList<String> availableHours;
		
		
		public HoursWheelAdapter(Context context) {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The list stays null until setAvailableHours is called, and getItemsCount reports 0
			// in that case, so getItem is not asked for rows.
			availableHours = null;
		}

		@Override
		public int getItemsCount() {
			
			return (availableHours == null)? 0 : availableHours.size();
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			
			if(convertView == null) {
				// The hour rows reuse the date row layout and its text view.
				convertView = inflater.inflate(R.layout.row_wheel_view_date, parent, false);
			} 
			TextView txtDate = (TextView) convertView.findViewById(R.id.txt_row_wheel_view_date);
			txtDate.setText(availableHours.get(index));
			
			return convertView;
		}

		public void setAvailableHours(ArrayList<String> availableHours) {
			
			// The adapter keeps the caller's list reference as is; it does not copy it.
			this.availableHours = availableHours;
		}
		
	}
	
	/**
	 * One listener for the screen that switches on the view id; only the reserve button is
	 * handled.
	 */
	private class SharedClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
			case R.id.btn_date_selection_reserve : 

				// The progress dialog cannot be cancelled, so it blocks input until the callback
				// dismisses it.
				final ProgressDialog progressDialog = new ProgressDialog(LuckyDateSelectionActivity.this, R.style.TransparentDialogTheme);
				progressDialog.setCancelable(false);
				progressDialog.show();
				
				// Both wheel positions are used as list indices: dateIndex 2 and hourIndex 1
				// select the second hour of the third date.
				int dateIndex = wvDates.getCurrentItem();
				int hourIndex = wvHours.getCurrentItem();
			
				
				final String date = luckyDateController.getAvailableDate(dateIndex);
				final String hour = luckyDateController.getHoursForDateIndex(dateIndex).get(hourIndex);
				
				Log.i(LOG_TAG, "Selected " + date + " " + hour);
				
				String phoneNumber = SharedPreferenceHelper.getInstance().getPhoneNumber();
				// The phone number comes from shared preferences and the service id from the
				// selected service. The callback runs when the request finishes.
				SaniTapClient.getInstance().requestReservation(null, phoneNumber, selectedService.getId(), date, hour, new AjaxCallback<LuckyReservationTurn>() {
					
					@Override
					public void callback(String url, LuckyReservationTurn object, AjaxStatus status) {
						
						// The dialog is dismissed first, so every response path removes the
						// spinner.
						progressDialog.dismiss();
						
						if(object != null) {
							
							// Code 0 wraps the service, the location and the returned turn into a
							// LuckyReservation for the review screen. Codes -1 and -2 show alerts.
							// Any other code only dismisses the spinner.
							if(object.getResultCode() == 0) {
								
								LuckyReservation luckyReservation = new LuckyReservation(selectedService, selectedLocation, object);
								
								Intent i = new Intent(LuckyDateSelectionActivity.this, LuckyReservationReviewActivity.class);
								// The review activity reads the reservation under this key.
								i.putExtra("LUCKY_RESERVATION", luckyReservation);
								
								startActivity(i);
								
								overridePendingTransition(R.anim.enter_push, R.anim.exit_push);
								
							} else if(object.getResultCode() == -1) {
								
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(LuckyDateSelectionActivity.this);
								// Result -1: the message says a reservation is already active for
								// this service.
								alertDialog.setMessage("Hai gia una prenotazione attiva per questo servizio");
								alertDialog.setCancelable(true);
								alertDialog.setPositiveButton("OK", null);
								alertDialog.show();
								
							} else if(object.getResultCode() == -2) {
								
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(LuckyDateSelectionActivity.this);
								// Result -2: the message says the chosen turn is no longer
								// available.
								alertDialog.setMessage("Questo turno non \u00e8 piu disponibile");
								alertDialog.setCancelable(true);
								alertDialog.setPositiveButton("OK", null);
								alertDialog.show();
								
							} 
							
						} else {
						
							// A null object means no parsed response was received, so the status
							// code is logged and a connection error is shown.
							Log.e(LOG_TAG, "Error requesting reservation: " + status.getCode());
							
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(LuckyDateSelectionActivity.this);
							alertDialog.setMessage("Non siamo riusciti a contattare il server. Riprova piu tardi");
							alertDialog.setCancelable(true);
							alertDialog.setPositiveButton("OK", null);
							alertDialog.show();
						}
					}
				});
				break;
				
			}
			
		}
		
	}
	
	

}
