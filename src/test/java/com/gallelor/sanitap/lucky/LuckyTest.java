/*
 * Exercises the Lucky booking screens under Robolectric against the server: families, places with
 * a map, sub-services, date and hour wheels, the review and deletion from the diary. @Before fills
 * the LuckyServiceController singleton the way the home screen does and prepares a fresh number
 * with fine-location permission. @After restores the static availability settings that one test
 * changes. dateSelectionFor walks the screens to the Intent for LuckyDateSelectionActivity, and
 * reserve builds that screen, drags the hour wheel and books. book and deleteFromDiary build on
 * those steps, and waitFor covers each asynchronous server answer.
 */
package com.gallelor.sanitap.lucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.gallelor.sanitap.ServerTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.ServerTestSupport;
import com.gallelor.sanitap.activity.MainActivity;
import com.gallelor.sanitap.activity.lucky.LuckyDateSelectionActivity;
import com.gallelor.sanitap.activity.lucky.LuckyLocationActivity;
import com.gallelor.sanitap.activity.lucky.LuckyReservationReviewActivity;
import com.gallelor.sanitap.activity.lucky.LuckyServiceActivity;
import com.gallelor.sanitap.activity.lucky.LuckySubServiceActivity;
import com.gallelor.sanitap.support.LuckyDateController;
import com.gallelor.sanitap.support.LuckyServiceController;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.support.db.LuckyReservation;
import com.gallelor.sanitap.support.spinnerwheel.WheelVerticalView;
import com.gallelor.sanitap.wrapper.LuckyLocation;
import com.gallelor.sanitap.wrapper.LuckyService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LuckyTest {

    /**
     * The fresh number of this test; savedReservations queries the server's bookings with it.
     */
    private String phone;

    /** Loads services and queue rooms into LuckyServiceController as MainActivity.selectedMenu does. */
    @Before
    public void loadLuckyAsTheHomeScreenDoes() {
        // Reset here because one test sets it to false.
        SaniTapClient.LUCKY_AVAILABILITY = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        phone = ServerTestSupport.newPhoneNumber();
        // A push channel built from the fresh number gives each test its own user on the server.
        SharedPreferenceHelper.getInstance().setPushChannel("0" + phone.substring(1));
        SaniTapClient client = SaniTapClient.getInstance();
        // The controller is a singleton that outlives a test, so it is emptied before refilling.
        LuckyServiceController.getInstance().clearAll();
        // call blocks until the client callback delivers the list.
        for (LuckyService service : ServerTestSupport.<List<LuckyService>>call(client::getLuckyService).object) {
            LuckyServiceController.getInstance().addService(service);
        }
        for (LuckyLocation location : ServerTestSupport.<List<LuckyLocation>>call(client::getLuckyLocation).object) {
            LuckyServiceController.getInstance().addLocation(location);
        }
    }

    @After
    public void availableAgain() {
        SaniTapClient.LUCKY_AVAILABILITY = true;
        SaniTapClient.LUCKY_UNAVAILABLE_MESSAGE = "";
    }

    /**
     * Takes the next started Intent off the queue, asserts that one exists and that it targets
     * expected, and returns it for building that screen.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The latest alert shown, not counting the progress spinners. */
    private static AlertDialog alert() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is an AlertDialog too, so a showing spinner counts as no alert and waits
        // go on.
        return latest instanceof ProgressDialog ? null : latest;
    }

    private static View row(ListView list, int position) {
        // Builds the row from the adapter with no recycled view, so positions not laid out on
        // screen work as well.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row of the service of that family (family list) or of that name (sub-service list). */
    private static int indexOf(ListView list, String familyOrName) {
        // Returns the first match and throws AssertionError if no row matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            LuckyService service = (LuckyService) list.getAdapter().getItem(i);
            if (service.getServiceFamily().equals(familyOrName) || service.getFriendlyName().equals(familyOrName)) return i;
        }
        throw new AssertionError(familyOrName + " not listed");
    }

    /** Drags the wheel by the given number of rows (positive: the following items come up). */
    private static void drag(WheelVerticalView wheel, int rows) {
        // A row is a fifth of the wheel's height once measured, else 40 dp in px; at density 1.5
        // that is 60 px.
        int row = wheel.getHeight() > 0 ? wheel.getHeight() / 5 : Math.round(40 * wheel.getResources().getDisplayMetrics().density);
        long t = SystemClock.uptimeMillis();
        float y = 400;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // With rows 2 and a 60 px row, the drag goes from y 400 to 340 and ends at 280; moving up
        // brings later items.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y - rows * row / 2f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
    }

    /** From the family list to the hours of a sub-service: the screens a user passes through. */
    private Intent dateSelectionFor(String family, String subService) {
        // An empty Intent: the families come from the controller, not from extras.
        LuckyServiceActivity families = Robolectric.buildActivity(LuckyServiceActivity.class, new Intent()).setup().get();
        ListView list = families.findViewById(R.id.lst_lucky_services);
        shadowOf(list).performItemClick(indexOf(list, family));
        LuckyLocationActivity places = Robolectric.buildActivity(LuckyLocationActivity.class,
                next(families, LuckyLocationActivity.class)).setup().get();
        ListView rooms = places.findViewById(R.id.lst_lucky_locations);
        // The first place in the list.
        shadowOf(rooms).performItemClick(0);
        Activity last = places;
        // Only families with several services there show a sub-service screen; otherwise the place
        // screen itself starts the date screen.
        if (subService != null) {
            LuckySubServiceActivity subs = Robolectric.buildActivity(LuckySubServiceActivity.class,
                    next(places, LuckySubServiceActivity.class)).setup().get();
            ListView services = subs.findViewById(R.id.lst_lucky_services);
            shadowOf(services).performItemClick(indexOf(services, subService));
            last = subs;
        }
        // An effectively final copy, so the lambda can use it.
        Activity from = last;
        Intent[] started = new Intent[1];
        // Free dates are fetched before the date screen starts, so poll for the Intent.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(LuckyDateSelectionActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private LuckyDateSelectionActivity reserve(Intent dateSelection, int hourRows) {
        LuckyDateSelectionActivity dates = Robolectric.buildActivity(LuckyDateSelectionActivity.class, dateSelection).setup().get();
        drag(dates.findViewById(R.id.wv_lucky_hours), hourRows);
        dates.findViewById(R.id.btn_date_selection_reserve).performClick();
        // Waits for a review screen or a real alert; peek leaves the Intent queued for next.
        waitFor(() -> shadowOf(dates).peekNextStartedActivity() != null || alert() != null);
        return dates;
    }

    /**
     * Checks the family list: one row per family, in alphabetical order, with icons, and the
     * Intent a click sends.
     */
    @Test
    public void familiesAreListedOnceEachSortedWithTheirIcons() {
        LuckyServiceActivity families = Robolectric.buildActivity(LuckyServiceActivity.class, new Intent()).setup().get();

        assertEquals("Lucky", ((TextView) families.getActionBar().getCustomView().findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.GONE, families.findViewById(R.id.txt_top_warning_lucky).getVisibility());
        ListView list = families.findViewById(R.id.lst_lucky_services);
        // One row per family, as the controller's distinct-by-family list.
        assertEquals(LuckyServiceController.getInstance().getServiceDistinctByFamily().size(), list.getAdapter().getCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(text(row(list, i), R.id.txt_row_lucky_service_name));
        List<String> sorted = new ArrayList<>(names);
        // The row names must already be in ascending string order.
        sorted.sort(String::compareTo);
        assertEquals(sorted, names);
        // the first service of a family stands for it
        assertTrue(names.contains("Prelievo del sangue"));
        assertFalse(names.contains("Consegna campioni"));
        ImageView icon = row(list, indexOf(list, "Prelievo senza coda")).findViewById(R.id.img_row_lucky_service_icon);
        // The icon must come from that drawable resource.
        assertEquals(R.drawable.lucky_blood_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        shadowOf(list).performItemClick(indexOf(list, "Laboratorio"));
        Intent places = next(families, LuckyLocationActivity.class);
        // The clicked family's service goes to the place screen as the "service" extra.
        assertEquals("Laboratorio", ((LuckyService) places.getParcelableExtra("service")).getServiceFamily());
    }

    @Test
    public void unavailableLuckyWarnsAndLinksTheWebPage() {
        // These statics are shared, and the @After step restores the first two.
        SaniTapClient.LUCKY_AVAILABILITY = false;
        SaniTapClient.LUCKY_UNAVAILABLE_MESSAGE = "Servizio momentaneamente sospeso";
        SaniTapClient.URL_PRELIEVO_SENZA_CODA = "";
        LuckyServiceActivity families = Robolectric.buildActivity(LuckyServiceActivity.class, new Intent()).setup().get();

        TextView top = families.findViewById(R.id.txt_top_warning_lucky);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals("Servizio momentaneamente sospeso", top.getText().toString());
        assertEquals(View.VISIBLE, families.findViewById(R.id.txt_bottom_warning_lucky).getVisibility());
        // The button opens the web page with an ACTION_VIEW Intent.
        families.findViewById(R.id.button_lucky_unavailable).performClick();
        Intent web = shadowOf(families).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.aulss6.veneto.it/index.cfm?action=mys.page&content_id=498", web.getDataString());
        // Even while Lucky is unavailable, the families are still listed.
        assertTrue(((ListView) families.findViewById(R.id.lst_lucky_services)).getAdapter().getCount() > 0);
    }

    /**
     * Checks that places are sorted by distance from a set GPS fix and that a single service skips
     * the sub-service screen.
     */
    @Test
    public void placesAreMappedSortedByDistanceAndOneServiceGoesStraightToItsHours() {
        Location user = new Location(LocationManager.GPS_PROVIDER);
        user.setLatitude(45.4180);
        user.setLongitude(11.8800);
        user.setTime(System.currentTimeMillis());
        // The user's position becomes the last known GPS fix, which the map's my-location picks
        // up.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, user);
        // The first service of this family at location 1.
        LuckyService family = LuckyServiceController.getInstance().getServiceForLocationAndFamily(1, "Prelievo senza coda").get(0);
        LuckyLocationActivity places = Robolectric.buildActivity(LuckyLocationActivity.class,
                new Intent().putExtra("service", family)).setup().get();

        GoogleMap map = ((MapView) places.findViewById(R.id.mv_lucky_location)).getMap();
        ListView rooms = places.findViewById(R.id.lst_lucky_locations);
        waitFor(() -> map.getMyLocation() != null);
        // Two places offer the family, each with its marker.
        assertEquals(2, map.getMarkers().size());
        // Nearest first: a distance under a kilometre shows in whole metres, a farther one in km.
        assertEquals("Sportello Distretto Padova Centro", text(row(rooms, 0), R.id.txt_row_lucky_location_name));
        assertEquals("Prelievi - Ospedale Sant'Antonio", text(row(rooms, 1), R.id.txt_row_lucky_location_name));
        assertTrue(text(row(rooms, 0), R.id.txt_row_lucky_location_distance).matches("\\d+ m"));
        assertTrue(text(row(rooms, 1), R.id.txt_row_lucky_location_distance).endsWith(" km"));

        // one service of the family there: its free hours come at once
        shadowOf(rooms).performItemClick(0);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(places).getNextStartedActivity()) != null);
        assertEquals(LuckyDateSelectionActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(23, ((LuckyService) started[0].getParcelableExtra("service")).getId());
        assertEquals(2, ((LuckyLocation) started[0].getParcelableExtra("location")).getId());
        // The dates extra must already hold at least one free date.
        assertTrue(((LuckyDateController) started[0].getParcelableExtra("dates")).getAvailableDateCount() > 0);
    }

    /**
     * Books the second hour of the first date, checks the review data, then tries the same service
     * again.
     */
    @Test
    public void bookingAnHourShowsTheTurnAndASecondBookingIsRefused() throws Exception {
        Intent dateSelection = dateSelectionFor("Laboratorio", "Prelievo del sangue");
        LuckyDateController controller = dateSelection.getParcelableExtra("dates");

        // A one-row drag picks the second hour of the first date.
        LuckyDateSelectionActivity dates = reserve(dateSelection, 1);

        Intent review = next(dates, LuckyReservationReviewActivity.class);
        LuckyReservation reservation = review.getParcelableExtra("LUCKY_RESERVATION");
        // The reservation's date ends the first date's label, and its hour is index 1 of that
        // date's hours.
        assertTrue(controller.getAvailableDate(0).endsWith(reservation.date));
        assertEquals(controller.getHoursForDateIndex(0).get(1), reservation.hour);
        // A turn is U followed by digits.
        assertTrue(reservation.turn.matches("U\\d+"));
        assertEquals("Prelievi - Ospedale Sant'Antonio", reservation.locationName);

        // The same sub-service booked again is refused with an alert.
        reserve(dateSelection, 2);
        assertEquals("Hai gia una prenotazione attiva per questo servizio",
                shadowOf(alert()).getMessage().toString());
    }

    @Test
    public void theHourWheelStaysWithinTheHoursOfTheChosenDate() throws Exception {
        // A known service and place; the dates come from the inline JSON below.
        LuckyService sample = LuckyServiceController.getInstance().getServiceForLocationAndFamily(1, "Laboratorio").get(1);
        LuckyLocation room = LuckyServiceController.getInstance().getLocationForServiceFamily("Laboratorio").get(0);
        // Two dates, the first with three hours and the second with one.
        LuckyDateController twoDates = new LuckyDateController(new JSONArray(
                "[{dow:'Lun',date:'01/01/2024',time:['07:30','07:45','08:00']},{dow:'Mar',date:'02/01/2024',time:['09:00']}]"));
        LuckyDateSelectionActivity dates = Robolectric.buildActivity(LuckyDateSelectionActivity.class, new Intent()
                .putExtra("service", sample).putExtra("location", room).putExtra("dates", twoDates)).setup().get();
        WheelVerticalView days = dates.findViewById(R.id.wv_lucky_dates);
        WheelVerticalView hours = dates.findViewById(R.id.wv_lucky_hours);

        // Five rows on a three-hour wheel stop at the last index 2, so the wheel does not wrap
        // around.
        drag(hours, 5);
        assertEquals(2, hours.getCurrentItem());
        drag(days, 1);
        assertEquals(1, days.getCurrentItem());
        // Changing the date resets the hour to 0 and reloads the wheel with that date's single
        // hour.
        assertEquals(0, hours.getCurrentItem());
        assertEquals(1, hours.getViewAdapter().getItemsCount());

        // a past hour is no longer free
        dates.findViewById(R.id.btn_date_selection_reserve).performClick();
        // The hours lie in the past, so the server refuses the booking.
        waitFor(() -> alert() != null);
        assertEquals("Questo turno non \u00e8 piu disponibile", shadowOf(alert()).getMessage().toString());
    }

    private LuckyReservation book() {
        // Books the first hour (no drag) of the sample-delivery sub-service and returns the
        // reservation from the review Intent.
        LuckyDateSelectionActivity dates = reserve(dateSelectionFor("Laboratorio", "Consegna campioni"), 0);
        return next(dates, LuckyReservationReviewActivity.class).getParcelableExtra("LUCKY_RESERVATION");
    }

    /**
     * Checks the review of a new booking, its calendar Intent and the way back home.
     */
    @Test
    public void theReviewAddsTheBookingToTheCalendarAndGoesHome() throws Exception {
        LuckyReservation reservation = book();
        LuckyReservationReviewActivity review = Robolectric.buildActivity(LuckyReservationReviewActivity.class,
                new Intent().putExtra("LUCKY_RESERVATION", reservation)).setup().get();

        // Date and hour are shown joined by a space.
        assertEquals(reservation.date + " " + reservation.hour, text(review.getWindow().getDecorView(), R.id.txt_reservation_datetime));
        assertEquals(reservation.turn, text(review.getWindow().getDecorView(), R.id.txt_reservation_turn));
        // The reminder hint is visible for a new booking and invisible for a saved one.
        assertEquals(View.VISIBLE, review.findViewById(R.id.txt_diary_reminder).getVisibility());

        review.findViewById(R.id.btn_add_reminder).performClick();
        Intent event = shadowOf(review).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        // The title is the sub-service name, a space, then the place name.
        assertEquals("Consegna campioni Prelievi - Ospedale Sant'Antonio", event.getStringExtra(CalendarContract.Events.TITLE));
        String[] d = reservation.date.split("/");
        String[] h = reservation.hour.split(":");
        // GregorianCalendar counts months from 0, hence the -1; the time is taken in the default
        // time zone.
        long begin = new GregorianCalendar(Integer.parseInt(d[2]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[0]),
                Integer.parseInt(h[0]), Integer.parseInt(h[1])).getTimeInMillis();
        assertEquals(begin, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // The event lasts one hour, 3600000 ms.
        assertEquals(begin + 3600000, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        review.findViewById(R.id.btn_reservation_ok).performClick();
        Intent home = next(review, MainActivity.class);
        // CLEAR_TOP brings back the existing home screen and drops the screens above it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** The diary's saved bookings, from apis/get_reservations as DiaryActivity loads them. */
    private ArrayList<LuckyReservation> savedReservations() {
        // The anonymous callback can't assign a local, so it adds to a list, and the poll stops
        // once anything has arrived.
        List<ArrayList<LuckyReservation>> got = new ArrayList<>();
        SaniTapClient.getInstance().getReservations(phone, new AjaxCallback<ArrayList<LuckyReservation>>() {
            @Override
            public void callback(String url, ArrayList<LuckyReservation> object, AjaxStatus status) {
                got.add(object);
            }
        });
        waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    private LuckyReservationReviewActivity deleteFromDiary(LuckyReservation saved) {
        // SHOWING_SAVED_RESERVATION turns the OK button into a delete button and hides the
        // reminder hint.
        LuckyReservationReviewActivity review = Robolectric.buildActivity(LuckyReservationReviewActivity.class, new Intent()
                .putExtra("LUCKY_RESERVATION", saved).putExtra("SHOWING_SAVED_RESERVATION", true)).setup().get();
        Button delete = review.findViewById(R.id.btn_reservation_ok);
        assertEquals("ELIMINA", delete.getText().toString());
        assertEquals(View.INVISIBLE, review.findViewById(R.id.txt_diary_reminder).getVisibility());
        delete.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sicuro di voler eliminare la prenotazione?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success finishes the screen; failure replaces the confirmation with a new alert.
        waitFor(() -> review.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != confirm);
        return review;
    }

    /**
     * Books, finds the booking among the saved ones, deletes it, then shows that a second delete
     * fails.
     */
    @Test
    public void aSavedBookingIsShownAndCancelled() throws Exception {
        book();
        ArrayList<LuckyReservation> saved = savedReservations();
        // One booking exists for this fresh number.
        assertEquals(1, saved.size());

        LuckyReservationReviewActivity review = deleteFromDiary(saved.get(0));

        assertTrue(review.isFinishing());
        // The screen closes with RESULT_OK, and the server list is empty afterwards.
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        assertTrue(savedReservations().isEmpty());

        // cancelling it again: the server no longer has it
        review = deleteFromDiary(saved.get(0));
        // A failed delete keeps the screen open and shows the network error message.
        assertFalse(review.isFinishing());
        assertEquals(review.getString(R.string.network_error),
                shadowOf(alert()).getMessage().toString());
    }
}
