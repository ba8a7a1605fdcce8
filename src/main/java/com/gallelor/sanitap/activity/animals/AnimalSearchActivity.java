/*
 * Lets the user edit an animal search filter and hands it back to the caller as an activity
 * result. onCreate reads the current parameters, the mode and the option lists from the launching
 * intent. It mirrors them into the gender and age segmented groups, the race and size spinners and
 * the location controls. The OK button in the custom action bar triggers onClick, which builds a
 * fresh parameter object from the widgets. For a typed address it first geocodes the text
 * asynchronously, then calls finish(parameters) to return the result.
 */
package com.gallelor.sanitap.activity.animals;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.MMProgressDialog.MMProgressDialog;
import com.gallelor.sanitap.support.utils.GeocoderAsyncTask;
import com.gallelor.sanitap.support.utils.RapidAlertDialog;
import com.gallelor.sanitap.wrapper.VeterinaryConfiguration;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

public class AnimalSearchActivity extends AppCompatActivity {

    /*****************************************************************
     * Static and instance declarations
     *****************************************************************/
    public static final String EXTRA_SEARCH_PARAMETERS = "search_parameters";
    /**
     * Key of the SearchOptions extra; its race and size lists feed the spinners and are used
     * without a null check, so the caller must always supply it.
     */
    public static final String EXTRA_SEARCH_OPTIONS = "search_options";
    /**
     * Key of a string extra holding the name of an AnimalSelectionActivity.ActivityMode constant;
     * onCreate parses it with valueOf, so a missing or unknown name throws.
     */
    public static final String EXTRA_MODE = "mode";
    private static final String LOG_TAG = AnimalSearchActivity.class.getSimpleName();
    VeterinaryConfiguration.SearchOptions _searchOptions;
    /**
     * Parameters passed in by the caller, possibly null; onClick keeps only their adoptability and
     * rebuilds every other field from the widgets.
     */
    VeterinarySearchParameters _searchParamenters;
    /**
     * Only AnimalAdopt changes the screen here, by hiding the location choice.
     */
    AnimalSelectionActivity.ActivityMode _mode;

    /*****************************************************************
     * View Bindings
     *****************************************************************/
    @BindView(R.id.rdg_location) RadioGroup _rdgLocation;
    @BindView(R.id.edt_address_location) EditText _edtLocation;
    @BindView(R.id.sg_gender) SegmentedGroup sgGender;
    @BindView(R.id.sg_age) SegmentedGroup sgAge;
    @BindView(R.id.edt_age) EditText edtAge;
    @BindView(R.id.spn_race) Spinner spnRaces;
    @BindView(R.id.spn_size) Spinner spnSize;

    /*****************************************************************
     * Lifecycle
     *****************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind below, which looks the bound views up in
        // the window's decor view.
        setContentView(R.layout.activity_animal_search);

        // General setup
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        LayoutInflater mInflater = getLayoutInflater();
        View mActionBarView = mInflater.inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        // Passing DISPLAY_SHOW_CUSTOM as the whole option mask turns the default title and home
        // display off, so only the inflated custom view is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.other_color_1)));

        // Setup title
        TextView txtTitle = (TextView) mActionBarView.findViewById(R.id.txt_title);
        txtTitle.setText("Ricerca avanzata");

        // Setup right button
        Button btnRightOption = (Button) mActionBarView.findViewById(R.id.btn_right_option);
        // The button's click reaches onClick through the ButterKnife binding, not through a
        // listener set here.
        btnRightOption.setText("OK");

        // Init view binding
        ButterKnife.bind(this);

        // Retrieve search parameters
        _searchParamenters = getIntent().getParcelableExtra(EXTRA_SEARCH_PARAMETERS);

        // Get mode and change views accordingly
        _mode = AnimalSelectionActivity.ActivityMode.valueOf( getIntent().getStringExtra(EXTRA_MODE));
        // In adopt mode the location group is hidden; otherwise a stored custom location
        // preselects the address option and puts the saved address text back in its field.
        if (_mode == AnimalSelectionActivity.ActivityMode.AnimalAdopt) {
            _rdgLocation.setVisibility(View.GONE);
        }
        else if (_searchParamenters != null && _searchParamenters.customLocation != null) {
            _rdgLocation.check(R.id.rdb_location_address);
            _edtLocation.setText(_searchParamenters.customAddress);
        }

        // Get search options and setup spinners
        _searchOptions = getIntent().getParcelableExtra(EXTRA_SEARCH_OPTIONS);
        // "Tutte" goes at index 0 of the lists taken from the intent extra, once: a recreated
        // activity gets the same extra back. Picking it returns the literal "Tutte" as race or
        // size, not null.
        if (!_searchOptions.sizes.contains("Tutte"))
            _searchOptions.sizes.add(0, "Tutte");
        if (!_searchOptions.races.contains("Tutte"))
            _searchOptions.races.add(0, "Tutte");
        spnSize.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, _searchOptions.sizes));
        spnRaces.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, _searchOptions.races));

        // Setup UI according to search parameters
        if (_searchParamenters != null) {
            // Gender
            if (_searchParamenters.gender == null)
                sgGender.check(R.id.rb_gender_all);
            else if ("M".equals(_searchParamenters.gender))
                sgGender.check(R.id.rb_gender_male);
            else
                sgGender.check(R.id.rb_gender_female);

            // Size
            int ix = _searchOptions.sizes.indexOf(_searchParamenters.size);
            // indexOf matches with equals, so a stored size of "Tutte" selects the inserted first
            // entry, and a value missing from the list gives -1.
            spnSize.setSelection(ix);

            // Race
            ix = _searchOptions.races.indexOf(_searchParamenters.race);
            spnRaces.setSelection(ix);

            // Age
            if (_searchParamenters.ageFilterSign == 0)
                sgAge.check(R.id.rb_age_all);
            else if (_searchParamenters.ageFilterSign == 1)
                sgAge.check(R.id.rb_age_more);
            else
                sgAge.check(R.id.rb_age_less);
            // The gender mapping above reads null as all, "M" as male and any other value as
            // female; the age sign reads 0 as all, 1 as more, anything else as less. The age text
            // is filled in even when the sign is 0, so an age of 0 shows as "0".
            edtAge.setText(String.valueOf(_searchParamenters.age));
        }
    }

    /**
     * Puts the parameters in a result intent under EXTRA_SEARCH_PARAMETERS with RESULT_OK and
     * closes the activity; the current-location path and the geocoder success path both end here.
     */
    private void finish(VeterinarySearchParameters parameters) {
        Intent searchData = new Intent();
        searchData.putExtra(EXTRA_SEARCH_PARAMETERS, parameters);
        setResult(RESULT_OK, searchData);
        finish();
    }

