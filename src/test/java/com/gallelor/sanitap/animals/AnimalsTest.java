/*
 * Drives the section's activities under Robolectric against the replacement server, building each
 * screen from the intent the previous one really started. hubIntent gets the hub's intent from
 * launchActivity. listIntent clicks a hub button and waits for the list intent that follows the
 * configuration load, and firstAdoptableDogDetail taps the first row. Server answers arrive
 * asynchronously, so tests wait with ServerTestSupport.waitFor, which idles the main looper, on
 * visible results such as the count label. Failures are forced by pointing the static
 * VETERINARY_ENDPOINT elsewhere and restoring it in finally. Geocoding answers come from the
 * GeocoderResults shadow's static fields.
 */
package com.gallelor.sanitap.animals;

import static com.gallelor.sanitap.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.activity.animals.AnimalDetailActivity;
import com.gallelor.sanitap.activity.animals.AnimalHubActivity;
import com.gallelor.sanitap.activity.animals.AnimalSearchActivity;
import com.gallelor.sanitap.activity.animals.AnimalSelectionActivity;
import com.gallelor.sanitap.activity.animals.AnimalWTDActivity;
import com.gallelor.sanitap.activity.animals.AnimalWTDTextActivity;
import com.gallelor.sanitap.activity.animals.VeterinarySearchParameters;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.wrapper.Animal;
import com.gallelor.sanitap.wrapper.VeterinaryConfiguration;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The "4 Zampe" section from its hub, on the replacement server's veterinary data (jobs J1-J6). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnimalsTest.GeocoderResults.class)
public class AnimalsTest {

