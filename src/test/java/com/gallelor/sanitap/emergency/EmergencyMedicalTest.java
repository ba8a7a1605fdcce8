/*
 * Drives the Guardia Medica list and detail screens under Robolectric, using posts fetched from
 * the test server through SaniTapClient. Each list test pins the Joda clock through start, so a
 * post's open or closed status depends only on the chosen instant, and the After hook puts the
 * system clock back afterwards. Location fixes are pushed through the shadow LocationManager, and
 * the main looper is drained after each step so the screen's posted reactions (re-sorting, camera
 * moves, the operating-centre lookup) have run before anything is read. Rows are read by asking
 * the adapter to build each row view directly rather than from the ListView's laid-out children.
 */
package com.gallelor.sanitap.emergency;

import static com.gallelor.sanitap.ServerTestSupport.call;
import static com.gallelor.sanitap.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.ServerTestSupport;
import com.gallelor.sanitap.activity.emergency_medical.EmergencyMedicalDetailActivity;
import com.gallelor.sanitap.activity.emergency_medical.EmergencyMedicalSelectionActivity;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.wrapper.EmergencyMedical;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** J7 (Guardia Medica list, map, operating centre call) and J8 (a post's detail), on the replacement server's posts. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyMedicalTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        // Both permissions are granted before every test, so each test runs with location and
        // phone-call access already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
    }

    @After
    public void clock() {
        // A pinned Joda clock is global to the JVM, so without this reset a fixed instant from one
        // test would leak into every later test, including tests in other classes.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** The posts as MainActivity fetches them (apis/lista_ambulatori), in the intent it starts the list with. */
    static ArrayList<EmergencyMedical> posts() {
        // call hands getEmergencyMedical a callback and yields its result in .object; the size
        // check fails early if the server's fixture changes, because later assertions index rows 0
        // to 3.
        ArrayList<EmergencyMedical> posts = ServerTestSupport.<ArrayList<EmergencyMedical>>call(
                SaniTapClient.getInstance()::getEmergencyMedical).object;
        assertEquals(4, posts.size());
        return posts;
    }

    /** Starts the list at the given local time, the map loaded. */
    private EmergencyMedicalSelectionActivity start(DateTime now) {
        // The clock is fixed before the activity is built, so any status computed during setup and
        // in later row drawing sees the same instant; the DateTime uses the default zone, so the
        // hour given is local time.
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
        Intent intent = new Intent(app, EmergencyMedicalSelectionActivity.class);
        // The posts go in as a parcelable list under "data", the key the screen reads;
        // withoutTheListExtraTheMapLoadsEmpty covers the case where the key is absent.
        intent.putParcelableArrayListExtra("data", posts());
        // setup() runs the activity through create, start and resume; the idle that follows runs
        // whatever the screen posted during those steps, such as map loading.
        EmergencyMedicalSelectionActivity activity = Robolectric.buildActivity(EmergencyMedicalSelectionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static GoogleMap map(Activity activity) {
        // The returned map is the object whose markers and last camera update the tests inspect.
        return ((MapView) activity.findViewById(R.id.mv_emergency_medical)).getMap();
    }

    /** "name: status" of each row, drawn by the screen's adapter. */
    private static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.lst_emergency_medical);
        List<String> rows = new ArrayList<>();
        // Each row is built fresh with a null convertView, so the text reflects the adapter's
        // current order and the clock at the moment of the call rather than a recycled view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows read as "name: status, distance"; before any fix the distance reads "-".
            rows.add(((TextView) row.findViewById(R.id.txt_name)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.txt_status)).getText() + ", "
                    + ((TextView) row.findViewById(R.id.txt_distance)).getText());
        }
        return rows;
    }

    private static void locate(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // A 20 m accuracy and a current timestamp make the fix fresh and precise; setTime uses the
        // real system clock, which the Joda pin does not affect.
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to the registered listeners, and the idle runs the UI
        // work those listeners post.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One activity is taken through the whole flow: the timed status, then a fix that re-sorts
     * rows, moves the camera and enables the call, then a row tap that opens a detail.
     */
    @Test
    public void listOpenNowThenNearestFirstAndTheNearestOperatingCentreCalled() {
        // a working Wednesday evening: the posts with FER:2000-0800 are open, the tourist one (holidays only) is not
        EmergencyMedicalSelectionActivity activity = start(new DateTime(2026, 12, 16, 21, 0));
        // Before any fix every distance is "-" and all four rows are present; on a working evening
        // the three weekday posts read Aperto and the holiday-only post Chiuso.
        assertEquals(List.of("Guardia Medica Padova Centro: Aperto, -", "Guardia Medica Padova Nord: Aperto, -",
                "Guardia Medica Abano Terme: Aperto, -", "Guardia Medica Turistica Montegrotto: Chiuso, -"), rows(activity));
        assertEquals(4, map(activity).getMarkers().size());
        Button call = activity.findViewById(R.id.btn_emergency_medical_call);
        // The call button stays disabled with the "locating" label until a fix lets the screen
        // find its operating centre.
        assertFalse(call.isEnabled());
        assertEquals("Localizzando...", call.getText().toString());

        // a fix in Mestre: nearest first, the camera frames the user and the nearest three, Venezia's centre is called
        locate(45.4900, 12.2300);
        List<String> rows = rows(activity);
        // Only the leading digit of the distance is checked, so small changes in distance
        // formatting do not break the assertion.
        assertTrue(rows.get(0), rows.get(0).startsWith("Guardia Medica Padova Nord: Aperto, 2"));
        assertTrue(rows.get(3), rows.get(3).startsWith("Guardia Medica Turistica Montegrotto"));
        // Marker order follows the sorted rows, so marker 0 is the nearest post.
        assertEquals("Guardia Medica Padova Nord", map(activity).getMarkers().get(0).getTitle());
        LatLngBounds bounds = map(activity).getLastCameraUpdate().getBounds();
        // The bounds hold the fix and the three nearest posts: the south edge is the third-nearest
        // post's latitude, and the north edge is the fix's own 45.4900 because every framed post
        // lies south of it.
        assertEquals(45.3598, bounds.southwest.latitude, 1e-9); // Abano, the third nearest; Montegrotto is left out
        assertEquals(45.4900, bounds.northeast.latitude, 1e-9);
        // The operating-centre lookup is asynchronous, so the test polls until the button turns
        // enabled instead of reading it at once.
        waitFor(call::isEnabled);
        assertEquals("Chiama la centrale operativa di Venezia", call.getText().toString());
        call.performClick();
        // getNextStartedActivity consumes the intent, so the following read in this test sees only
        // the detail intent.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:041 2607711", dial.getData().toString());

        // a row opens the post's detail
        ListView list = activity.findViewById(R.id.lst_emergency_medical);
        // Position 1 is the second row after sorting, which is Padova Centro, not the first row
        // Padova Nord.
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmergencyMedicalDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Guardia Medica Padova Centro", ((EmergencyMedical) detail.getParcelableExtra("data")).name);
    }

    @Test
    public void withoutTheListExtraTheMapLoadsEmpty() {
        // Without a "data" extra the screen must build with no rows and no markers; no clock is
        // pinned because no status is drawn.
        EmergencyMedicalSelectionActivity activity = Robolectric.buildActivity(EmergencyMedicalSelectionActivity.class,
                new Intent(app, EmergencyMedicalSelectionActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), rows(activity));
        assertEquals(0, map(activity).getMarkers().size());
    }

    @Test
    public void aFailedOperatingCentreRequestIsMadeAgainWithTheNextFix() {
        EmergencyMedicalSelectionActivity activity = start(new DateTime(2026, 12, 16, 21, 0));
        // The endpoint is a mutable static; appending "missing/" makes the next lookup fail.
        String endpoint = SaniTapClient.GUARDIA_MEDICA_ENDPOINT;
        SaniTapClient.GUARDIA_MEDICA_ENDPOINT = endpoint + "missing/";
        try {
            locate(45.4900, 12.2300);
            // The screen's error log line is the sign that the failing request has finished.
            waitFor(() -> ShadowLog.getLogsForTag("EmergencyMedicalSelectionActivity").stream()
                    .anyMatch(l -> l.msg.startsWith("Error getting operating center")));
        } finally {
            // Restored in finally so a timed-out wait does not leave later tests pointed at the
            // bad path.
            SaniTapClient.GUARDIA_MEDICA_ENDPOINT = endpoint;
        }
        // A second fix 0.0001° further north, now with the real endpoint, must trigger the lookup
        // again; the button enabling shows that one failure does not stop later fixes from
        // retrying.
        locate(45.4901, 12.2300);
        Button call = activity.findViewById(R.id.btn_emergency_medical_call);
        waitFor(call::isEnabled);
        assertEquals("Chiama la centrale operativa di Venezia", call.getText().toString());
    }

    /**
     * For each case column 1 covers both Padova Centro and Padova Nord, column 2 Abano and column
     * 3 Montegrotto; for example, at 07:00 on a post-holiday morning Padova Centro's POS 0-8 range
     * is open while Abano, with no POS hours, is closed.
     */
    @Test
    public void dayTypeFromWeekdayAndHolidaysAsset() {
        // Padova Centro: FER 20-8, PRE 10-24, POS 0-8, FES all day; Abano: FER 20-8, PRE 10-20, FES 8-20;
        // Montegrotto: PRE 9-13, FES 9-19
        Object[][] cases = {
                {new DateTime(2026, 12, 16, 15, 0), "Chiuso", "Chiuso", "Chiuso"}, // working Wednesday afternoon
                {new DateTime(2026, 12, 8, 15, 0), "Aperto", "Aperto", "Aperto"},  // Tuesday 8 December, a listed holiday
                {new DateTime(2026, 12, 24, 11, 0), "Aperto", "Aperto", "Aperto"}, // Thursday before Christmas: pre-holiday
                {new DateTime(2026, 12, 9, 7, 0), "Aperto", "Chiuso", "Chiuso"},   // Wednesday after a holiday: post-holiday
                {new DateTime(2026, 12, 21, 7, 0), "Aperto", "Chiuso", "Chiuso"},  // Monday: post-holiday
                {new DateTime(2026, 12, 19, 12, 0), "Aperto", "Aperto", "Aperto"}, // Saturday: pre-holiday
        };
        for (Object[] c : cases) {
            // Each case builds a fresh activity at its instant, and no fix is given, so rows keep
            // their list order and every distance stays "-".
            List<String> rows = rows(start((DateTime) c[0]));
            String expected = "[Guardia Medica Padova Centro: " + c[1] + ", -, Guardia Medica Padova Nord: " + c[1]
                    + ", -, Guardia Medica Abano Terme: " + c[2] + ", -, Guardia Medica Turistica Montegrotto: " + c[3] + ", -]";
            // The instant is the failure message, so a mismatch names the case that broke.
            assertEquals(c[0].toString(), expected, rows.toString());
        }
    }

    @Test
    public void longPressHighlightsThePostAndScrollingClearsIt() {
        EmergencyMedicalSelectionActivity activity = start(new DateTime(2026, 12, 16, 21, 0));
        ListView list = activity.findViewById(R.id.lst_emergency_medical);
        // The long-click listener is called directly on row 2, Abano; its marker becomes fully
        // opaque with the info window shown, the others fade to 0.3, and the row is checked.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        List<Marker> markers = map(activity).getMarkers();
        assertEquals(1f, markers.get(2).getAlpha(), 0);
        assertTrue(markers.get(2).isInfoWindowShown());
        assertEquals(0.3f, markers.get(0).getAlpha(), 0);
        assertEquals(2, list.getCheckedItemPosition());

        // ListView exposes no getter for its scroll listener, so the private mOnScrollListener
        // field is read by reflection; the start of a touch scroll must bring every marker back to
        // alpha 1.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        for (Marker m : map(activity).getMarkers()) assertEquals(1f, m.getAlpha(), 0);

        // a marker tap checks its row
        map(activity).clickMarker(markers.get(3));
        assertEquals(3, list.getCheckedItemPosition());
    }

    @Test
    public void withoutHighAccuracyLocationTheScreenOffersTheSettings() {
        // The GPS provider is disabled before start, so the screen's check during setup finds
        // high-accuracy location off and shows its settings dialog.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        EmergencyMedicalSelectionActivity activity = start(new DateTime(2026, 12, 16, 21, 0));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle flushes any work the button click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void detailShowsAddressHoursMapAndNavigates() {
        // Post 0 is Padova Centro; the detail screen takes a single parcelable under the same
        // "data" key.
        Intent intent = new Intent(app, EmergencyMedicalDetailActivity.class).putExtra("data", posts().get(0));
        EmergencyMedicalDetailActivity activity = Robolectric.buildActivity(EmergencyMedicalDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Guardia Medica Padova Centro", ((TextView) activity.findViewById(R.id.txt_emergency_medical_name)).getText().toString());
        assertEquals("Via dei Colli 4, Padova", ((TextView) activity.findViewById(R.id.txt_emergency_medical_address)).getText().toString());
        // The prefestive range 10-24 and the following day's POS range 0-8 are shown as one span
        // from 10 until 8 of the next day.
        assertEquals("Feriali dalle 20 alle 8\nPrefestivi dalle 10 alle 8 del giorno seguente\nFestivi tutto il giorno",
                ((TextView) activity.findViewById(R.id.txt_emergency_medical_time)).getText().toString());
        GoogleMap map = ((MapView) activity.findViewById(R.id.mv_emergency_medical_location)).getMap();
        assertEquals("Guardia Medica Padova Centro", map.getMarkers().get(0).getTitle());
        CameraUpdate camera = map.getLastCameraUpdate();
        // The camera centres on the post itself at zoom 14, not on bounds as the list does.
        assertEquals(45.4021, camera.getLatLng().latitude, 1e-9);
        assertEquals(14f, camera.getZoom(), 0);

        activity.findViewById(R.id.btn_emergency_medical_route).performClick();
        Intent nav = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        // Navigation targets the address text, whereas the emergency-room screens navigate to
        // coordinates.
        assertEquals("google.navigation:q=Via dei Colli 4, Padova", nav.getData().toString());
    }
}
