/*
 * Lists doctors for selection, showing the favorite doctors by default and the results of a
 * pattern search once text is typed. The search watcher, the list click listener and the favorites
 * broadcast receiver all reassign the shared filteredDoctor field, and the adapter reads that
 * field directly, so each reassignment is followed by notifyDataSetChanged. Tapping a doctor loads
 * the doctor's offices from the database and opens either the single office or an office chooser,
 * then resets the search. The receiver is registered in onCreate and unregistered in onDestroy, so
 * it reloads favorites only while the activity exists.
 */
package com.gallelor.sanitap.activity.doctors;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.db.Doctor;
import com.gallelor.sanitap.support.db.DoctorOffice;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;

import java.util.List;

/**
 * Doctor selection screen: shows the favorite doctors by default and
 * searches all doctors by the typed pattern.
 */
public class DoctorsActivity extends Activity {

	/**
	 * Reads filteredDoctor at draw time rather than holding its own copy of the rows.
	 */
	DoctorAdapter doctorAdapter;
	/**
	 * Favorites from the database, reloaded whenever a FAVORITE_DOCTOR_UPDATE broadcast arrives.
	 */
	List<Doctor> favoriteDoctor;
	/**
	 * The list currently shown: either the same object as favoriteDoctor or the latest search
	 * result.
	 */
	List<Doctor> filteredDoctor;
	TextView txtSearchDoctor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctors);

		// Paired with unregisterReceiver in onDestroy; both calls use the same receiver instance.
		registerReceiver(receiver, new IntentFilter("FAVORITE_DOCTOR_UPDATE"));

		favoriteDoctor = SaniTapDBHelper.getInstance().getFavoriteDoctors();
		// Assigns the same list reference, so the default view shows exactly the favorites.
		filteredDoctor = favoriteDoctor;

		// Action bar setup
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
		actionBar.setCustomView(mActionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));
		((TextView)mActionBarView.findViewById(R.id.txt_title)).setText("Medici di famiglia");

		doctorAdapter = new DoctorAdapter(this);
		ListView doctorList = (ListView)findViewById(R.id.lst_doctors);
		doctorList.setAdapter(doctorAdapter);
		doctorList.setOnItemClickListener(new DoctorListItemListener());

		txtSearchDoctor = (TextView)findViewById(R.id.txt_search_doctor);
		txtSearchDoctor.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
				// Clearing the field, for example deleting the last character of "Ros", restores
				// the favorites and shows their header again. Any non-empty text runs a new
				// database query on every keystroke and hides the header.
				if(s.toString().isEmpty()) {
					filteredDoctor = favoriteDoctor;
					findViewById(R.id.txt_doctors_favorite).setVisibility(View.VISIBLE);
				} else {
					filteredDoctor = SaniTapDBHelper.getInstance().getDoctorWithPattern(s.toString());
					findViewById(R.id.txt_doctors_favorite).setVisibility(View.GONE);
				}	
				doctorAdapter.notifyDataSetChanged();
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private class DoctorAdapter extends BaseAdapter {
		LayoutInflater inflater;
		public DoctorAdapter(Context context) {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list yields zero rows instead of failing.
			return filteredDoctor != null ? filteredDoctor.size()  : 0;
		}
		@Override
		public Object getItem(int position) {
			return filteredDoctor.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the click handler finds the doctor by position, not by
			// id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Doctor d = (Doctor) getItem(position);
			// The icon is set only when a row is first inflated; recycled rows keep it, and only
			// the label is rewritten for the new position.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.row_generic_item, parent, false);
				((ImageView)convertView.findViewById(R.id.img_row_generic_icon)).setImageResource(R.drawable.ic_doctor_icon);
			} 

			((TextView)convertView.findViewById(R.id.txt_row_generic_label)).setText("Dott. " + d.firstName + " " + d.lastName);

			return convertView;
		}
	}

	private class DoctorListItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads through the adapter, so the doctor comes from whichever list is shown at click
			// time.
			Doctor doc = (Doctor)parent.getAdapter().getItem(position);
			DoctorOffice[] docOff = SaniTapDBHelper.getInstance().getDoctorOfficeForDoctorCode(doc.code);
			// One office opens directly, several offices go through a selection screen
			if(docOff.length == 1) {				
				Intent i = new Intent(DoctorsActivity.this, DoctorOfficeActivity.class);
				i.putExtra("doctor", doc);
				i.putExtra("doctor_office", docOff[0]);
				startActivity(i);
			} else if(docOff.length > 1) {
				Intent i = new Intent(DoctorsActivity.this, DoctorOfficeSelectionActivity.class);
				i.putExtra("doctor", doc);
				i.putExtra("doctor_offices", docOff);
				startActivity(i);
			}
			// Restores the favorites list. Clearing the field then fires onTextChanged with empty
			// text, which assigns the favorites again and makes the favorites header visible.
			filteredDoctor = favoriteDoctor;
			doctorAdapter.notifyDataSetChanged();
			txtSearchDoctor.setText("");
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action even though the filter admits only this one.
			if(intent.getAction().equals("FAVORITE_DOCTOR_UPDATE")) {
				favoriteDoctor = SaniTapDBHelper.getInstance().getFavoriteDoctors();
				filteredDoctor = favoriteDoctor;
				doctorAdapter.notifyDataSetChanged();
			}
		}
	};
}