    /**
     * JUnit makes a new test instance per test, so this is the application of the running test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // ---- J1: the hub

    @Test
    public void hubLoadsTheConfigurationAndOpensTheListInTheChosenMode() {
        // Built from the intent launchActivity produces, not a bare one.
        AnimalHubActivity hub = start(AnimalHubActivity.class, hubIntent());
        assertEquals("4 Zampe", text(hub, R.id.txt_title));

        // Each click loads the configuration from the server before the list starts, hence
        // awaitStarted rather than an immediate read.
        for (String mode : new String[]{"AnimalAdopt", "AnimalLost"}) {
            click(hub.findViewById(mode.equals("AnimalAdopt") ? R.id.btn_animal_adopt : R.id.btn_animal_lost));
            Intent list = awaitStarted(hub);
            assertEquals(AnimalSelectionActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(mode, list.getStringExtra("mode"));
            // The configuration reaches the list parcelled in the "data" extra.
            VeterinaryConfiguration configuration = list.getParcelableExtra("data");
            assertEquals(7, configuration.availableFields.size()); // the inactive field is left out
            assertEquals(2, configuration.offices.size());
        }
        click(hub.findViewById(R.id.btn_animal_what_to_do));
        // This screen's intent is already queued once the click returns, so no wait is needed.
        assertEquals(AnimalWTDActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hubShowsTheNetworkErrorAndStaysWhenTheConfigurationFails() {
        String endpoint = SaniTapClient.VETERINARY_ENDPOINT;
        // The field is static, so without the finally below the change would leak into later tests
        // of the run. Requests under this path fail.
        SaniTapClient.VETERINARY_ENDPOINT = endpoint + "missing/";
        try {
            AnimalHubActivity hub = start(AnimalHubActivity.class, hubIntent());
            click(hub.findViewById(R.id.btn_animal_adopt));
            // The error dialog appears only once the failed request has come back.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(app.getString(R.string.network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // No list is started when the configuration fails.
            assertNull(shadowOf(hub).getNextStartedActivity());
            assertNull(hub.findViewById(R.id.lay_dialog_root)); // the progress overlay is gone
        } finally {
            SaniTapClient.VETERINARY_ENDPOINT = endpoint;
        }
    }

    // ---- J2: the dog list

    @Test
    public void adoptListShowsTheAdoptableDogsWithoutMapAndARowOpensTheDetail() {
        AnimalSelectionActivity list = start(AnimalSelectionActivity.class, listIntent(R.id.btn_animal_adopt));
        // Waits on the count label, which is filled once the dogs have loaded.
        awaitCount(list, 4);
        assertEquals("Vorrei un cane in affidamento", text(list, R.id.txt_title));
        // Adoption mode hides the map.
        assertEquals(View.GONE, list.findViewById(R.id.mv_animals).getVisibility());
        View row = row(list, 0);
        assertEquals("Meticcio - Media", text(row, R.id.txt_row_animal_label));
        assertEquals("Trovato il 2 novembre 2023", text(row, R.id.txt_row_animal_finddate));
        assertEquals("in Via della Provvidenza 70, Rubano", text(row, R.id.txt_row_animal_address));
        // Adoption rows show no distance.
        assertEquals(View.GONE, row.findViewById(R.id.txt_row_animal_location_distance).getVisibility());
        assertEquals("in --, --", text(row(list, 3), R.id.txt_row_animal_address)); // no address on the server

        ListView lst = view(list, R.id.lst_animals);
        // Tapping the third row opens the detail with that dog, its office and the configuration's
        // fields.
        lst.performItemClick(row(list, 2), 2, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(AnimalDetailActivity.class.getName(), detail.getComponent().getClassName());
        // 43, 4 and 7 come from the server's data for that dog.
        assertEquals(43, ((Animal) detail.getParcelableExtra("animal")).id);
        assertEquals(4, ((VeterinaryConfiguration.VeterinaryOffice) detail.getParcelableExtra("office")).id);
        assertEquals(7, detail.getParcelableArrayListExtra("fields").size());
    }

    @Test
    public void lostListSortsByDistanceFromTheDeviceAndHighlightsMarkers() {
        // The permission and a last known GPS fix are in place before the list starts, so it sorts
        // from this point.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location(45.3000, 12.0355, 20)); // Piove di Sacco
        AnimalSelectionActivity list = start(AnimalSelectionActivity.class, listIntent(R.id.btn_animal_lost));
        awaitCount(list, 2);
        GoogleMap map = ((MapView) list.findViewById(R.id.mv_animals)).getMap();
        // Distances fill in once the location arrives. formatDistance shows "-" until then and "
        // m" below 1 km, so the nearer dog is within 1 km and, by the next assertions, the other
        // is 1 km or more away.
        waitFor(() -> text(row(list, 0), R.id.txt_row_animal_location_distance).endsWith(" m"));

        assertEquals("Ho smarrito il mio cane", text(list, R.id.txt_title));
        assertEquals("Jack Russell - Piccola", text(row(list, 0), R.id.txt_row_animal_label)); // the nearer one first
        assertTrue(text(row(list, 1), R.id.txt_row_animal_location_distance).endsWith(" km"));
        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        // The first marker is the nearer dog's.
        assertEquals("Cane - Jack Russell", markers.get(0).getTitle());
        assertNotNull(map.getLastCameraUpdate());

        ListView lst = view(list, R.id.lst_animals);
        // A long press on row 1 is consumed, dims marker 0 to 0.3 and opens marker 1's info
        // window. Clicking marker 0 then checks row 0 and brings marker 1 back to full alpha.
        assertTrue(lst.getOnItemLongClickListener().onItemLongClick(lst, null, 1, 1));
        assertEquals(0.3f, markers.get(0).getAlpha(), 0.001);
        assertTrue(markers.get(1).isInfoWindowShown());
        map.clickMarker(markers.get(0));
        assertEquals(0, lst.getCheckedItemPosition());
        assertEquals(1f, markers.get(1).getAlpha(), 0.001);
    }

    @Test
    public void grantingLocationOnTheLostListTurnsOnTheDevicesPosition() {
        AnimalSelectionActivity list = start(AnimalSelectionActivity.class, listIntent(R.id.btn_animal_lost));
        // With the permission not granted, the list asks for it on start.
        waitFor(() -> shadowOf(list).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not answer the request itself, so the grant is made and the result
        // delivered by hand.
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // Granting turns on the map's my-location layer.
        assertTrue(((MapView) list.findViewById(R.id.mv_animals)).getMap().isMyLocationEnabled());
    }

    @Test
    public void lostListShowsTheNetworkErrorWhenTheDogsFail() {
        // Built before the endpoint changes, so the hub's configuration load succeeds and only the
        // list's dog request fails.
        Intent intent = listIntent(R.id.btn_animal_lost);
        String endpoint = SaniTapClient.VETERINARY_ENDPOINT;
        SaniTapClient.VETERINARY_ENDPOINT = endpoint + "missing/";
        try {
            AnimalSelectionActivity list = start(AnimalSelectionActivity.class, intent);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(app.getString(R.string.network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertNull(list.findViewById(R.id.lay_dialog_root)); // the progress overlay is gone
        } finally {
            SaniTapClient.VETERINARY_ENDPOINT = endpoint;
        }
    }

    // ---- J3: the advanced search, and the list reloading with its result

    @Test
    public void adoptSearchReturnsTheFiltersAndTheListReloadsWithThem() {
        AnimalSelectionActivity list = start(AnimalSelectionActivity.class, listIntent(R.id.btn_animal_adopt));
        awaitCount(list, 4);
        click(list.findViewById(R.id.btn_animals_search));
        // Started for a result; the same intent is handed back through receiveResult below.
        Intent searchIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        AnimalSearchActivity search = start(AnimalSearchActivity.class, searchIntent);
        // Location choices are hidden in adoption mode.
        assertEquals(View.GONE, search.findViewById(R.id.rdg_location).getVisibility());

        ((android.widget.RadioButton) search.findViewById(R.id.rb_gender_male)).setChecked(true);
        Spinner size = view(search, R.id.spn_size);
        assertEquals("Tutte", size.getSelectedItem());
        size.setSelection(1); // "Grande"
        click(search.findViewById(R.id.btn_right_option));

        // Adoption searches carry adoptability 1 and lost ones, further down, carry 2. With no
        // location chosen, customLocation stays null.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        VeterinarySearchParameters parameters = shadowOf(search).getResultIntent().getParcelableExtra("search_parameters");
        assertEquals("M", parameters.gender);
        assertEquals("Grande", parameters.size);
        assertEquals(1, parameters.adoptability);
        assertNull(parameters.customLocation);

        // Feeding the result back reloads the list with the filters, leaving one dog.
        shadowOf(list).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        awaitCount(list, 1);
        assertEquals("Pastore tedesco - Grande", text(row(list, 0), R.id.txt_row_animal_label));
    }

    @Test
    public void lostSearchGeocodesTheAddressOrSaysItIsNotValid() {
        // The shadow's fields are static and survive earlier tests, so they are reset first.
        GeocoderResults.results = new ArrayList<>();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AnimalSelectionActivity list = start(AnimalSelectionActivity.class, listIntent(R.id.btn_animal_lost));
        awaitCount(list, 2);
        click(list.findViewById(R.id.btn_animals_search));
        Intent searchIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        AnimalSearchActivity search = start(AnimalSearchActivity.class, searchIntent);
        ((android.widget.RadioButton) search.findViewById(R.id.rdb_location_address)).setChecked(true);
        TextView address = view(search, R.id.edt_address_location);

        for (String typed : new String[]{"Pd", "Via Inesistente 1"}) { // too short; not found
            address.setText(typed);
            // Cleared each round, so the check below sees only this click's query.
            GeocoderResults.asked = null;
            click(search.findViewById(R.id.btn_right_option));
            // Waits for a showing dialog, since the previous round's dismissed one is still the
            // latest.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals("Indirizzo non valido", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // "Pd", being 3 characters or fewer, never reaches the geocoder. The longer text is
            // asked for with ", Italia" appended and, with no results, is refused as well.
            assertEquals(typed.length() > 3 ? typed + ", Italia" : null, GeocoderResults.asked);
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            // An invalid address leaves the search open.
            assertFalse(search.isFinishing());
        }

        Address found = new Address(Locale.ITALY);
        found.setLatitude(45.2973);
        found.setLongitude(12.0355);
        // One result makes the address valid, so the search finishes with its coordinates.
        GeocoderResults.results = Collections.singletonList(found);
        address.setText("Via Roma 100, Piove di Sacco");
        click(search.findViewById(R.id.btn_right_option));
        // Finishing may come after the click returns, so it is awaited.
        waitFor(search::isFinishing);
        VeterinarySearchParameters parameters = shadowOf(search).getResultIntent().getParcelableExtra("search_parameters");
        assertEquals("Via Roma 100, Piove di Sacco", parameters.customAddress);
        assertEquals(12.0355, parameters.customLocation.longitude, 1e-9);
        assertEquals(2, parameters.adoptability);

        // the list sorts from that place and marks it on the map
        shadowOf(list).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        GoogleMap map = ((MapView) list.findViewById(R.id.mv_animals)).getMap();
        ListView lst = view(list, R.id.lst_animals);
        waitFor(() -> lst.getAdapter().getCount() == 2); // reloaded
        // Two dog markers plus a third for the chosen place, titled with its address.
        assertEquals(3, map.getMarkers().size());
        assertEquals("Jack Russell - Piccola", text(row(list, 0), R.id.txt_row_animal_label));
        // Sorting from the chosen place still puts the Jack Russell first.
        assertEquals("Via Roma 100, Piove di Sacco", map.getMarkers().get(2).getTitle());
    }

    // ---- J4: a dog's detail

    @Test
    public void detailShowsTheConfiguredFieldsAndContactsTheKennel() {
        // Granted up front, so confirming the call places it without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        AnimalDetailActivity detail = firstAdoptableDogDetail();

        // The title sits in the action bar's custom view.
        assertEquals("Meticcio", ((TextView) detail.getSupportActionBar().getCustomView().findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Canile Sanitario di Padova", text(detail, R.id.txt_office_name));
        assertEquals("Via della Provvidenza 70, Rubano(PD)", text(detail, R.id.txt_office_address));
        ListView details = view(detail, R.id.lst_details);
        assertEquals(7, details.getAdapter().getCount());
        // Rows are built straight from the adapter: row 0 holds the name and row 5 the date in
        // Italian.
        assertEquals("Nome", text(details.getAdapter().getView(0, null, details), R.id.txt_row_animal_detail_key));
        assertEquals("Birba", text(details.getAdapter().getView(0, null, details), R.id.txt_row_animal_detail_value));
        assertEquals("2 novembre 2023", text(details.getAdapter().getView(5, null, details), R.id.txt_row_animal_detail_value));

        click(detail.findViewById(R.id.btn_animal_detail_call));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vuoi chiamare per ulteriori informazioni?", shadowOf(ask).getMessage().toString());
        // Confirming with the positive button starts ACTION_CALL on the office number.
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:049 8216700", call.getData().toString());

        click(detail.findViewById(R.id.btn_animal_detail_email));
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does.
        Intent email = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("canile.padova@example.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        View fullScreen = detail.findViewById(R.id.lay_full_screen);
        assertEquals(View.GONE, fullScreen.getVisibility());
        click(detail.findViewById(R.id.btn_go_fullscreen));
        // Advances the clock 500 ms so the transition ends before its visibility and alpha are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, fullScreen.getVisibility());
        assertEquals(1f, fullScreen.getAlpha(), 0.001);
        click(detail.findViewById(R.id.btn_dismiss_full_screen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, fullScreen.getVisibility());
        assertNotNull(detail.findViewById(R.id.img_image)); // the pager's page, an AnimalImageFragment
    }

    @Test
    public void detailPlacesNoCallWhenThePhonePermissionIsRefused() {
        // Each test starts with a new application, so CALL_PHONE is not granted here.
        AnimalDetailActivity detail = firstAdoptableDogDetail();
        click(detail.findViewById(R.id.btn_animal_detail_call));
        click(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // A refusal must lead to no call.
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // the system's permission question is all that started
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(detail).getNextStartedActivity().getAction());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    // ---- J5, J6: what to do

    @Test
    public void whatToDoListOpensTheMatchingText() {
        AnimalHubActivity hub = start(AnimalHubActivity.class, hubIntent());
        click(hub.findViewById(R.id.btn_animal_what_to_do));
        AnimalWTDActivity wtd = start(AnimalWTDActivity.class, shadowOf(hub).getNextStartedActivity());
        String[] titles = app.getResources().getStringArray(R.array.animals_wtd_titles);
        ListView lst = view(wtd, R.id.lst_animals_wtd);
        // One row per title in the string array.
        assertEquals(titles.length, lst.getAdapter().getCount());

        // Position 1 opens the second title's text; the clicked view is not needed.
        lst.performItemClick(null, 1, 1);
        AnimalWTDTextActivity text = start(AnimalWTDTextActivity.class, shadowOf(wtd).getNextStartedActivity());
        assertEquals(titles[1], ((TextView) text.getSupportActionBar().getCustomView().findViewById(R.id.txt_title)).getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.animals_wtd_texts)[1], text(text, R.id.txt_text));
    }

    // ---- helpers

    /** The hub as MainActivity opens it, from an activity. */
    private Intent hubIntent() {
        // A plain activity with no intent, present only as the context launchActivity starts from.
        Activity home = start(Activity.class, null);
        AnimalHubActivity.launchActivity(home);
        return shadowOf(home).getNextStartedActivity();
    }

