/*
 * Lists the user's favorite doctors and pharmacies from the local database, doctors first, under
 * sticky section headers. onCreate loads both into the shared favorites field, shows the list or
 * an empty notice, and registers a broadcast receiver that rebuilds the field when a
 * favorites-update broadcast arrives. onDestroy unregisters that receiver. Tapping a doctor opens
 * an office chooser or one office's screen, and tapping a pharmacy opens its detail screen.
 */
package com.gallelor.sanitap.activity.later_menu;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.activity.doctors.DoctorOfficeActivity;
import com.gallelor.sanitap.activity.doctors.DoctorOfficeSelectionActivity;
import com.gallelor.sanitap.activity.pharmacy.PharmacyDetailActivity;
import com.gallelor.sanitap.support.db.Doctor;
import com.gallelor.sanitap.support.db.DoctorOffice;
import com.gallelor.sanitap.support.db.Pharmacy;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FavoriteActivity extends Activity {

    /**
     * Holds doctors followed by pharmacies. The adapter and the click listener read this field and
     * the receiver replaces it. Keeping the two kinds contiguous gives each kind one header.
     */
    List<Object> favorites;
    FavoriteAdapter favoriteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        // The receiver handles both doctor and pharmacy updates and stays registered until
        // onDestroy, so changes made in screens opened from here refresh this list while it is in
        // the background.
        registerReceiver(receiver, new IntentFilter("FAVORITE_DOCTOR_UPDATE"));
        registerReceiver(receiver, new IntentFilter("FAVORITE_FARMACIES_UPDATE"));

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));
        TextView txtTitle = (TextView) mActionBarView.findViewById(R.id.txt_title);
        txtTitle.setText("Preferiti");

        //Carico preferiti
        List<Doctor> favDoctors = SaniTapDBHelper.getInstance().getFavoriteDoctors();
        List<Pharmacy> favPharmacies = SaniTapDBHelper.getInstance().getFavoriteFarmacies();

        // Copying into a new ArrayList leaves the helper's returned doctor list unchanged when the
        // pharmacies are appended.
        favorites = new ArrayList<>(favDoctors);
        favorites.addAll(favPharmacies);

        StickyListHeadersListView lstFavorites = (StickyListHeadersListView) findViewById(R.id.lst_favorites);
        // Exactly one of the list and the empty notice is visible.
        lstFavorites.setVisibility(favorites.size() == 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.txt_favorites_empty_advice).setVisibility(favorites.size() == 0 ? View.VISIBLE : View.GONE);

        favoriteAdapter = new FavoriteAdapter();
        lstFavorites.setAdapter(favoriteAdapter);
        lstFavorites.setOnItemClickListener(new FavoritesItemClickListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations made in onCreate.
        unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions are checked because the receiver is registered for each one; any other
            // action is ignored.
            if (intent.getAction().equals("FAVORITE_DOCTOR_UPDATE") || intent.getAction().equals("FAVORITE_FARMACIES_UPDATE")) {
                //Carico preferiti
                List<Doctor> favDoctors = SaniTapDBHelper.getInstance().getFavoriteDoctors();
                List<Pharmacy> favPharmacies = SaniTapDBHelper.getInstance().getFavoriteFarmacies();

                // A new list replaces the field. The adapter reads the field on each call, so
                // notifying is enough to show its rows; the list or the empty notice is shown as in
                // onCreate.
                favorites = new ArrayList<>(favDoctors);
                favorites.addAll(favPharmacies);
                findViewById(R.id.lst_favorites).setVisibility(favorites.size() == 0 ? View.GONE : View.VISIBLE);
                findViewById(R.id.txt_favorites_empty_advice).setVisibility(favorites.size() == 0 ? View.VISIBLE : View.GONE);
                favoriteAdapter.notifyDataSetChanged();
            }
        }
    };

    private class FavoritesItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Anything that is not a Doctor is cast to Pharmacy.
            Object clickedObject = parent.getAdapter().getItem(position);

            Intent i = null;
            if (clickedObject instanceof Doctor) {
                Doctor doctor = (Doctor) clickedObject;
                DoctorOffice[] offices = SaniTapDBHelper.getInstance().getDoctorOfficeForDoctorCode(doctor.code);
                // With several offices, the chooser receives the doctor and the whole office array
                // so the user can pick one. Otherwise offices[0] goes straight to the office
                // screen.
                if (offices.length > 1) {
                    i = new Intent(FavoriteActivity.this, DoctorOfficeSelectionActivity.class);
                    i.putExtra("doctor", doctor);
                    i.putExtra("doctor_offices", offices);
                } else {
                    i = new Intent(FavoriteActivity.this, DoctorOfficeActivity.class);
                    i.putExtra("doctor", doctor);
                    i.putExtra("doctor_office", offices[0]);
                }
            } else {
                i = new Intent(FavoriteActivity.this, PharmacyDetailActivity.class);
                i.putExtra("pharmacy", (Pharmacy)clickedObject);
            }

            FavoriteActivity.this.startActivity(i);
        }
    }

    /**
     * Two row types with different layouts. Each type also serves as the header id, so doctors and
     * pharmacies each get one header.
     */
    private class FavoriteAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        private static final int DOCTOR_ROW = 0;
        private static final int PHARMACY_ROW = 1;

        @Override
        public int getViewTypeCount() {
            // Must be 2 so that a recycled view comes back only for a row of the same type, which
            // getView relies on.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return favorites.get(position) instanceof Doctor ? DOCTOR_ROW : PHARMACY_ROW;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.header_favorite, parent, false);
            }

            // Header views are recycled, so the title is set every time
            if (getItemViewType(position) == DOCTOR_ROW) {
                ((TextView)convertView).setText("MEDICI");
            } else {
                ((TextView)convertView).setText("FARMACIE");
            }

            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            return getItemViewType(position);
        }

        public FavoriteAdapter() {


        }

        @Override
        public int getCount() {
            return favorites.size();
        }


        @Override
        public Object getItem(int position) {
            return favorites.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // Icon, centering and hidden extras are set only on inflation. They persist in
            // recycled views because a recycled view always has the same type.
            if (convertView == null) {
                if (type == DOCTOR_ROW) {
                    convertView  = getLayoutInflater().inflate(R.layout.row_generic_item, parent, false);
                    ((ImageView)convertView.findViewById(R.id.img_row_generic_icon)).setImageResource(R.drawable.ic_doctor_icon);
                } else {
                    convertView  = getLayoutInflater().inflate(R.layout.row_generic_location, parent, false);
                    ((ImageView)convertView.findViewById(R.id.img_row_generic_location_icon)).setImageResource(R.drawable.ic_pharmacy_icon);
                    // Pharmacy rows center the icon vertically and hide the subtitle and both
                    // option icons, since only a name and an address are shown.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.img_row_generic_location_icon).getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    convertView.findViewById(R.id.txt_row_generic_location_subtitle).setVisibility(View.GONE);


                    convertView.findViewById(R.id.img_row_generic_location_option1).setVisibility(View.GONE);
                    convertView.findViewById(R.id.img_row_generic_location_option2).setVisibility(View.GONE);
                }


            }

            if (type == DOCTOR_ROW) {
                Doctor doctor = (Doctor) getItem(position);
                ((TextView)convertView.findViewById(R.id.txt_row_generic_label)).setText("Dott. " + doctor.firstName + " " + doctor.lastName);
            } else{
                Pharmacy pharmacy = (Pharmacy) getItem(position);
                ((TextView)convertView.findViewById(R.id.txt_row_generic_location_label)).setText(pharmacy.name);
                ((TextView)convertView.findViewById(R.id.txt_row_generic_location_title)).setText(pharmacy.getPrettyAddressLong());
            }
            return convertView;
        }
    }
}
