/*
 * Exercises the Pronto Soccorso list and a room's waiting-times screen under Robolectric, with
 * rooms fetched from the test server through SaniTapClient and passed in as the "data" extra. On
 * the list, the text box and the type radio group both filter, each narrowing rows and markers
 * together, and a location fix re-sorts them by distance. The detail tests fetch one room by code
 * and can overwrite its updatedAt to control the "updated ... ago" label. Taps on bound buttons go
 * through click so the main looper runs between taps.
 */
package com.gallelor.sanitap.emergency;

import static com.gallelor.sanitap.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.ServerTestSupport;
import com.gallelor.sanitap.activity.emergency_room.EmergencyRoomDetailActivity;
import com.gallelor.sanitap.activity.emergency_room.EmergencyRoomSelectionActivity;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.wrapper.EmergencyRoom;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** J9 (Pronto Soccorso list, map, filters, info panel) and J10 (a room's waiting times), on the replacement server's rooms. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyRoomTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        // Only location is granted, which lets the list receive fixes without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Started as MainActivity starts it: the rooms of /codePS in "data"; the map loaded. */
    private EmergencyRoomSelectionActivity startList() {
        ArrayList<EmergencyRoom> rooms = ServerTestSupport.<ArrayList<EmergencyRoom>>call(SaniTapClient.getInstance()::getERStatus).object;
        // The type-filter assertions below depend on exactly these five rooms.
        assertEquals(5, rooms.size());
        Intent intent = new Intent(app, EmergencyRoomSelectionActivity.class).putParcelableArrayListExtra("data", rooms);
        EmergencyRoomSelectionActivity activity = Robolectric.buildActivity(EmergencyRoomSelectionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A room as the list opens it: /codePS?PRS_CODE=, the list's alias kept. */
    private EmergencyRoomDetailActivity startDetail(String code, Date updatedAt) {
        // The room is fetched by code as the list would open it; the fetched object is then handed
        // straight to the screen.
        EmergencyRoom room = ServerTestSupport.<EmergencyRoom>call(cb -> SaniTapClient.getInstance().getERStatus(code, cb)).object;
        // A null updatedAt keeps the server's own time, so only updatedAgoInTheLargestWholeUnit
        // controls the age.
        if (updatedAt != null) room.updatedAt = updatedAt;
        Intent intent = new Intent(app, EmergencyRoomDetailActivity.class).putExtra("data", room);
        // The looper is not idled here; the values the tests assert are already shown once setup
        // returns.
        return Robolectric.buildActivity(EmergencyRoomDetailActivity.class, intent).setup().get();
    }

    /** "label distance" of each row, drawn by the screen's adapter. */
    private static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.lst_emergency_rooms);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row reads as "label distance", with the distance in m or km once a fix exists.
            rows.add(((TextView) row.findViewById(R.id.txt_row_er_label)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txt_row_er_distance)).getText());
        }
        return rows;
    }

    private static List<Marker> markers(Activity activity) {
        return ((MapView) activity.findViewById(R.id.mv_emergency_room)).getMap().getMarkers();
    }

    /** A tap; ButterKnife's listeners take the next tap only after the main looper has run. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listNearestFirstFilteredByTextAndTypeAndAnActiveRoomOpensItsWaitingTimes() {
        EmergencyRoomSelectionActivity activity = startList();
        assertEquals(5, markers(activity).size());
        // The fix carries no accuracy, only a position and the real current time.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5700);
        fix.setLongitude(11.9300);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = rows(activity);
        // After sorting, Camposampiero is first at a three-digit metre distance, so at least 100 m
        // and under 1 km from the fix.
        assertTrue(rows.toString(), rows.get(0).matches("Ospedale di Camposampiero \\d{3} m"));
        assertEquals("Ospedale di Camposampiero", markers(activity).get(0).getTitle());

        EditText filter = activity.findViewById(R.id.edt_er_filter);
        // "PADOVA" in capitals matches two rooms, so the text filter ignores case; the markers
        // shrink to the same two.
        filter.setText("PADOVA");
        assertEquals(2, rows(activity).size());
        assertEquals(2, markers(activity).size());
        // The text is cleared before switching type so only the type filter applies to the next
        // three checks.
        filter.setText("");
        RadioGroup type = activity.findViewById(R.id.sg_er_type);
        type.check(R.id.rb_er_pediatric);
        assertEquals(List.of("PS Cittadella", "PS Padova Giustiniani"), labels(rows(activity)));
        type.check(R.id.rb_er_gynecological);
        assertEquals(List.of("PS Padova Giustiniani"), labels(rows(activity)));
        type.check(R.id.rb_er_first_responder);
        assertEquals(List.of("Ospedale di Piove di Sacco"), labels(rows(activity)));
        // Text and type combine: no first-responder room matches "cittadella", so the empty-state
        // view appears.
        filter.setText("cittadella");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_emergency_room_no_er).getVisibility());

        // Back to all types, the text filter still holds "cittadella", which leaves Cittadella
        // alone at position 0.
        type.check(R.id.rb_er_all);
        ListView list = activity.findViewById(R.id.lst_emergency_rooms);
        list.performItemClick(null, 0, 0);
        // The detail intent is not there at once, so the test polls with peek, which leaves it
        // queued, and only then takes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmergencyRoomDetailActivity.class.getName(), detail.getComponent().getClassName());
        EmergencyRoom room = detail.getParcelableExtra("data");
        assertEquals("050201", room.code);
        // The intent carries the room's code together with the alias the list showed.
        assertEquals("PS Cittadella", room.alias);
    }

    private static List<String> labels(List<String> rows) {
        List<String> labels = new ArrayList<>();
        // A trailing " <number> m" or " <number> km" is removed, so the checks compare names only;
        // the number may contain commas or dots.
        for (String row : rows) labels.add(row.replaceAll(" [\\d,.]+ k?m$", ""));
        return labels;
    }

    @Test
    public void infoPanelFromTheMenuAndAnInactiveRoomOffersNavigation() {
        EmergencyRoomSelectionActivity activity = startList();
        View info = activity.findViewById(R.id.lay_emergency_room_info);
        assertEquals(View.GONE, info.getVisibility());
        // clickMenuItem calls the activity's options-item handling as the toolbar's info action
        // would.
        shadowOf(activity).clickMenuItem(R.id.action_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        click(activity, R.id.btn_emergency_room_close_info);
        assertEquals(View.GONE, info.getVisibility());

        ListView list = activity.findViewById(R.id.lst_emergency_rooms);
        list.performItemClick(null, 4, 0); // Piove di Sacco: no waiting times
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // An inactive room opens a dialog instead of the detail screen.
        assertEquals("Coda di attesa non disponibile.", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts navigation to the room's coordinates, written with six
        // decimals each.
        assertEquals("google.navigation:q=45.298600,12.041700", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void waitingTimesPerColourRefreshedByPullDown() {
        EmergencyRoomDetailActivity activity = startDetail("050201", null);
        assertEquals("PS Cittadella", ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.toolbar_title)).getText().toString());
        // The totals add up by colour, for example green's 8 is 6 waiting plus 2 open.
        assertEquals("15", text(activity, R.id.txt_emergency_room_total));
        assertEquals("6", text(activity, R.id.txt_emergency_room_waiting_green));
        assertEquals("2", text(activity, R.id.txt_emergency_room_open_green));
        assertEquals("8", text(activity, R.id.txt_emergency_room_total_green));
        assertEquals("2", text(activity, R.id.txt_emergency_room_total_red));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_emergency_overlay).getVisibility());
        // the server's local time read in the district's zone: minutes ago, never negative
        assertTrue(text(activity, R.id.txt_updated_at).matches("Aggiornato\n\\d+ minut[io]   fa'"));

        View legend = activity.findViewById(R.id.lay_emergency_room_legend);
        click(activity, R.id.btn_emergency_room_open_legend);
        assertEquals(View.VISIBLE, legend.getVisibility());
        click(activity, R.id.btn_emergency_room_close_legend);
        assertEquals(View.GONE, legend.getVisibility());
        click(activity, R.id.btn_emergency_room_route);
        assertEquals("google.navigation:q=45.648700,11.783800", shadowOf(activity).getNextStartedActivity().getData().toString());

        // pull-down: the screen asks the server again and shows its answer
        ((TextView) activity.findViewById(R.id.txt_emergency_room_total)).setText("");
        // The total was blanked just before, so seeing 15 again after the refresh shows the text
        // was rewritten from the new response.
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called as a pull-down would; isRefreshing being true right after shows the spinner
        // starts before the response arrives.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("15", text(activity, R.id.txt_emergency_room_total));
    }

    @Test
    public void updatedAgoInTheLargestWholeUnit() {
        long now = System.currentTimeMillis();
        // Offsets in ms and their largest whole unit, truncated: 90,000,000 is 25 h, shown as 1
        // day; 3,700,000 is about 61.7 min, shown as 1 hour; 61,000 gives 1 minute and 20,000
        // gives 0 minutes; the minute forms carry extra spaces before "fa'".
        Object[][] cases = {{90_000_000L, "Aggiornato\n1 giorno fa'"}, {3 * 86_400_000L, "Aggiornato\n3 giorni fa'"},
                {3_700_000L, "Aggiornato\n1 ora fa'"}, {18_000_000L, "Aggiornato\n5 ore fa'"},
                {61_000L, "Aggiornato\n1 minuto   fa'"}, {20_000L, "Aggiornato\n0 minuti   fa'"}};
        for (Object[] c : cases) {
            // A fresh detail per case, always the same room, its updatedAt set back from the real
            // current time by the case's offset.
            EmergencyRoomDetailActivity activity = startDetail("050101", new Date(now - (Long) c[0]));
            assertEquals(c[1], text(activity, R.id.txt_updated_at));
        }
    }
}