    /** The list as the hub opens it after loading the configuration. */
    private Intent listIntent(int button) {
        AnimalHubActivity hub = start(AnimalHubActivity.class, hubIntent());
        click(hub.findViewById(button));
        // The list intent is queued only after the configuration loads.
        return awaitStarted(hub);
    }

    /** The detail of the adoption list's first dog, as the list opens it. */
    private AnimalDetailActivity firstAdoptableDogDetail() {
        AnimalSelectionActivity list = start(AnimalSelectionActivity.class, listIntent(R.id.btn_animal_adopt));
        // Waits for the four adoptable dogs before tapping the first.
        awaitCount(list, 4);
        ((ListView) list.findViewById(R.id.lst_animals)).performItemClick(row(list, 0), 0, 0);
        return start(AnimalDetailActivity.class, shadowOf(list).getNextStartedActivity());
    }

    /** A tap; ButterKnife re-enables taps in a posted runnable, which runs here. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start, post-create and resume, then makes the activity visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent awaitStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
        // array instead of asking again.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void awaitCount(AnimalSelectionActivity list, int count) {
        // For example, a count of 4 matches the label "Trovati 4 cani".
        waitFor(() -> String.format("Trovati %d cani", count).equals(text(list, R.id.txt_animal_count)));
    }

    private static View row(AnimalSelectionActivity list, int position) {
        ListView lst = view(list, R.id.lst_animals);
        // A row freshly built by the adapter, independent of what the list has laid out.
        return lst.getAdapter().getView(position, null, lst);
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V view(Activity activity, int id) {
        // Unchecked: a wrong target type shows up as a ClassCastException where the result is
        // assigned.
        return (V) activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * A GPS fix with the given accuracy in metres, stamped with the current time.
     */
    private static Location location(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The platform geocoder with the answers a test sets: none unless told, and the last name asked for. */
    @Implements(android.location.Geocoder.class)
    public static class GeocoderResults {
        /**
         * Static, so they outlive a test; the lost search test sets them before use.
         */
        static List<Address> results = new ArrayList<>();
        static String asked;

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            asked = locationName;
            return results;
        }
    }
}
