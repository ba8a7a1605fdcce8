/*
 * Exercises the home screen under Robolectric against a server reached through ServerTestSupport.
 * The tests cover four cases: a fresh install goes to the welcome screen, each tile opens its
 * screen after loading data, a tile outside the region first plays a presentation and then asks
 * for confirmation, and a location fix is stored as outside the region. startRegistered sets the
 * shared preferences and builds the activity with a push channel made from a new phone number.
 * next polls through waitFor until an intent that names a component appears, and click pairs a tap
 * with next. The tests and the activity read the same preference singleton.
 */
package com.gallelor.sanitap.home;

import static com.gallelor.sanitap.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.ServerTestSupport;
import com.gallelor.sanitap.activity.MainActivity;
import com.gallelor.sanitap.activity.doctors.DoctorSelectionActivity;
import com.gallelor.sanitap.activity.emergency_medical.EmergencyMedicalSelectionActivity;
import com.gallelor.sanitap.activity.emergency_room.EmergencyRoomSelectionActivity;
import com.gallelor.sanitap.activity.game_dependency.router.DependencySectionRoutingActivity;
import com.gallelor.sanitap.activity.lucky.LuckyServiceActivity;
import com.gallelor.sanitap.activity.medical_reports.MedicalReportsSearchActivity;
import com.gallelor.sanitap.activity.misc.PresentationVideoActivity;
import com.gallelor.sanitap.activity.pharmacy.PharmacySelectionActivity;
import com.gallelor.sanitap.activity.registration.WelcomeActivity;
import com.gallelor.sanitap.activity.retirements.RetirementsActivity;
import com.gallelor.sanitap.activity.animals.AnimalHubActivity;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance();

    private MainActivity startRegistered(boolean inRegion) {
        // A new phone number on each call gives each test its own push channel: the number with
        // its first character replaced by "x".
        String phone = ServerTestSupport.newPhoneNumber();
        prefs.setPushChannel("x" + phone.substring(1));
        prefs.setRegistered(true);
        prefs.setMainTutorialShown(true);
        prefs.setIsInULSS16Region(inRegion);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The next screen the activity starts, passing over requests (the permission dialog) that name no activity. */
    private static Intent next(MainActivity activity) {
        // A one-element array lets the lambda pass its result out, since a local variable captured
        // by a lambda must be effectively final.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            // Intents without a component are dropped while draining, so only a real screen stops
            // the wait.
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static String click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns the class name of the started screen, so tests can compare it with the expected
        // class.
        return next(activity).getComponent().getClassName();
    }

    @Test
    public void aFreshInstallOpensTheWelcomeScreen() {
        // No preferences are set, so the activity treats the install as unregistered.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void everyMenuItemOpensItsPartThroughItsLoads() {
        MainActivity activity = startRegistered(true);
        // the badge shows the server's unread count
        TextView badge = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.txt_notification_badge);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The badge must hold a positive number, so the server must have at least one unread item
        // for the new number.
        assertTrue(Integer.parseInt(badge.getText().toString()) > 0);

        Intent pharmacies;
        activity.findViewById(R.id.lay_menu_pharmacies).performClick();
        pharmacies = next(activity);
        assertEquals(PharmacySelectionActivity.class.getName(), pharmacies.getComponent().getClassName());
        // The pharmacies are passed to the selection screen as a parcelable array extra named
        // pharmacies, and that array must not be empty.
        assertTrue(pharmacies.getParcelableArrayExtra("pharmacies").length > 0);

        assertEquals(DoctorSelectionActivity.class.getName(), click(activity, R.id.lay_menu_doctors));
        // Opening the doctors tile also stores the loaded doctors in the local database.
        assertTrue(SaniTapDBHelper.getInstance().getAllDoctors().length > 0);
        assertEquals(EmergencyMedicalSelectionActivity.class.getName(), click(activity, R.id.lay_menu_emergency_medicals));
        // the emergency rooms first play their presentation, then open
        assertEquals(PresentationVideoActivity.class.getName(), click(activity, R.id.lay_menu_emergency_rooms));
        // The second click on the same tile skips the presentation, because it has already played.
        assertEquals(EmergencyRoomSelectionActivity.class.getName(), click(activity, R.id.lay_menu_emergency_rooms));
        assertEquals(RetirementsActivity.class.getName(), click(activity, R.id.lay_retirements));
        // Loading retirement structures leaves a record of them in the preferences.
        assertTrue(prefs.existRetirementStructures());
        assertEquals(DependencySectionRoutingActivity.class.getName(), click(activity, R.id.layGameDependency));
        assertEquals(AnimalHubActivity.class.getName(), click(activity, R.id.lay_menu_animals));

        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.vp_main)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LuckyServiceActivity.class.getName(), click(activity, R.id.lay_menu_lucky));
        assertEquals(MedicalReportsSearchActivity.class.getName(), click(activity, R.id.lay_menu_reports));
        // These three tiles open no screen; each one shows a dialog saying the service is coming
        // soon.
        for (int soon : new int[]{R.id.lay_menu_reservation, R.id.lay_menu_payments, R.id.lay_menu_steward}) {
            activity.findViewById(soon).performClick();
            assertEquals("Disponibile a breve", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }

        // a push received in the foreground refreshes the badge; the list is told to reload
        badge.setText("");
        // The message is posted on the default EventBus, which the activity receives as a push
        // arriving in the foreground.
        EventBus.getDefault().post(new RemoteMessage.Builder().addData("title", "x").build());
        waitFor(() -> badge.getText().length() > 0);
    }

    @Test
    public void outsideTheRegionAnItemFirstPlaysTheVideoThenAsks() {
        MainActivity activity = startRegistered(false);
        ImageView pharmacyIcon = (ImageView) activity.findViewById(R.id.icon_menu_pharmacies);
        // Outside the region, the pharmacy tile starts with its disabled icon.
        assertEquals(R.drawable.ic_pharmacy_icon_disabled, shadowOf(pharmacyIcon.getDrawable()).getCreatedFromResId());

        assertEquals(PresentationVideoActivity.class.getName(), click(activity, R.id.lay_menu_pharmacies));
        // The second tap, after the presentation has played, shows the confirmation dialog.
        activity.findViewById(R.id.lay_menu_pharmacies).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Desideri accederci ugualmente?", shadowOf(dialog).getMessage().toString());
        // Accepting turns on services outside the region; the icon is then looked up again and
        // must be the enabled one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prefs.isEnableServiceOutsideULSS());
        pharmacyIcon = (ImageView) activity.findViewById(R.id.icon_menu_pharmacies);
        assertEquals(R.drawable.ic_pharmacy_icon, shadowOf(pharmacyIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLocationFixOutsideTheRegionIsStored() {
        // Coarse location is granted before the activity is built, so location is available from
        // startup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Starting inside the region means the final assert only passes if the fix flips the flag.
        MainActivity activity = startRegistered(true);
        assertNotNull(activity);
        // The same fix is sent through every provider, so it reaches whichever provider the
        // activity listens on.
        for (String provider : locationManager.getAllProviders()) {
            Location verona = new Location(provider);
            verona.setLatitude(45.4384);
            verona.setLongitude(10.9916);
            verona.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(verona);
        }
        // Idling delivers the location callbacks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.isInULSS16Region());
    }
}
