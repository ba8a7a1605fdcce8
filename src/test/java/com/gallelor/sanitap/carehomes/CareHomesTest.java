/*
 * Robolectric tests that drive the care-home screen from start to finish: the index and detail
 * downloads, the preference cache, the launched activity's list and map, text search, the filter
 * form, the details page and a standalone text info view. Most tests call openScreen first. It
 * grants fine location, runs launchFromMain to fetch the index, downloads and caches every detail,
 * then builds RetirementsActivity from the intent that step started. Helpers read results back
 * through views, adapters and map markers, and most actions are followed by idle() so posted
 * main-looper work runs before the asserts.
 */
package com.gallelor.sanitap.carehomes;

import static com.gallelor.sanitap.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.BitmapAjaxCallback;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.ServerTestSupport;
import com.gallelor.sanitap.activity.retirements.RetirementsActivity;
import com.gallelor.sanitap.fragment.retirements.RetirementSearchFragment;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.gallelor.sanitap.support.client.DownloadRetirementsInfoTask;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.view.GeoLocationInfoView;
import com.gallelor.sanitap.view.TextInfoView;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureInfo;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureSummary;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Care homes (Case di Riposo), jobs R0-R5 and the info views, on the replacement server's data. */
@RunWith(RobolectricTestRunner.class)
public class CareHomesTest {

    /**
     * The application context whose LocationManager fix() feeds with simulated positions.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by openScreen and replaced after recreate or rebuild; it stays null when a test never
     * opens the screen, which tearDown checks before tearing down.
     */
    private ActivityController<RetirementsActivity> controller;
    private RetirementsActivity activity;

    /**
     * AQuery holds an image URL as in flight until its answer runs on the main looper. An earlier test's looper reset
     * drops such answers, and the URL would then wait forever, so each test starts with no image in flight.
     */
    @Before
    public void forgetImagesInFlight() {
        ImagesInFlight.clear();
    }

    /**
     * Gives the test a static path to BitmapAjaxCallback's clearTasks; no instance of this class
     * is ever created.
     */
    private static class ImagesInFlight extends BitmapAjaxCallback {
        static void clear() {
            clearTasks();
        }
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy(); // unregisters the info fragment from EventBus
    }

    /** DownloadRetirementsInfoTask over the codes; returns {infos, rawDatas, progress list}. */
    private static Object[] download(String... codes) {
        // Slots 0 and 1 are written by downloadCompleted, and slot 2 is written last and acts as
        // the completion flag, so a finished batch with null infos in slot 0, as on a failed
        // download, still ends the wait.
        Object[] done = new Object[3];
        // Each progress callback appends "count/total", so two codes that both succeed give "1/2"
        // then "2/2".
        List<String> progress = new ArrayList<>();
        DownloadRetirementsInfoTask task = new DownloadRetirementsInfoTask(SaniTapClient.getInstance().getClient());
        task.setDelegate(new DownloadRetirementsInfoTask.DownloadRetirementsInfoTaskDelegate() {
            public void downloadProgress(int count, int total) {
                progress.add(count + "/" + total);
            }

            public void downloadCompleted(RetirementStructureInfo[] infos, JSONArray[] rawDatas) {
                done[0] = infos;
                done[1] = rawDatas;
                done[2] = progress;
            }
        });
        task.execute(codes);
        // Polls until downloadCompleted has run, since the delegate is the only place that fills
        // slot 2.
        waitFor(() -> done[2] != null);
        return done;
    }

    /** MainActivity's step: index + availability, details downloaded and cached, then launchInstance. */
    private Intent launchFromMain() {
        // The index request goes through ServerTestSupport.call, and its object field holds the
        // parsed summaries.
        RetirementStructureSummary[] index = ServerTestSupport.<RetirementStructureSummary[]>call(
                SaniTapClient.getInstance()::getRetirementStructuresIndex).object;
        String[] codes = new String[index.length];
        // Detail codes follow the index order, so the cached infos line up with the positions of
        // the summaries passed to launchInstance.
        for (int i = 0; i < index.length; i++) codes[i] = index[i].id;
        Object[] done = download(codes);
        // The cache is fed the raw JSON arrays rather than the parsed infos, and the save must
        // report success.
        assertTrue(SharedPreferenceHelper.getInstance().saveRetirementStructures((JSONArray[]) done[1]));
        // This stamp is what the r0 test expects to be less than a minute old.
        SharedPreferenceHelper.getInstance().saveRetirementStructuresDate(new Date());
        // A plain Activity is enough as the launching context, and its shadow records the intent
        // launchInstance starts instead of running it.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        RetirementsActivity.launchInstance(main, index);
        return shadowOf(main).getNextStartedActivity();
    }

