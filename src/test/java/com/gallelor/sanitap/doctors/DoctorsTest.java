/*
 * Tests the family-doctor screens under Robolectric against the server's doctor list. Before each
 * test, loadDoctors fetches that list through the client and writes it into the shared database
 * helper, and after each test forgetDoctors empties the database again. Each test starts an
 * activity with the static helpers and idles the main looper after clicks. It moves from screen to
 * screen by taking the intent the current activity started and launching the next activity with
 * it: from the office list to the office detail and its timetable, or from favourites to the
 * office choice and one office. Positions come in as a seeded last known location or as an
 * advanced-search result, and a custom Geocoder shadow records whether geocoding ever ran on the
 * main thread.
 */
package com.gallelor.sanitap.doctors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.ServerTestSupport;
import com.gallelor.sanitap.activity.doctors.DoctorOfficeActivity;
import com.gallelor.sanitap.activity.doctors.DoctorOfficeSelectionActivity;
import com.gallelor.sanitap.activity.doctors.DoctorOfficeTimetableActivity;
import com.gallelor.sanitap.activity.doctors.DoctorSearchActivity;
import com.gallelor.sanitap.activity.doctors.DoctorSelectionActivity;
import com.gallelor.sanitap.activity.doctors.DoctorsActivity;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.support.db.Doctor;
import com.gallelor.sanitap.support.db.DoctorOffice;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Family doctors (B1 D1-D9) on the replacement server's list, loaded into the database as MainActivity loads it. */
@RunWith(RobolectricTestRunner.class)
public class DoctorsTest {

    /**
     * Robolectric's application for the current test, used to build intents, grant permissions and
     * read broadcasts.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** MainActivity's doctors tile: apis/lista_medici into the database. */
    @Before
    public void loadDoctors() throws Exception {
        // The callback-based fetch is wrapped so its reply can be read here; r.object holds the
        // JSON array.
        ServerTestSupport.Reply<JSONArray> r = ServerTestSupport.call(cb -> SaniTapClient.getInstance().getMedics(cb));
        // Non-favourite doctors are removed before inserting, so rows don't pile up across tests;
        // favourites survive this delete.
        SaniTapDBHelper.getInstance().deleteAllNonFavoriteDoctor();
        List<JSONObject> medics = new ArrayList<>();
        // Each array entry wraps its doctor under the key "medico", and only that inner object
        // goes to the bulk insert.
        for (int i = 0; i < r.object.length(); i++) medics.add(r.object.getJSONObject(i).getJSONObject("medico"));
        SaniTapDBHelper.getInstance().bulkInsertMedicsFromJSONs(medics);
    }

    /** The database helper outlives the test's application: leave it without doctors for the next test. */
    @After
    public void forgetDoctors() {
        // Favourites survive deleteAllNonFavoriteDoctor, so every doctor is unmarked first, and
        // the delete then removes them all.
        for (Doctor d : SaniTapDBHelper.getInstance().getAllDoctors()) SaniTapDBHelper.getInstance().setDoctorFavorite(d.code, false);
        SaniTapDBHelper.getInstance().deleteAllNonFavoriteDoctor();
    }

