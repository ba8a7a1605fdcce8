/*
 * Lets the user pick where to search for doctors, either the current location or a typed address,
 * and whether to show only available ones, then returns the choice as an activity result. The OK
 * button in the action bar checks the input. A typed address is geocoded asynchronously behind a
 * progress dialog, and the screen closes through finish(LatLng, boolean) only after a match or
 * when current location is chosen.
 */
package com.gallelor.sanitap.activity.doctors;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.MMProgressDialog.MMProgressDialog;
import com.gallelor.sanitap.support.utils.GeocoderAsyncTask;
import com.gallelor.sanitap.support.utils.RapidAlertDialog;

import java.util.List;

public class DoctorSearchActivity extends Activity {
    private static final String LOG_TAG = DoctorSearchActivity.class.getSimpleName();

    /**
     * Result extras; EXTRA_SELECTED_ADDRESS is also read from the launching intent to prefill the
     * address field.
     */
    public static final String EXTRA_SELECTED_LOCATION = "selected_location";
    public static final String EXTRA_SELECTED_ADDRESS = "selected_address";
    public static final String EXTRA_SHOW_ONLY_AVAILABLE = "only_available";

    @BindView(R.id.rdg_location)
    RadioGroup rdgLocation;
    @BindView(R.id.edt_address_location)
    EditText edtAddressLocation;
    @BindView(R.id.chk_available)
    CheckBox chkAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_search);
        ButterKnife.bind(this);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));
        ((TextView) mActionBarView.findViewById(R.id.txt_title)).setText("Ricerca avanzata");

        // When the caller passes a previous address, the address option is preselected and the
        // field is filled, so the user can reuse it.
        String locationAddress = getIntent().getStringExtra(EXTRA_SELECTED_ADDRESS);
        if (locationAddress != null) {
            rdgLocation.check(R.id.rdb_location_address);
            edtAddressLocation.setText(locationAddress);
        }
        // Picking current location hides the keyboard for whatever view has focus, and picking the
        // address option focuses the field and shows the keyboard.
        rdgLocation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (checkedId == R.id.rdb_location_current) {
                    View view = DoctorSearchActivity.this.getCurrentFocus();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } else if (checkedId == R.id.rdb_location_address) {
                    edtAddressLocation.requestFocus();
                    imm.showSoftInput(edtAddressLocation, 0);
                }
            }
        });

        Button btnOK = ButterKnife.findById(mActionBarView, R.id.btn_right_option);
        btnOK.setText("OK");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty address with the address option chosen only shows an alert, and the
                // screen stays open.
                if (rdgLocation.getCheckedRadioButtonId() == R.id.rdb_location_address && edtAddressLocation.getText().length() == 0) {
                    RapidAlertDialog.AlertDialogWithMessage(
                            DoctorSearchActivity.this,
                            "Attenzione!",
                            "Inserire l'indirizzo desiderato"
                    );
                } else if (rdgLocation.getCheckedRadioButtonId() == R.id.rdb_location_address) {

                    String selectedAddress = edtAddressLocation.getText().toString();
                    // necessario per far si che riconosca comunque l'indirizzo
                    // con la sola scrittura della via
                    selectedAddress += ", Padova, Italia";
                    // The progress dialog shown here is removed in both delegate callbacks, on
                    // success and on error.
                    MMProgressDialog.showInActivity(DoctorSearchActivity.this);
                    // The suffixed string goes only to the geocoder; the result later stores the
                    // field text as typed, so "Via Roma" is geocoded as "Via Roma, Padova, Italia"
                    // but returned as "Via Roma".
                    GeocoderAsyncTask geocoderAsyncTask = new GeocoderAsyncTask(DoctorSearchActivity.this, selectedAddress);
                    geocoderAsyncTask.setDelegate(new GeocoderAsyncTask.GeocoderAsyncTaskDelegate() {
                        @Override
                        public void geocoderSuccess(String address, List<Address> addresses) {
                            MMProgressDialog.removeFromActivity(DoctorSearchActivity.this);
                            // Only the first match is used; an empty list gets the same "Indirizzo
                            // non valido" alert as a geocoder error.
                            if (addresses.size() > 0) {
                                LatLng location = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                                finish(location, chkAvailable.isChecked());
                            } else {
                                RapidAlertDialog.AlertDialogWithMessage(
                                        DoctorSearchActivity.this,
                                        "Attenzione!",
                                        "Indirizzo non valido"
                                );
                            }
                        }

                        @Override
                        public void geocoderError(String address, Exception ex) {
                            MMProgressDialog.removeFromActivity(DoctorSearchActivity.this);
                            RapidAlertDialog.AlertDialogWithMessage(
                                    DoctorSearchActivity.this,
                                    "Attenzione!",
                                    "Indirizzo non valido"
                            );
                        }
                    });
                    geocoderAsyncTask.execute();
                } else {
                    // With current location chosen, no coordinates are passed, so the caller
                    // receives only the availability flag.
                    finish(null, chkAvailable.isChecked());
                }
            }
        });
    }

    /**
     * Builds the RESULT_OK intent; the availability flag is always set, while the location and the
     * address text are added only when a location was geocoded.
     */
    private void finish(LatLng location, boolean showOnlyAvailable) {

        Intent intent = new Intent();
        intent.putExtra(EXTRA_SHOW_ONLY_AVAILABLE, showOnlyAvailable);
        if (location != null) {
            intent.putExtra(EXTRA_SELECTED_LOCATION, location);
            intent.putExtra(EXTRA_SELECTED_ADDRESS, edtAddressLocation.getText().toString());
        }
        setResult(Activity.RESULT_OK, intent);
        // Without arguments this resolves to Activity.finish(), not to this overload.
        finish();
    }
}
