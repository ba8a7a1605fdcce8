/*
 * Exercises the duty pharmacy screens: the selection list with its map, the advanced search form
 * and the detail page, fed with pharmacies fetched from the server through SaniTapClient. Each
 * screen is built by start, which drains the main looper so posted list and map work has run
 * before any assertion. Location is set through the shadow LocationManager and granted
 * permissions, so each test decides whether distances and the user's location layer are available.
 * Answers from the form reach the list through receiveResult, and later server lookups are awaited
 * with ServerTestSupport.waitFor.
 */
package com.gallelor.sanitap.pharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.ServerTestSupport;
import com.gallelor.sanitap.activity.pharmacy.PharmacyDetailActivity;
import com.gallelor.sanitap.activity.pharmacy.PharmacySearchActivity;
import com.gallelor.sanitap.activity.pharmacy.PharmacySelectionActivity;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.support.db.Pharmacy;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Pharmacies on duty (B1 P1-P7), on the replacement server's roster, opened as MainActivity opens them. */
@RunWith(RobolectricTestRunner.class)
public class PharmacyTest {

    /** Monday 8 January 2024, 10:00 in Padova: every pharmacy of the server is open. */
    static final Date MONDAY_MORNING = new Date(1704704400000L);

    /**
     * The application of the running test, used for granted permissions, the location service and
     * the recorded broadcasts.
     */
    final Application app = RuntimeEnvironment.getApplication();

    static Pharmacy[] onDuty(Date at) {
        // ServerTestSupport.call turns the client's callback into a Reply whose status and object
        // are read here; the date is passed to the client as given, null included.
        ServerTestSupport.Reply<Pharmacy[]> r = ServerTestSupport.call(cb -> SaniTapClient.getInstance().getAvailablePharmacy(at, cb));
        // Any status other than 200 fails the calling test before its screens are opened.
        assertEquals(200, r.code());
        return r.object;
    }

    /** The device is in Piazza dei Signori, with location on and granted. */
    void deviceInTheCentre() {
        // Fine location is granted so the screens may read the last known position set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(45.4077);
        l.setLongitude(11.8734);
        l.setTime(System.currentTimeMillis());
        // Only a last known GPS fix is set on the shadow manager, so screens asking for the last
        // known location get this point.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        // Idling runs the tasks queued on the main looper during setup, so asynchronous view and
        // map updates are done before the caller inspects the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    PharmacySelectionActivity openList(Pharmacy[] pharmacies) {
        // The fetched array travels as the "pharmacies" extra, the same way the tests below pass
        // it for each list.
        return start(PharmacySelectionActivity.class, new Intent(app, PharmacySelectionActivity.class).putExtra("pharmacies", pharmacies));
    }

    static GoogleMap map(Activity a, int id) {
        // Finds the MapView by id and returns its map, used for marker, camera and location-layer
        // checks.
        return ((MapView) a.findViewById(id)).getMap();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        // The main looper is drained after the click so anything the click posted has run before
        // the next assertion.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A dialog button: its click reaches the listener through the main looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsThePharmaciesOnDutyOnTheMapNearestFirst() {
        deviceInTheCentre();
        // A null date is passed here instead of the fixed MONDAY_MORNING used by the other tests.
        Pharmacy[] fetched = onDuty(null);
        PharmacySelectionActivity a = openList(fetched);

        ListView list = a.findViewById(R.id.lst_pharmacies);
        GoogleMap map = map(a, R.id.mv_pharmacies);
        // List rows and map markers must both match the fetched count, one marker per pharmacy.
        assertEquals(fetched.length, list.getAdapter().getCount());
        assertEquals(fetched.length, map.getMarkers().size());
        assertTrue(map.isMyLocationEnabled());
        // Distances start from 0 and must never decrease down the list, which proves the
        // nearest-first order.
        double previous = 0;
        for (int i = 0; i < fetched.length; i++) {
            Pharmacy p = (Pharmacy) list.getAdapter().getItem(i);
            assertTrue(p.distanceFromUserLocation >= previous);
            previous = p.distanceFromUserLocation;
            // Building each row through the adapter, with no view to recycle, checks the texts as
            // they are rendered.
            View row = list.getAdapter().getView(i, null, list);
            assertTrue(text(row, R.id.txt_location_name).equalsIgnoreCase(p.name));
            // The distance reads as whole metres such as "350 m" or as kilometres with one decimal
            // such as "1.2 km"; the pattern accepts a dot or a comma as separator.
            assertTrue(text(row, R.id.txt_location_distance).matches("[0-9]+ m|[0-9]+[.,][0-9] km"));
            assertEquals(View.GONE, row.findViewById(R.id.img_row_generic_location_option1).getVisibility());
            // Marker i must sit at the position of row i, so the list and the markers share one
            // order.
            assertEquals(p.getPosition(), map.getMarkers().get(i).getPosition());
            assertEquals(R.drawable.ic_pharmacy_icon_map, map.getMarkers().get(i).getIcon().getResourceId());
        }
    }