    /**
     * setup() takes the activity through create, start and resume, and idling the main looper then
     * runs work the activity posted on the way.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click lets posted work and dialogs appear before the test looks.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static GoogleMap map(Activity a, int id) {
        return ((MapView) a.findViewById(id)).getMap();
    }

    DoctorSelectionActivity openOffices() {
        return start(DoctorSelectionActivity.class, new Intent(app, DoctorSelectionActivity.class));
    }

    @Test
    public void listsTheOfficesWithCoordinatesNearestFirstAndFilters() {
        // Location permission plus a seeded last known GPS fix give the list a position as soon as
        // it opens, with no simulated update needed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(45.3830);
        l.setLongitude(11.8710);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        DoctorSelectionActivity a = openOffices();
        ListView list = a.findViewById(R.id.lst_doctors);
        GoogleMap map = map(a, R.id.mv_doctor_offices);

        // six offices, the one in Abano Terme has no coordinates
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(6, map.getMarkers().size());
        View first = list.getAdapter().getView(0, null, list);
        // Names and addresses are compared ignoring case, so the checks don't depend on how the
        // rows capitalise them.
        assertTrue(text(first, R.id.txt_row_generic_location_title).equalsIgnoreCase("Dott. Marco Ferraro"));
        assertTrue(text(first, R.id.txt_row_generic_location_subtitle).equalsIgnoreCase("Via Guizza 80, Padova"));
        assertTrue(text(first, R.id.txt_row_generic_location_distance).endsWith(" m"));
        // The nearest office comes first both as row 0 and as marker 0.
        assertEquals("Dott. Marco Ferraro", map.getMarkers().get(0).getTitle());

        ((TextView) a.findViewById(R.id.edt_doctor_search)).setText("zan");
        // Typing in the search field filters the rows and the markers together: two offices match
        // "zan".
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, map.getMarkers().size());
        assertTrue(text(list.getAdapter().getView(1, null, list), R.id.txt_row_generic_location_title).equalsIgnoreCase("Dott. Elena Zanon"));
    }

    @Test
    public void highlightsBothWaysAndOpensAnOffice() {
        DoctorSelectionActivity a = openOffices();
        ListView list = a.findViewById(R.id.lst_doctors);
        GoogleMap map = map(a, R.id.mv_doctor_offices);
        // With no position, the distance column shows a single dash.
        assertEquals("-", text(list.getAdapter().getView(0, null, list), R.id.txt_row_generic_location_distance));

        // A long click on row 3 shows marker 3's info window, fades the other markers to alpha 0.3
        // and checks the row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 0);
        List<Marker> markers = map.getMarkers();
        assertTrue(markers.get(3).isInfoWindowShown());
        assertEquals(0.3f, markers.get(0).getAlpha(), 0);
        assertEquals(3, list.getCheckedItemPosition());
        // Clicking marker 1 checks row 1 and brings marker 3 back to full alpha, so highlighting
        // works from the map to the list too.
        map.clickMarker(markers.get(1));
        assertEquals(1, list.getCheckedItemPosition());
        assertEquals(1f, markers.get(3).getAlpha(), 0);

        // A plain click opens the office screen, passing the office and its doctor as parcelable
        // extras.
        list.performItemClick(null, 1, 0);
        Intent office = shadowOf(a).getNextStartedActivity();
        assertEquals(DoctorOfficeActivity.class.getName(), office.getComponent().getClassName());
        assertEquals(list.getAdapter().getItem(1), office.getParcelableExtra("doctor_office"));
        // The doctor extra is the one the office belongs to: its code equals the office's
        // doctorID.
        assertEquals(((DoctorOffice) list.getAdapter().getItem(1)).doctorID, ((Doctor) office.getParcelableExtra("doctor")).code);
    }

    @Test
    public void advancedSearchChecksTheAddressAndASearchedPlaceBecomesTheReference() {
        DoctorSelectionActivity a = openOffices();
        click(a, R.id.btn_doctor_search);
        // Robolectric only records the launch, so the test starts the search activity itself from
        // the captured intent.
        Intent launch = shadowOf(a).getNextStartedActivityForResult().intent;
        DoctorSearchActivity s = start(DoctorSearchActivity.class, launch);
        // The confirm button sits in the action bar's custom view, not in the content layout.
        Button ok = s.getActionBar().getCustomView().findViewById(R.id.btn_right_option);

        ((RadioGroup) s.findViewById(R.id.rdg_location)).check(R.id.rdb_location_address);
        // Choosing the address option with no address typed brings up an alert instead of
        // finishing.
        ok.performClick();
        assertEquals("Inserire l'indirizzo desiderato", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((RadioGroup) s.findViewById(R.id.rdg_location)).check(R.id.rdb_location_current);
        ((CheckBox) s.findViewById(R.id.chk_available)).setChecked(true);
        // The current-location option with "only available" ticked finishes, returning
        // only_available and no selected location.
        ok.performClick();
        assertTrue(s.isFinishing());
        assertTrue(shadowOf(s).getResultIntent().getBooleanExtra("only_available", false));
        assertFalse(shadowOf(s).getResultIntent().hasExtra("selected_location"));

        // what the search answers for a geocoded "Via Facciolati 40"
        shadowOf(a).receiveResult(launch, Activity.RESULT_OK, new Intent()
                .putExtra("selected_location", new LatLng(45.3989, 11.8950)).putExtra("selected_address", "Via Facciolati 40"));
        ListView list = a.findViewById(R.id.lst_doctors);
        // After the result, offices are ordered by distance from the searched point.
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.txt_row_generic_location_title).equalsIgnoreCase("Dott. Chiara Furlan"));
        // Marker 0 is now the reference point, drawn with the platform's my-location icon.
        assertEquals(android.R.drawable.ic_menu_mylocation, map(a, R.id.mv_doctor_offices).getMarkers().get(0).getIcon().getResourceId());
        click(a, R.id.btn_doctor_search);
        // Opening the search again passes back the address last chosen.
        assertEquals("Via Facciolati 40", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("selected_address"));
    }

    @Test
    public void officeDetailTogglesTheFavouriteCallsRoutesAndShowsTheTimetable() {
        // CALL_PHONE is granted, so the call click below can start ACTION_CALL.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        DoctorSelectionActivity a = openOffices();
        ((TextView) a.findViewById(R.id.edt_doctor_search)).setText("bianchi");
        ListView list = a.findViewById(R.id.lst_doctors);
        list.performItemClick(null, 0, 0);
        DoctorOfficeActivity d = start(DoctorOfficeActivity.class, shadowOf(a).getNextStartedActivity());

        assertEquals("Medico di Medicina Generale", text(d.getActionBar().getCustomView(), R.id.txt_title));
        assertTrue(text(d.getWindow().getDecorView(), R.id.txt_doctor_office_address).equalsIgnoreCase("Via Altinate 30, Padova"));
        assertEquals(1, map(d, R.id.mv_doctor_office_location).getMarkers().size());
        // Toggling the favourite changes the button text, marks doctor 1001 in the database and
        // sends the FAVORITE_DOCTOR_UPDATE broadcast.
        click(d, R.id.btn_doctor_office_add_to_favorite);
        assertEquals("Rimuovi dai preferiti", text(d.getWindow().getDecorView(), R.id.btn_doctor_office_add_to_favorite));
        assertEquals(1001, SaniTapDBHelper.getInstance().getFavoriteDoctors().get(0).code);
        assertEquals("FAVORITE_DOCTOR_UPDATE", shadowOf(app).getBroadcastIntents().get(0).getAction());

        click(d, R.id.btn_doctor_office_call);
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:049 8712345", call.getDataString());
        click(d, R.id.btn_doctor_office_route);
        // The route intent navigates to the office's address, not to its coordinates.
        assertEquals("google.navigation:q=Via Altinate 30, Padova", shadowOf(d).getNextStartedActivity().getData().toString());

        click(d, R.id.btn_doctor_office_times);
        DoctorOfficeTimetableActivity t = start(DoctorOfficeTimetableActivity.class, shadowOf(d).getNextStartedActivity());
        View root = t.getWindow().getDecorView();
        // Timetable cells are indexed slots; empty ones read "--", and the others show what the
        // office's data holds.
        assertEquals("08:30-12:00", text(root, R.id.txt_timetable_0));
        assertEquals("--", text(root, R.id.txt_timetable_1));
        assertEquals("15:00-18:30", text(root, R.id.txt_timetable_3));
        assertEquals("*", text(root, R.id.txt_timetable_8));
        assertEquals("--", text(root, R.id.txt_timetable_10));
    }

    @Test
    public void favouriteDoctorsSearchTheDatabaseAndOpenTheirOffices() {
        // A doctor is marked as favourite before the activity starts, so the list opens with that
        // doctor alone.
        SaniTapDBHelper.getInstance().setDoctorFavorite(1004, true);
        DoctorsActivity a = start(DoctorsActivity.class, new Intent(app, DoctorsActivity.class));
        ListView list = a.findViewById(R.id.lst_doctors);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Dott. Paolo Schiavon", text(list.getAdapter().getView(0, null, list), R.id.txt_row_generic_label));

        // one office: straight to it (Dr Schiavon has no phone: the call is off)
        list.performItemClick(null, 0, 0);
        DoctorOfficeActivity office = start(DoctorOfficeActivity.class, shadowOf(a).getNextStartedActivity());
        assertFalse(office.findViewById(R.id.btn_doctor_office_call).isEnabled());

        ((TextView) a.findViewById(R.id.txt_search_doctor)).setText("BIAN");
        // Typing a search hides the favourites heading, and the results come from the whole
        // database, not just favourites.
        assertEquals(View.GONE, a.findViewById(R.id.txt_doctors_favorite).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        // two offices: the choice between them first
        list.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_doctors_favorite).getVisibility());
        DoctorOfficeSelectionActivity choice = start(DoctorOfficeSelectionActivity.class, shadowOf(a).getNextStartedActivity());
        ListView offices = choice.findViewById(R.id.lst_doctor_offices);
        assertEquals(2, offices.getAdapter().getCount());
        // An office row puts the city in the title, the street and house number in the
        // description, and "-" as distance while no position is known.
        View row = offices.getAdapter().getView(1, null, offices);
        assertEquals("Padova", text(row, R.id.txt_row_generic_location_title));
        assertEquals("Via Tiziano Aspetti, 120", text(row, R.id.txt_row_generic_location_description));
        assertEquals("-", text(row, R.id.txt_row_generic_location_distance));
        offices.performItemClick(null, 1, 0);
        Intent open = shadowOf(choice).getNextStartedActivity();
        // The street field holds no house number; the row's description adds it after a comma.
        assertEquals("Via Tiziano Aspetti", ((DoctorOffice) open.getParcelableExtra("doctor_office")).street);

        SaniTapDBHelper.getInstance().setDoctorFavorite(1002, true);
        // The activity listens for the update broadcast and reloads, after which the list holds
        // two entries.
        a.sendBroadcast(new Intent("FAVORITE_DOCTOR_UPDATE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    @Config(shadows = GeocoderOffTheMainThread.class)
    public void theOfficesAreGeocodedOffTheMainThread() {
        // The choice screen is given the doctor and that doctor's offices straight from the
        // database.
        Intent intent = new Intent(app, DoctorOfficeSelectionActivity.class)
                .putExtra("doctor", SaniTapDBHelper.getInstance().getDoctorWithCode(1001))
                .putExtra("doctor_offices", SaniTapDBHelper.getInstance().getDoctorOfficeForDoctorCode(1001));
        DoctorOfficeSelectionActivity a = start(DoctorOfficeSelectionActivity.class, intent);
        // Geocoding runs in the background, so the test polls until both offices have markers.
        ServerTestSupport.waitFor(() -> map(a, R.id.mv_doctor_offices).getMarkers().size() == 2);
        assertFalse(GeocoderOffTheMainThread.askedOnMainThread);
    }

    /** The platform geocoder placing every address in Padova, and whether it was ever asked on the main thread. */
    @Implements(Geocoder.class)
    public static class GeocoderOffTheMainThread {
        /**
         * Volatile, because the shadow writes it on the geocoding thread and the test reads it on
         * its own thread.
         */
        static volatile boolean askedOnMainThread;

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            // The OR-assignment keeps the flag set once any call has come from the main looper.
            askedOnMainThread |= Looper.myLooper() == Looper.getMainLooper();
            // Every name resolves to the same single point, so each office gets coordinates.
            Address padova = new Address(Locale.ITALY);
            padova.setLatitude(45.4064);
            padova.setLongitude(11.8768);
            return Collections.singletonList(padova);
        }
    }
}
