/*
 * Drives the home screen's side drawer under Robolectric for a registered user who is outside the
 * region. The test opens the drawer from the action-bar button and checks the header's name and
 * version. It then follows the profile header, each option row and both legal links to the screen
 * each one starts, and finally turns geolocation off and closes the drawer with Back. The helpers
 * share the main looper: next drains the started intents and keeps the last one, slide steps the
 * clock frame by frame so the drawer animation settles, and tap sends a down/up pair. The steps
 * run in this order because each one works on the drawer state left by the step before.
 */
package com.gallelor.sanitap.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.activity.MainActivity;
import com.gallelor.sanitap.activity.ToSViewerActivity;
import com.gallelor.sanitap.activity.later_menu.DiaryActivity;
import com.gallelor.sanitap.activity.later_menu.FavoriteActivity;
import com.gallelor.sanitap.activity.later_menu.InformationActivity;
import com.gallelor.sanitap.activity.later_menu.ProfileActivity;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.gallelor.sanitap.support.VariableStore;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;
import com.gallelor.sanitap.support.db.User;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough to show all the drawer's rows
public class LateralMenuTest {

    /** The last screen started; idling first lets ButterKnife (one click per frame) take the next click. */
    private static Intent next(MainActivity main) {
        // Idling first runs the posted clicks, so the intents they queue are present before the
        // queue is drained.
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = null;
        // Drains the whole queue so a later call sees only new starts; returns null when nothing
        // was started, which the option loop relies on for the geolocation row.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    /**
     * Returns the resource id of the drawable on the doctors tile, so the test can tell the
     * enabled icon from the disabled one by resource.
     */
    private static int doctorsIcon(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = (ImageView) main.findViewById(R.id.icon_menu_doctors);
        // getCreatedFromResId is Robolectric's record of the resource a drawable was loaded from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Lets the drawer slide as the frames of a device would (Robolectric draws none). */
    private static void slide(DrawerLayout drawer) {
        // Forty frames of 16 ms give 640 ms of simulated time, which the test takes as enough for
        // the drawer to finish opening or closing.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // No draw pass runs here to call computeScroll, so it is called by hand to move the
            // drawer's scroller forward by the elapsed time.
            drawer.computeScroll();
        }
    }

    /** A finger's tap on the view. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time, so they form one gesture; point (1,1) lies inside
        // the view's bounds.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling lets the click posted after the up event run before the caller checks its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDrawerShowsTheUserOpensItsScreensAndSwitchesServicesOutsideTheRegion() {
        // Marks the app as registered, with the tutorial already shown and the user outside the
        // region, so the main screen opens directly.
        SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance();
        prefs.setRegistered(true);
        prefs.setPushChannel("N393400000001");
        prefs.setMainTutorialShown(true);
        prefs.setIsInULSS16Region(false);
        User user = new User();
        user.firstName = "Maria";
        user.lastName = "Rossi";
        SaniTapDBHelper.getInstance().setUser(user);
        // The user is stored and then read back into the in-memory current user, so the drawer
        // header shows the stored record.
        VariableStore.getInstance().currentUser = SaniTapDBHelper.getInstance().getUser();

        // setup() takes the activity through create, start, resume and visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Discards the screens started at launch, so later calls to next see only the ones the
        // drawer causes.
        next(main);
        while (shadowOf(main).getNextStartedActivityForResult() != null) ; // the location permission request
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        main.getActionBar().getCustomView().findViewById(R.id.btn_action_bar_main).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(main.getActionBar().isShowing());
        View menuFrame = main.findViewById(R.id.lay_lateral_menu);
        // When open, the main content must be shifted right by the full menu width, give or take
        // one pixel.
        assertEquals(menuFrame.getWidth(), main.findViewById(R.id.lay_main_content).getTranslationX(), 1);

        View menu = main.getFragmentManager().findFragmentById(R.id.lay_lateral_menu).getView();
        // The first and last name are shown on two lines, joined by a newline.
        assertEquals("Maria\nRossi", ((TextView) menu.findViewById(R.id.txt_username)).getText().toString());
        // The version label is expected to be the app name followed by a fixed version string.
        assertEquals(main.getString(R.string.app_name) + " 1.7.14 (49)", ((TextView) menu.findViewById(R.id.txt_app_version)).getText().toString());

        menu.findViewById(R.id.lay_profile_info).performClick();
        assertEquals(ProfileActivity.class.getName(), next(main).getComponent().getClassName());
        // The profile screen is also recorded as started for a result, with request code 0.
        assertEquals(0, shadowOf(main).getNextStartedActivityForResult().requestCode);
        ListView options = (ListView) menu.findViewById(R.id.lst_options);
        String[] names = {"Profilo", "Diario", "Preferiti", "Informazioni", "Geolocalizzazione"};
        // names has five entries but screens has four; the fifth row, geolocation, starts no
        // screen.
        Class<?>[] screens = {ProfileActivity.class, DiaryActivity.class, FavoriteActivity.class, InformationActivity.class};
        for (int i = 0; i < names.length; i++) {
            View row = options.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.txt_row_option_item)).getText().toString());
            // performItemClick(view, position, id) fires the list's item listener as a tap on that
            // row would.
            options.performItemClick(row, i, 0);
            Intent started = next(main);
            // For i = 4, 4 < screens.length is false, so the expected value is null, and next must
            // also return null.
            assertEquals(i < screens.length ? screens[i].getName() : null, started == null ? null : started.getComponent().getClassName());
        }

        // Each pair holds the title and the file name that the viewer must receive as extras.
        String[][] links = {{"Termini e Condizioni", "SaniTap_ToS.htm"}, {"Informativa sulla privacy", "SaniTap_Privacy.htm"}};
        int[] linkIds = {R.id.txt_view_tos, R.id.txt_view_privacy};
        for (int i = 0; i < 2; i++) {
            menu.findViewById(linkIds[i]).performClick();
            Intent viewer = next(main);
            assertEquals(ToSViewerActivity.class.getName(), viewer.getComponent().getClassName());
            assertEquals(links[i][0], viewer.getStringExtra(ToSViewerActivity.EXTRA_ACTIVITY_TITLE));
            assertEquals(links[i][1], viewer.getStringExtra(ToSViewerActivity.EXTRA_FILE_NAME));
        }

        // outside the region, geolocation on: services there are off; switching it off turns them on
        assertEquals(R.drawable.ic_medics_icon_disabled, doctorsIcon(main));
        // Row 4 is the geolocation row, whose checkbox starts out checked.
        CheckBox geolocation = (CheckBox) options.getChildAt(4).findViewById(R.id.txt_row_option_check);
        assertTrue(geolocation.isChecked());
        // Unchecking it stores the choice to enable services outside the region, and the doctors
        // tile switches to its enabled icon.
        tap(geolocation);
        assertTrue(prefs.isEnableServiceOutsideULSS());
        assertEquals(R.drawable.ic_doctor_icon, doctorsIcon(main));

        // Back with the drawer open closes the drawer and leaves the activity running, as the last
        // three asserts check.
        main.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertTrue(main.getActionBar().isShowing());
        assertFalse(main.isFinishing());
    }
}
