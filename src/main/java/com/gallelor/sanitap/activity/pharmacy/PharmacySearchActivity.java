/*
 * Lets the user set pharmacy search options, where (current position or a typed address) and when
 * (open now or open at a chosen date and time), and returns them to the caller as result extras.
 * onCreate preselects options from incoming extras and wires the radio groups. Choosing a date
 * opens a date picker whose callback opens a time picker, and both callbacks update the shared
 * selectedDate field and the date text. The OK button validates the form, geocodes a typed address
 * in the background under a progress dialog, and only then calls the finish overload that builds
 * the result intent.
 */
package com.gallelor.sanitap.activity.pharmacy;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.MMProgressDialog.MMProgressDialog;
import com.gallelor.sanitap.support.utils.GeocoderAsyncTask;
import com.gallelor.sanitap.support.utils.RapidAlertDialog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PharmacySearchActivity extends Activity
        implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {


    /**
     * Date extra, read at start to preselect a date and written back in the result only when a
     * date was chosen.
     */
    public static final String EXTRA_SELECTED_OPENING = "selected_opening";
    public static final String EXTRA_SELECTED_LOCATION = "selected_location";
    /**
     * Used in both directions: a non-null incoming value preselects the address option and fills
     * the field, and the result carries the typed text next to its geocoded location.
     */
    public final static String EXTRA_SELECTED_ADDRESS = "selected_address";

    private static final String LOG_TAG = PharmacySearchActivity.class.getSimpleName();

    // View Elements
    @BindView(R.id.rdg_location)
    RadioGroup rdgLocation;
    @BindView(R.id.rdg_opening)
    RadioGroup rdgOpening;
    @BindView(R.id.edt_address_location)
    EditText edtAddressLocation;
    @BindView(R.id.edt_opening_on_date)
    EditText edtOpeningOnDate;

    /**
     * Long date with short time; every text shown in the date field uses it.
     */
    DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);

    /**
     * Date and time being edited; null until set, and cleared before returning if open now is left
     * selected.
     */
    Date selectedDate;

    /**
     * Each tap on the date field reopens the picker at the current selection, so it can be changed
     * after the first pick.
     */
    @OnClick(R.id.edt_opening_on_date)
    void OnClick(View v) {
        showDatePicker(selectedDate);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharmacy_search);

        // Must follow setContentView so the annotated views exist when they are looked up.
        ButterKnife.bind(this);

        // Setup: Action Bar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));
        ((TextView) mActionBarView.findViewById(R.id.txt_title)).setText("Ricerca avanzata");

        // Riceviamo i dati eventualmente passati dall'activity
        String locationAddress = getIntent().getStringExtra(EXTRA_SELECTED_ADDRESS);

        // These checks run before the listeners are attached below, so preselecting an option
        // neither raises the keyboard nor opens the date picker.
        if (locationAddress != null) {
            rdgLocation.check(R.id.rdb_location_address);
            edtAddressLocation.setText(locationAddress);
        }

        // Riceviamo i dati eventualmente passati dall'activity
        selectedDate = (Date) getIntent().getSerializableExtra(EXTRA_SELECTED_OPENING);

        if (selectedDate != null) {
            rdgOpening.check(R.id.rdb_opening_on_date);
            edtOpeningOnDate.setText(dateFormat.format(selectedDate));
        }

        // Gestione cambio di stato sui RadioButton
        rdgLocation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                // Choosing current location hides the keyboard from whichever view has focus;
                // choosing the address option focuses the field and shows the keyboard.
                if (checkedId == R.id.rdb_location_current) {
                    // Invochiamo il metodo di InputMethodManager che si occupa di nascondere la tastiera
                    View vWithFocus = PharmacySearchActivity.this.getCurrentFocus();
                    if (vWithFocus != null) {
                        imm.hideSoftInputFromWindow(vWithFocus.getWindowToken(), 0);
                    }
                } else if (checkedId == R.id.rdb_location_address) {
                    // Richiediamo la visualizzazione della tastiera
                    edtAddressLocation.requestFocus();
                    imm.showSoftInput(edtAddressLocation, 0);
                }
            }
        });

        rdgOpening.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                // Nothing is needed for open now; selectedDate is kept here and only discarded
                // when OK is pressed.
                if (checkedId == R.id.rdb_opening_now) {
                } else if (checkedId == R.id.rdb_opening_on_date) {
                    View vWithFocus = PharmacySearchActivity.this.getCurrentFocus();
                    if (vWithFocus != null) {
                        imm.hideSoftInputFromWindow(vWithFocus.getWindowToken(), 0);
                    }
                    // Starts the chain of date picker then time picker from any earlier selection.
                    showDatePicker(selectedDate);
                }
            }
        });

        // The OK button lives in the custom action bar layout, not in the content view, so it is
        // looked up from mActionBarView.
        Button btnOK = ButterKnife.findById(mActionBarView, R.id.btn_right_option);
        btnOK.setText("OK");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, so each tap reports only the first problem; only an
                // empty field fails, and text made of spaces passes.
                if (rdgLocation.getCheckedRadioButtonId() == R.id.rdb_location_address &&
                        edtAddressLocation.getText().length() == 0) {
                    RapidAlertDialog.AlertDialogWithMessage(PharmacySearchActivity.this,
                            "Attenzione!",
                            "Inserire l'indirizzo desiderato");
                } else if (rdgOpening.getCheckedRadioButtonId() == R.id.rdb_opening_on_date &&
                        selectedDate == null) {
                    RapidAlertDialog.AlertDialogWithMessage(PharmacySearchActivity.this,
                            "Attenzione!",
                            "Inserire l'orario desiderato");
                } else {
                    // Drops a date picked earlier if the user then switched back to open now, so
                    // it is not returned.
                    if (rdgOpening.getCheckedRadioButtonId() != R.id.rdb_opening_on_date) {
                        selectedDate = null;
                    }

                    if (rdgLocation.getCheckedRadioButtonId() == R.id.rdb_location_address) {
                        // City and country are appended to narrow the geocoder; for example,
                        // typing "Via Roma 1" sends "Via Roma 1, Padova, Italia".
                        final String address = edtAddressLocation.getText().toString() + ", Padova, Italia";
                        MMProgressDialog.showInActivity(PharmacySearchActivity.this);
                        GeocoderAsyncTask geocoderAsyncTask =
                                new GeocoderAsyncTask(PharmacySearchActivity.this, address);

                        geocoderAsyncTask.setDelegate(new GeocoderAsyncTask.GeocoderAsyncTaskDelegate() {
                            @Override
                            public void geocoderSuccess(String locationAddressString, List<Address> addresses) {
                                // The progress dialog is removed first in both callbacks, so it is
                                // gone before either an alert or finish.
                                MMProgressDialog.removeFromActivity(PharmacySearchActivity.this);

                                // Only the first match is used; no match keeps the activity open
                                // with an alert, the same as a geocoder error.
                                if (addresses.size() > 0) {
                                    LatLng location = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());

                                    finish(selectedDate, location);
                                } else {
                                    RapidAlertDialog.AlertDialogWithMessage(PharmacySearchActivity.this,
                                            "Attenzione!",
                                            "Indirizzo non valido");
                                }
                            }

                            @Override
                            public void geocoderError(String locationAddressString, Exception ex) {
                                MMProgressDialog.removeFromActivity(PharmacySearchActivity.this);
                                RapidAlertDialog.AlertDialogWithMessage(PharmacySearchActivity.this,
                                        "Attenzione!",
                                        "Indirizzo non valido");
                            }
                        });
                        geocoderAsyncTask.execute();
                    } else {
                        // With current location chosen there is no geocoding, and the result
                        // carries no location extra.
                        finish(selectedDate, null);
                    }
                }
            }
        });
    }

    /**
     * Always returns RESULT_OK; a missing opening extra stands for open now and a missing location
     * extra for current location. The opening value written is the selectedDate field, which is
     * the same object both callers pass in.
     */
    private void finish(Date dateOpening, LatLng location) {
        Intent searchData = new Intent();
        if (dateOpening != null) {
            searchData.putExtra(EXTRA_SELECTED_OPENING, selectedDate);
        }
        if (location != null) {
            searchData.putExtra(EXTRA_SELECTED_LOCATION, location);
            searchData.putExtra(EXTRA_SELECTED_ADDRESS, edtAddressLocation.getText().toString());
        }
        setResult(Activity.RESULT_OK, searchData);
        finish();
    }


    /**
     * Opens the date picker at the given date, or at today when it is null; this activity receives
     * the choice in onDateSet.
     */
    private void showDatePicker(Date selectedDate) {
        final Calendar c = Calendar.getInstance();
        if (selectedDate != null) {
            c.setTime(selectedDate);
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(PharmacySearchActivity.this,
                this, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Called only from onDateSet, so selectedDate is already set; the 24-hour picker starts at its
     * hour and minute.
     */
    private void showTimePicker(Date selectedDate) {
        final Calendar c = Calendar.getInstance();
        if (selectedDate != null) {
            c.setTime(selectedDate);
        }
        // Current Hour
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(PharmacySearchActivity.this,
                PharmacySearchActivity.this,
                hour, minute, true);
        timePickerDialog.show();
    }


    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Starting from the old value keeps its time of day; for example, an old 10 March 14:30
        // and a pick of 2 April give 2 April 14:30, which the time picker then shows as its start.
        // The month is zero-based, as Calendar expects.
        final Calendar c = Calendar.getInstance();
        if (selectedDate != null) {
            c.setTime(selectedDate);
        }
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);

        selectedDate = c.getTime();
        edtOpeningOnDate.setText(dateFormat.format(selectedDate));

        // Chains straight into the time picker so that one action sets both day and time.
        showTimePicker(selectedDate);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        final Calendar c = Calendar.getInstance();
        // selectedDate is non-null here because the time picker opens only from onDateSet; hour
        // and minute replace the old ones, so 9:15 turns 2 April 14:30 into 2 April 09:15, and the
        // seconds carry over.
        c.setTime(selectedDate);
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);

        selectedDate = c.getTime();

        // The field already shows the new day from onDateSet. Cancelling the time picker keeps
        // that day with the earlier (or current) time.
        edtOpeningOnDate.setText(dateFormat.format(selectedDate));
    }
}