    private void openScreen() {
        // Granted before the activity is built; r1 then asserts that the map's my-location layer
        // is enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(RetirementsActivity.class, launchFromMain()).setup();
        activity = controller.get();
        // Runs whatever setup posted to the main looper so the list and map are filled before any
        // assert.
        idle();
    }

    private static void idle() {
        // Runs only tasks due now on the paused main looper; delayed ones need idleFor, as in the
        // last test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private ListView list() {
        return view(R.id.lst_structures);
    }

    private GoogleMap map() {
        return ((MapView) view(R.id.map_view)).getMap();
    }

    private String title() {
        return ((TextView) view(R.id.txt_title)).getText().toString();
    }

    /**
     * Reads names from the adapter instead of on-screen rows, so the result reflects filtering and
     * sorting even for rows that were never laid out.
     */
    private List<String> rowNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            names.add(((RetirementStructureSummary) list().getAdapter().getItem(i)).name);
        return names;
    }

    private View row(int position) {
        // Binds a fresh row with no recycled view, so it shows the adapter's current data for that
        // position.
        return list().getAdapter().getView(position, null, list());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Accuracy is in meters and time in milliseconds; simulateLocation hands the fix to registered
     * listeners, and idle lets the screen react before the caller asserts.
     */
    private void fix(double lat, double lon, float accuracy, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setTime(time);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void r0_mainStepDownloadsCachesAndLaunchesTheScreen() {
        Intent intent = launchFromMain();

        assertEquals(RetirementsActivity.class.getName(), intent.getComponent().getClassName());
        // the inactive home is left out of the index
        assertEquals(3, intent.getParcelableArrayExtra("structures_summary").length);
        RetirementStructureInfo[] cached = SharedPreferenceHelper.getInstance().getRetirementStructures();
        assertEquals("Casa di Riposo Villa Serena", cached[1].getName());
        assertTrue(SharedPreferenceHelper.getInstance().existRetirementStructures());
        // The saved date must fall within the last minute, which shows the step stamped the cache
        // on this run.
        assertTrue(System.currentTimeMillis() - SharedPreferenceHelper.getInstance().getRetirementStructuresDate().getTime() < 60_000);
    }

    @Test
    public void r0_progressCountsEachHomeAndOneFailedHomeDropsTheBatch() {
        assertEquals(List.of("1/2", "2/2"), download("101", "103")[2]);
        // Code 999 fails after the first home loaded: progress stops at "1/2" and the batch
        // reports null infos instead of a partial result.
        Object[] failed = download("101", "999");
        assertNull(failed[0]);
        assertEquals(List.of("1/2"), failed[2]);
    }

    @Test
    public void r1_listAndMapThenDistancesFromTheFirstAccurateFix() {
        openScreen();
        assertEquals("Case di Riposo", title());
        assertEquals(List.of("Residenza Parco del Brenta", "Casa di Riposo Villa Serena", "Centro Servizi Anziani Cittadella"), rowNames());
        View first = row(0);
        assertEquals("Padova (PD)", text(first, R.id.txt_address));
        assertEquals("6 posti", text(first, R.id.txt_availability));
        // Until an accepted fix arrives, each row shows "--" in place of a distance.
        assertEquals("--", text(first, R.id.txt_distance));
        List<Marker> markers = map().getMarkers();
        assertEquals(3, markers.size());
        assertEquals("Cittadella, PD", markers.get(2).getSnippet());
        assertTrue(map().isMyLocationEnabled());

        fix(45.64, 11.78, 500, 1000); // too coarse: ignored
        assertEquals("--", text(row(0), R.id.txt_distance));
        // A 20 m fix is accepted: the list re-sorts by distance with Cittadella nearest at 668 m,
        // and the marker order follows the new list order.
        fix(45.64, 11.78, 20, 2000);
        assertEquals(List.of("Centro Servizi Anziani Cittadella", "Residenza Parco del Brenta", "Casa di Riposo Villa Serena"), rowNames());
        assertEquals("668 m", text(row(0), R.id.txt_distance));
        assertEquals("Centro Servizi Anziani Cittadella", map().getMarkers().get(0).getTitle());
        fix(45.42, 11.86, 5, 3000); // later fixes change nothing
        assertEquals("Centro Servizi Anziani Cittadella", rowNames().get(0));
    }

    @Test
    public void r1_aRotationKeepsOneList() {
        openScreen();
        // recreate rebuilds the activity as a rotation would; a single child in lay_content shows
        // the list fragment was not added a second time.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(1, ((ViewGroup) view(R.id.lay_content)).getChildCount());
    }

    @Test
    public void r1_theListComesBackAfterTheProcessWasKilled() {
        openScreen();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // Writing the bundle to a Parcel and reading it back pushes every saved value through real
        // parceling, as after a killed process, instead of reusing the in-memory objects.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        // The app's class loader is needed to rebuild its own Parcelable types from the parcel.
        state = parcel.readBundle(RetirementsActivity.class.getClassLoader());
        parcel.recycle();
        controller.pause().stop().destroy();
        // A new activity from the same intent with the restored state must show all three homes
        // again.
        controller = Robolectric.buildActivity(RetirementsActivity.class, activity.getIntent()).setup(state);
        activity = controller.get();
        idle();
        assertEquals(3, rowNames().size());
    }

    @Test
    public void r2_searchMatchesNameTownOrProvince() {
        openScreen();
        EditText search = view(R.id.edt_retirements_search);
        // Matching ignores case: "ABANO" hits a town, "pd" hits the province of all three homes
        // and "serena" hits a name; the markers are filtered along with the rows.
        search.setText("ABANO");
        assertEquals(List.of("Casa di Riposo Villa Serena"), rowNames());
        assertEquals(1, map().getMarkers().size());
        search.setText("pd");
        assertEquals(3, rowNames().size());
        search.setText("serena");
        assertEquals(1, rowNames().size());
        assertEquals(View.GONE, view(R.id.txt_no_structures).getVisibility());
        // With no match, the map has no markers and the empty-list message becomes visible.
        search.setText("Treviso");
        assertEquals(0, map().getMarkers().size());
        assertEquals(View.VISIBLE, view(R.id.txt_no_structures).getVisibility());
    }

    @Test
    public void r4_markerTapChecksTheRowAndRowLongPressHighlightsTheMarker() {
        openScreen();
        // Marker 1 maps to row 1 because markers are added in list order.
        map().clickMarker(map().getMarkers().get(1));
        assertEquals(1, list().getCheckedItemPosition());

        // The long-press listener is called directly with a null view, for position 2.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 2, 0);
        assertEquals(2, list().getCheckedItemPosition());
        List<Marker> markers = map().getMarkers();
        // Unselected markers dim to 0.3 alpha, while the selected one stays opaque, shows its info
        // window and sets the camera bounds' northeast corner.
        assertEquals(0.3f, markers.get(0).getAlpha(), 0f);
        assertEquals(1f, markers.get(2).getAlpha(), 0f);
        assertTrue(markers.get(2).isInfoWindowShown());
        assertEquals(markers.get(2).getPosition(), map().getLastCameraUpdate().getBounds().northeast);
    }

    private View openFilter() {
        view(R.id.btn_filter).performClick();
        idle();
        // The filter fragment is found by its TAG, and its root view holds the form.
        return activity.getSupportFragmentManager().findFragmentByTag(RetirementSearchFragment.TAG).getView();
    }

    private void setPrices(View form, String min, String max) {
        ((TextInputLayout) form.findViewById(R.id.til_min_price)).getEditText().setText(min);
        ((TextInputLayout) form.findViewById(R.id.til_max_price)).getEditText().setText(max);
    }

    private static CheckBox service(View form, int position) {
        ListView services = form.findViewById(R.id.lst_available_services);
        // Returns a freshly bound service row as a CheckBox; the tests check it and expect the
        // form to keep that choice.
        return (CheckBox) services.getAdapter().getView(position, null, services);
    }

    private void confirm() {
        // The action_ok menu item confirms the filter, and idle lets the screen go back to the
        // list before the asserts.
        shadowOf(activity).clickMenuItem(R.id.action_ok);
        idle();
    }

    @Test
    public void r3_filterByAvailabilityAndPrice() {
        openScreen();
        View form = openFilter();
        assertEquals("Ricerca Avanzata", title());
        ListView services = form.findViewById(R.id.lst_available_services);
        // The form lists eleven services, with "Animatore" first.
        assertEquals(11, services.getAdapter().getCount());
        assertEquals("Animatore", services.getAdapter().getItem(0));
        ((SegmentedGroup) form.findViewById(R.id.sg_availability)).check(R.id.rb_availability_available);
        setPrices(form, "50", "65");
        // Available places plus a price range of 50 to 65 leave only Villa Serena.
        confirm();

        assertEquals("Case di Riposo", title());
        assertEquals(List.of("Casa di Riposo Villa Serena"), rowNames());
    }

    @Test
    public void r3_priceBoundsAreInclusiveServicesMustAllBeOfferedAndTheFormKeepsTheFilter() {
        openScreen();
        setPrices(openFilter(), "52", "67"); // Parco del Brenta costs 52.00-66.50, Cittadella from 49.80
        confirm();
        // Parco del Brenta stays even though its 52.00 sits exactly on the lower bound, while
        // Cittadella, priced from 49.80, drops out.
        assertEquals(List.of("Residenza Parco del Brenta", "Casa di Riposo Villa Serena"), rowNames());

        View form = openFilter();
        // Reopening the form shows the minimum price entered before.
        assertEquals("52", ((TextInputLayout) form.findViewById(R.id.til_min_price)).getEditText().getText().toString());
        CheckBox physio = service(form, 2);
        assertEquals("Fisioterapista", physio.getText().toString());
        // Position 2 is Fisioterapista; requiring it on top of the price range leaves only Parco
        // del Brenta.
        physio.setChecked(true);
        confirm();
        assertEquals(List.of("Residenza Parco del Brenta"), rowNames());

        form = openFilter();
        assertTrue(service(form, 2).isChecked());
        ((SegmentedGroup) form.findViewById(R.id.sg_availability)).check(R.id.rb_availability_not_available);
        confirm();
        assertEquals(0, rowNames().size());
    }

    private void openDetails(int position) {
        // A click on row position with a null view and id 0 goes to the list's item click
        // listener, which opens the details.
        list().performItemClick(null, position, 0);
        idle();
    }

    private RecyclerView.ViewHolder holder(int position) {
        RecyclerView rv = view(R.id.rv_info);
        RecyclerView.Adapter adapter = rv.getAdapter();
        // The holder is created and bound through the adapter directly, so the test gets any row
        // even if the RecyclerView has not laid it out.
        RecyclerView.ViewHolder vh = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(vh, position);
        // attached, so that its views lay out and their clicks re-enable ButterKnife's debounce
        ((ViewGroup) view(R.id.lay_content)).addView(vh.itemView);
        return vh;
    }

    @Test
    public void r5_detailsWithGalleryInfoGroupsAndButtons() {
        openScreen();
        openDetails(2);
        assertEquals("Centro Servizi Anziani Cittadella", title());
        waitFor(() -> view(R.id.pb_image).getVisibility() == View.GONE); // after the first picture loaded
        // The carousel's first child is the ViewPager holding the three pictures.
        ViewPager pager = (ViewPager) ((ViewGroup) view(R.id.carousel)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, view(R.id.txt_no_image).getVisibility());

        // There are five info groups: index 0 holds the personal data, 1 the website, 2 the
        // building and 3 the daily costs.
        assertEquals(5, ((RecyclerView) view(R.id.rv_info)).getAdapter().getItemCount());
        View costs = holder(3).itemView;
        assertEquals("Rette giornaliere (euro)", text(costs, R.id.txt_title));
        assertEquals("49.80", text(costs, R.id.retta_non_autosufficienti));
        ViewGroup personal = holder(0).itemView.findViewById(R.id.lay_info_container);
        assertEquals(5, personal.getChildCount()); // nome, indirizzo, telefono, email, mapPosition
        assertEquals("049 9402211", text(personal.getChildAt(2), R.id.txt_value));

        view(R.id.btn_website).performClick();
        // Each button starts an intent that nextStarted takes; idle between clicks lets the
        // debounce reset before the next click.
        assertEquals("https://csa-cittadella.example.org", nextStarted().getDataString());
        idle();
        view(R.id.btn_phone).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:049 9402211", dial.getDataString());
        idle();
        view(R.id.btn_map).performClick();
        // The navigation URI carries latitude then longitude of the home.
        assertEquals("google.navigation:q=45.646,11.7805", nextStarted().getDataString());
        // the static map of the position acts as the map button
        idle();
        ((GeoLocationInfoView) personal.getChildAt(4)).findViewById(R.id.img_image).performClick();
        assertEquals("google.navigation:q=45.646,11.7805", nextStarted().getDataString());

        // Back pops the details and restores the list title.
        activity.onBackPressed();
        idle();
        assertEquals("Case di Riposo", title());
    }

    @Test
    public void r5_detailsComingBackFromTheBackStackStillAnswerTheMapRow() {
        openScreen();
        openDetails(2);
        // Putting an empty fragment over the details on the back stack destroys their view;
        // popping it rebuilds that view, and the map image must still start navigation.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.lay_content, new Fragment()).addToBackStack(null).commit();
        idle();
        activity.onBackPressed();
        idle();
        ViewGroup personal = holder(0).itemView.findViewById(R.id.lay_info_container);
        personal.getChildAt(4).findViewById(R.id.img_image).performClick();
        assertEquals("google.navigation:q=45.646,11.7805", nextStarted().getDataString());
    }

    @Test
    public void r5_missingWebsiteAndCostsAndEmptyGroups() {
        openScreen();
        openDetails(1); // Villa Serena: no website, no single-room price, no description
        assertEquals(View.GONE, view(R.id.btn_website).getVisibility());
        // A missing price shows as "--" while the other costs are still filled.
        assertEquals("--", text(holder(3).itemView, R.id.retta_camera_singola));
        assertEquals("61.50", text(holder(3).itemView, R.id.retta_non_autosufficienti));
        View website = holder(1).itemView;
        // With no website, the website group hides its title and drops its top padding.
        assertEquals(View.GONE, website.findViewById(R.id.txt_title).getVisibility());
        assertEquals(0, website.getPaddingTop());
        ViewGroup building = holder(2).itemView.findViewById(R.id.lay_info_container);
        assertEquals(2, building.getChildCount()); // tipologia, postiLetto
        assertEquals("Casa di riposo", text(building.getChildAt(0), R.id.txt_value));
        assertEquals("64", text(building.getChildAt(1), R.id.txt_value));
    }

    @Test
    public void v1_textInfoShowsMoreOnlyForLongTexts() {
        // A single home is downloaded directly, with no screen, to feed the views.
        RetirementStructureInfo home = ((RetirementStructureInfo[]) download("103")[0])[0];
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);
        host.setContentView(root);
        TextInfoView staff = new TextInfoView(host), description = new TextInfoView(host);
        // The staff text is a four-line list and the description is short, so only the first gets
        // a show-more control.
        staff.setInfo(home.getGroup("serviziErogati").getInfo("operatori"));
        description.setInfo(home.getGroup("struttura").getInfo("descrizione"));
        root.addView(staff);
        // The staff view is attached alone and laid out first, so its collapsed height can be
        // measured.
        idle();

        assertEquals("Medico\nInfermiere\nFisioterapista\nLogopedista", text(staff, R.id.txt_value));
        assertEquals(View.VISIBLE, staff.findViewById(R.id.lay_show_more).getVisibility());
        View value = staff.findViewById(R.id.txt_value);
        int collapsed = value.getLayoutParams().height;
        assertTrue(collapsed > 0);
        // The first click expands the text to WRAP_CONTENT and flips the label; the second click
        // restores the same collapsed height and label.
        staff.findViewById(R.id.btn_show_more).performClick();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, value.getLayoutParams().height);
        assertEquals("Mostra di meno", text(staff, R.id.btn_show_more));
        idle();
        staff.findViewById(R.id.btn_show_more).performClick();
        assertEquals(collapsed, value.getLayoutParams().height);
        assertEquals("Mostra di piu", text(staff, R.id.btn_show_more));
        idle();

        root.addView(description);
        // a short text's view lays itself out again on every frame: run a few frames, never idle the looper after
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // A short text keeps no show-more control and keeps its full WRAP_CONTENT height.
        assertEquals(View.GONE, description.findViewById(R.id.lay_show_more).getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, description.findViewById(R.id.txt_value).getLayoutParams().height);
    }
}