    @Test
    public void withoutLocationOffersTheSettingsAndShowsNoDistances() {
        // With the GPS provider off and no permission granted, the list must ask the user to turn
        // location on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        PharmacySelectionActivity a = openList(onDuty(MONDAY_MORNING));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("attivare la localizzazione"));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button must open the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        ListView list = a.findViewById(R.id.lst_pharmacies);
        // All eight pharmacies of MONDAY_MORNING are still listed, but with no position each
        // distance shows "-".
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("-", text(list.getAdapter().getView(0, null, list), R.id.txt_location_distance));
        assertFalse(map(a, R.id.mv_pharmacies).isMyLocationEnabled());
    }

    @Test
    public void filtersByNameHighlightsBothWaysAndOpensAPharmacy() {
        PharmacySelectionActivity a = openList(onDuty(MONDAY_MORNING));
        ListView list = a.findViewById(R.id.lst_pharmacies);
        GoogleMap map = map(a, R.id.mv_pharmacies);

        ((TextView) a.findViewById(R.id.edt_pharmacy_search)).setText("ARCELLA");
        // Typing a name filters list and markers together: "ARCELLA" leaves one of each, and
        // clearing the text restores all eight rows.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, map.getMarkers().size());
        ((TextView) a.findViewById(R.id.edt_pharmacy_search)).setText("");
        assertEquals(8, list.getAdapter().getCount());

        // long press on a row: its marker stays opaque with its window open, the others fade
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        // The listener is called directly with position 2 and a null view.
        List<Marker> markers = map.getMarkers();
        // Alpha is compared with zero delta: the chosen marker keeps 1 and the others drop to 0.3.
        assertEquals(1f, markers.get(2).getAlpha(), 0);
        assertTrue(markers.get(2).isInfoWindowShown());
        assertEquals(0.3f, markers.get(0).getAlpha(), 0);
        assertEquals(2, list.getCheckedItemPosition());
        // The camera update's bounds must have the chosen marker as their northeast corner.
        assertEquals(markers.get(2).getPosition(), map.getLastCameraUpdate().getBounds().northeast);

        // a tap on a marker checks its row and brings every marker back
        map.clickMarker(markers.get(5));
        // The tapped marker's index becomes the checked row, and the faded markers return to full
        // alpha.
        assertEquals(5, list.getCheckedItemPosition());
        assertEquals(1f, markers.get(0).getAlpha(), 0);

        list.performItemClick(null, 5, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(PharmacyDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page must receive the same pharmacy as the row, as the "pharmacy" parcelable
        // extra.
        assertEquals(list.getAdapter().getItem(5), detail.getParcelableExtra("pharmacy"));
    }

    @Test
    public void advancedSearchChecksItsFieldsAndAnswersNothingOnBack() {
        PharmacySelectionActivity a = openList(onDuty(MONDAY_MORNING));
        click(a, R.id.btn_pharmacy_search);
        // The form is started from the intent the list launched, so it sees the same extras.
        PharmacySearchActivity s = start(PharmacySearchActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
        // The OK button lives in the action bar's custom view, not in the content view.
        Button ok = s.getActionBar().getCustomView().findViewById(R.id.btn_right_option);
        assertEquals("OK", ok.getText().toString());

        ((RadioGroup) s.findViewById(R.id.rdg_location)).check(R.id.rdb_location_address);
        // The address option with an empty address field must be refused with a prompt for the
        // address.
        ok.performClick();
        assertEquals("Inserire l'indirizzo desiderato", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((RadioGroup) s.findViewById(R.id.rdg_location)).check(R.id.rdb_location_current);
        ((RadioGroup) s.findViewById(R.id.rdg_opening)).check(R.id.rdb_opening_on_date);
        // Checking the on-date option opens a date picker; cancelling it leaves no time chosen, so
        // OK then asks for the time.
        ShadowDialog.getLatestDialog().cancel();
        ok.performClick();
        assertEquals("Inserire l'orario desiderato", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // an address the geocoder cannot place (this host has no geocoding service at all)
        ((RadioGroup) s.findViewById(R.id.rdg_opening)).check(R.id.rdb_opening_now);
        ((RadioGroup) s.findViewById(R.id.rdg_location)).check(R.id.rdb_location_address);
        ((TextView) s.findViewById(R.id.edt_address_location)).setText("Via Roma 21");
        // This address cannot be placed, because no geocoding service is reachable from the test
        // host.
        ok.performClick();
        // Unlike the two checks above, this refusal is awaited rather than read right after the
        // click, and the form must stay open.
        ServerTestSupport.waitFor(() -> "Indirizzo non valido".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertFalse(s.isFinishing());

        s.onBackPressed();
        // Going back without confirming must give RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
    }

    @Test
    public void aChosenDateAndTimeFetchesThePharmaciesOnDutyThen() {
        deviceInTheCentre();
        PharmacySelectionActivity a = openList(onDuty(MONDAY_MORNING));
        ListView list = a.findViewById(R.id.lst_pharmacies);
        click(a, R.id.btn_pharmacy_search);
        Intent launch = shadowOf(a).getNextStartedActivityForResult().intent;
        // A list opened without a chosen time must not send a "selected_opening" extra to the
        // form.
        assertNull(launch.getSerializableExtra("selected_opening"));
        PharmacySearchActivity s = start(PharmacySearchActivity.class, launch);

        // Sunday 7 January 2024 at 3 at night: only the pharmacies of the duty group are open
        ((RadioGroup) s.findViewById(R.id.rdg_opening)).check(R.id.rdb_opening_on_date);
        // Checking the on-date option shows a date picker; confirming it opens a time picker, and
        // each is set before its positive button is pressed.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in updateDate, so 0 is January.
        date.updateDate(2024, 0, 7);
        press(date, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(3, 0);
        press(time, DialogInterface.BUTTON_POSITIVE);
        // The date field must hold some text once both pickers are confirmed.
        assertNotEquals(0, ((TextView) s.findViewById(R.id.edt_opening_on_date)).length());
        ((Button) s.getActionBar().getCustomView().findViewById(R.id.btn_right_option)).performClick();
        assertTrue(s.isFinishing());
        Intent result = shadowOf(s).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

        // The form's answer is handed to the list, which must then fetch the pharmacies on duty at
        // that time.
        shadowOf(a).receiveResult(launch, Activity.RESULT_OK, result);
        // The wait ends once the adapter no longer holds the eight morning pharmacies; the names
        // are then checked in list order.
        ServerTestSupport.waitFor(() -> list.getAdapter().getCount() != 8);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Pharmacy) list.getAdapter().getItem(i)).name);
        assertEquals(List.of("Farmacia Portello", "Farmacia Forcellini"), names);
        assertEquals(2, map(a, R.id.mv_pharmacies).getMarkers().size());
    }

    @Test
    public void aNewDateWithoutADeviceFixShowsThePharmaciesOnDutyThen() {
        PharmacySelectionActivity a = openList(onDuty(MONDAY_MORNING));
        click(a, R.id.btn_pharmacy_search);
        Intent launch = shadowOf(a).getNextStartedActivityForResult().intent;
        // what PharmacySearchActivity answers for Sunday 7 January 2024 at 3 at night and the current location
        shadowOf(a).receiveResult(launch, Activity.RESULT_OK, new Intent().putExtra("selected_opening", new Date(1704592800000L)));

        ListView list = a.findViewById(R.id.lst_pharmacies);
        // Only two pharmacies are on duty at that hour, and the markers follow the list.
        ServerTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, map(a, R.id.mv_pharmacies).getMarkers().size());
        assertFalse(map(a, R.id.mv_pharmacies).isMyLocationEnabled()); // no location permission
    }

    @Test
    public void aSearchedPlaceBecomesTheReferenceWithItsOwnMarker() {
        PharmacySelectionActivity a = openList(onDuty(MONDAY_MORNING));
        click(a, R.id.btn_pharmacy_search);
        Intent launch = shadowOf(a).getNextStartedActivityForResult().intent;
        // what PharmacySearchActivity answers for a geocoded "Via Guizza 150"
        shadowOf(a).receiveResult(launch, Activity.RESULT_OK, new Intent()
                .putExtra("selected_location", new LatLng(45.3787, 11.8703)).putExtra("selected_address", "Via Guizza 150"));

        ListView list = a.findViewById(R.id.lst_pharmacies);
        // Distances are measured from the searched point, so the pharmacy nearest to it comes
        // first.
        assertEquals("Farmacia Guizza", ((Pharmacy) list.getAdapter().getItem(0)).name);
        List<Marker> markers = map(a, R.id.mv_pharmacies).getMarkers();
        // Nine markers: the eight pharmacies plus one for the searched place, placed first with
        // the platform's my-location icon.
        assertEquals(9, markers.size());
        assertEquals(android.R.drawable.ic_menu_mylocation, markers.get(0).getIcon().getResourceId());
        click(a, R.id.btn_pharmacy_search);
        // Opening the form again must pass the searched address back in through
        // "selected_address".
        assertEquals("Via Guizza 150", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("selected_address"));
    }

    @Test
    public void detailTogglesTheFavouriteAndCallsOrRoutes() {
        // CALL_PHONE is granted so that the call button starts an ACTION_CALL intent, checked
        // below.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        PharmacySelectionActivity list = openList(onDuty(MONDAY_MORNING));
        ListView lst = list.findViewById(R.id.lst_pharmacies);
        // Rows are found by pharmacy code rather than by a fixed position.
        int centrale = -1, noPhone = -1;
        for (int i = 0; i < lst.getAdapter().getCount(); i++) {
            int code = ((Pharmacy) lst.getAdapter().getItem(i)).code;
            if (code == 2801) centrale = i;
            if (code == 2805) noPhone = i;
        }
        lst.performItemClick(null, centrale, 0);
        PharmacyDetailActivity d = start(PharmacyDetailActivity.class, shadowOf(list).getNextStartedActivity());
        Button favourite = d.findViewById(R.id.btn_pharmacy_add_to_favorite);
        assertEquals("Aggiungi ai preferiti", favourite.getText().toString());
        assertTrue(text(d.getWindow().getDecorView(), R.id.txt_pharmacy_address).equalsIgnoreCase("Via Roma 21, Padova"));
        assertEquals(1, map(d, R.id.mv_doctor_office_location).getMarkers().size());

        click(d, R.id.btn_pharmacy_add_to_favorite);
        // Each press writes the favourite state to the database, flips the label and sends a
        // broadcast, so adding and then removing leaves exactly two broadcasts.
        assertTrue(SaniTapDBHelper.getInstance().isInFavoritePharmacy(2801));
        assertEquals("Rimuovi dai preferiti", favourite.getText().toString());
        assertEquals("FAVORITE_FARMACIES_UPDATE", shadowOf(app).getBroadcastIntents().get(0).getAction());
        click(d, R.id.btn_pharmacy_add_to_favorite);
        assertFalse(SaniTapDBHelper.getInstance().isInFavoritePharmacy(2801));
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());

        click(d, R.id.btn_pharmacy_call);
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent dials the pharmacy's number through a tel: address.
        assertEquals("tel:0498751234", call.getDataString());
        click(d, R.id.btn_pharmacy_route);
        // The route intent uses the google.navigation scheme with the pharmacy's address as its
        // query.
        assertEquals("google.navigation:q=Via Roma 21, Padova", shadowOf(d).getNextStartedActivity().getData().toString());

        lst.performItemClick(null, noPhone, 0);
        PharmacyDetailActivity d2 = start(PharmacyDetailActivity.class, shadowOf(list).getNextStartedActivity());
        // For a pharmacy with no phone number the call button is INVISIBLE, so it keeps its place
        // in the layout.
        assertEquals(View.INVISIBLE, d2.findViewById(R.id.btn_pharmacy_call).getVisibility());
    }
}