    @OnClick(R.id.btn_right_option)
    public void onClick(View Sender) {
        // Built from scratch on each click; adoptability is copied over because no widget on this
        // screen edits it.
        final VeterinarySearchParameters paramenters = new VeterinarySearchParameters();

        if (_searchParamenters != null)
        {
            paramenters.adoptability = _searchParamenters.adoptability;
        }

        // Get race
        paramenters.race = (String)spnRaces.getSelectedItem();

        // Get size
        paramenters.size = (String)spnSize.getSelectedItem();

        // Gender
        paramenters.gender = sgGender.getCheckedRadioButtonId() == R.id.rb_gender_all ?
                null : (sgGender.getCheckedRadioButtonId() == R.id.rb_gender_male ? "M" : "F");

        // Age
        try {
            // Any parse failure, such as empty text or "12a", leaves the age at 0.
            paramenters.age = Integer.parseInt(edtAge.getText().toString());
        }
        catch (Exception e) {
            paramenters.age = 0;
        }
        // Same mapping as onCreate in reverse: all gives 0, more gives 1, any other checked button
        // gives -1.
        paramenters.ageFilterSign =  sgAge.getCheckedRadioButtonId() == R.id.rb_age_all ?
                0 : (sgAge.getCheckedRadioButtonId() == R.id.rb_age_more ? 1 : -1);

        // Location
        if (_rdgLocation.getCheckedRadioButtonId() == R.id.rdb_location_current) {
            // Current location clears both custom fields and finishes at once, with no geocoding.
            paramenters.customLocation = null;
            paramenters.customAddress = null;
            this.finish(paramenters);
        }
        else {
            // Text of three characters or fewer is rejected before geocoding: "Roma" (4) is looked
            // up, "Bra" (3) gets the alert.
            if (_edtLocation.getText().length() > 3) {
                // The country suffix goes only into the geocoder query; customAddress later stores
                // the text exactly as typed.
                String address = _edtLocation.getText().toString() + ", Italia";
                // The progress overlay shown here is removed in both delegate callbacks, before
                // any result or alert.
                MMProgressDialog.showInActivity(this, R.drawable.dark_dialog_mask);
                GeocoderAsyncTask geocoderAsyncTask = new GeocoderAsyncTask(this, address);
                geocoderAsyncTask.setDelegate(new GeocoderAsyncTask.GeocoderAsyncTaskDelegate() {
                    @Override
                    public void geocoderSuccess(String address, List<Address> addresses) {
                        //removes loading
                        MMProgressDialog.removeFromActivity(AnimalSearchActivity.this);

                        // Change my location
                        if (addresses.size() > 0) {
                            paramenters.customAddress = _edtLocation.getText().toString();
                            // Only the first geocoder match supplies the coordinates; an empty
                            // list falls to the alert instead.
                            paramenters.customLocation = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                            AnimalSearchActivity.this.finish(paramenters);
                            // Runs after finish() has been requested, while the activity still has
                            // a window to take the focus from.
                            hideKeyboard();
                        } else {
                            RapidAlertDialog.AlertDialogWithMessage(AnimalSearchActivity.this, "Attenzione!", "Indirizzo non valido");
                        }
                    }

                    @Override
                    public void geocoderError(String address, Exception e) {
                        //removes loading
                        MMProgressDialog.removeFromActivity(AnimalSearchActivity.this);

                        RapidAlertDialog.AlertDialogWithMessage(AnimalSearchActivity.this, "Attenzione!", "Indirizzo non valido");
                    }
                });
                geocoderAsyncTask.execute();
            }
            else {
                RapidAlertDialog.AlertDialogWithMessage(this, "Attenzione!", "Indirizzo non valido");
            }
        }
    }

    /**
     * Hides the soft keyboard only if some view currently has focus, since its window token is
     * needed.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
