/*
 * Walks the registration flow from an unregistered MainActivity through WelcomeActivity,
 * RegistrationActivity and ConfirmationCodeActivity to the home screen. Each screen is built by
 * Robolectric from the Intent the previous one started. click and started take that Intent from
 * the shadow, and start builds the activity of its class. register and confirm fill the fields and
 * press the buttons, and alert reads the latest dialog message. ServerTestSupport supplies a fresh
 * number and the code the server issued for it, and waitFor polls wherever the server answers
 * asynchronously.
 */
package com.gallelor.sanitap.home;

import static com.gallelor.sanitap.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.ServerTestSupport;
import com.gallelor.sanitap.activity.MainActivity;
import com.gallelor.sanitap.activity.ToSViewerActivity;
import com.gallelor.sanitap.activity.registration.ConfirmationCodeActivity;
import com.gallelor.sanitap.activity.registration.RegistrationActivity;
import com.gallelor.sanitap.activity.registration.WelcomeActivity;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Returns the next Intent the activity started after the click, or null if it started none.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click per frame
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next screen of that class the activity started (the home screen also asks for the location permission). */
    private static Intent started(Activity activity, Class<?> cls) {
        // Drains the shadow's queue of started Intents until one targets cls; Intents for other
        // classes are consumed on the way. Returns null once the queue runs dry.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    private static Activity start(Intent intent) throws Exception {
        // The class is loaded by name from the Intent's component, so the caller gets whichever
        // screen the Intent points to.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Null before any alert has been shown. Otherwise it returns the latest alert's message, which
     * may be an older dialog that is still remembered.
     */
    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The unregistered home screen opens the welcome screen, whose accept button leads to the number entry. */
    private static RegistrationActivity registrationScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity welcome = start(started(main, WelcomeActivity.class));
        return (RegistrationActivity) start(click(welcome, R.id.btn_accept_condition));
    }

    /**
     * Enters only the digits after the prefix and presses register. The request is asynchronous,
     * so it polls for the started screen; the one-element array carries the lambda's result out.
     */
    private static ConfirmationCodeActivity register(RegistrationActivity registration, String digits) throws Exception {
        ((EditText) registration.findViewById(R.id.edt_registration_number)).setText(digits);
        registration.findViewById(R.id.btn_register_number).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(registration).getNextStartedActivity()) != null);
        return (ConfirmationCodeActivity) start(next[0]);
    }

    /**
     * Checks once, without waiting: it returns null if the screen started nothing synchronously,
     * and callers that expect success poll further.
     */
    private static Intent confirm(ConfirmationCodeActivity confirmation, String code) {
        ((EditText) confirmation.findViewById(R.id.edt_confirmation_code)).setText(code);
        confirmation.findViewById(R.id.btn_confirm_number).performClick();
        return shadowOf(confirmation).getNextStartedActivity();
    }

    /**
     * Shows both legal documents, then registers a fresh number and checks the stored preferences
     * and the home Intent.
     */
    @Test
    public void termsThenNumberThenCodeRegisterTheUserAndHisPushToken() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity welcome = start(started(main, WelcomeActivity.class));
        // Each pair holds the expected title and the asset file for the button at the same index
        // in buttons.
        String[][] documents = {{"Termini e Condizioni", "SaniTap_ToS.htm"}, {"Informativa sulla privacy", "SaniTap_Privacy.htm"}};
        int[] buttons = {R.id.btn_show_tos, R.id.btn_show_privacy};
        for (int i = 0; i < 2; i++) {
            Activity viewer = start(click(welcome, buttons[i]));
            assertTrue(viewer instanceof ToSViewerActivity);
            TextView title = (TextView) viewer.getActionBar().getCustomView().findViewById(R.id.txt_title);
            assertEquals(documents[i][0], title.getText().toString());
            WebView page = (WebView) viewer.findViewById(R.id.wv_tos);
            assertEquals("file:///android_asset/" + documents[i][1], shadowOf(page).getLastLoadedUrl());
            // Opening the asset throws if the file is not packaged, which proves the loaded URL is
            // real.
            viewer.getAssets().open(documents[i][1]).close();
        }
        RegistrationActivity registration = (RegistrationActivity) start(click(welcome, R.id.btn_accept_condition));
        // With no number pending yet, the shortcut to the code entry stays hidden.
        assertEquals(View.GONE, registration.findViewById(R.id.btn_goto_confirmation).getVisibility());
        assertEquals("+39", ((EditText) registration.findViewById(R.id.edt_registration_prefix)).getText().toString());

        String phone = ServerTestSupport.newPhoneNumber();
        // The first three characters are dropped because the prefix field already holds +39. The
        // next assert shows that prefix and digits rebuild the full number.
        ConfirmationCodeActivity confirmation = register(registration, phone.substring(3));
        assertEquals(phone, SharedPreferenceHelper.getInstance().getLastUsedPhoneNumber());
        // The code the server issued for this number, read through ServerTestSupport.
        String code = ServerTestSupport.confirmationCode(phone);
        assertTrue(code != null);

        Intent[] home = {confirm(confirmation, code)};
        // confirm may already have caught the Intent; otherwise poll, since the code check answers
        // asynchronously.
        waitFor(() -> home[0] != null || (home[0] = shadowOf(confirmation).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), home[0].getComponent().getClassName());
        // the home screen opens a new task, so Back does not return to the registration screens
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags ignores any other flags and requires both of these to be set.
        assertEquals(task, home[0].getFlags() & task);
        SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance();
        assertTrue(prefs.isRegistered());
        assertEquals(phone, prefs.getPhoneNumber());
        // The pending number is cleared once registration succeeds.
        assertNull(prefs.getLastUsedPhoneNumber());
        // The push token registered is the current Firebase token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getInstallationId());
        // registered now, the home screen stays home
        assertNull(started(start(home[0]), WelcomeActivity.class));
    }

    /**
     * Refusals: a too-short number, an empty code and a wrong code, after which the pending number
     * survives.
     */
    @Test
    public void anInvalidNumberAndAnEmptyOrWrongCodeAreRefused() throws Exception {
        RegistrationActivity registration = registrationScreen();
        ((EditText) registration.findViewById(R.id.edt_registration_number)).setText("12");
        registration.findViewById(R.id.btn_register_number).performClick();
        // Run the queued main-looper work so the alert exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Inserire un numero di telefono valido", alert());
        assertNull(shadowOf(registration).getNextStartedActivity());

        String phone = ServerTestSupport.newPhoneNumber();
        ConfirmationCodeActivity confirmation = register(registration, phone.substring(3));
        // An empty code is refused on the spot, with an alert and no started screen.
        assertNull(confirm(confirmation, ""));
        assertEquals("Inserisci il codice di verifica", alert());

        String code = ServerTestSupport.confirmationCode(phone);
        // Picks a code sure to differ from the real one: 00000, or 00001 if the real code is
        // 00000.
        String wrong = code.equals("00000") ? "00001" : "00000";
        // The empty-code alert is still the latest, so remember it and wait for a different dialog
        // from the server's answer.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(confirm(confirmation, wrong));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals("Codice non corretto", alert());
        // A wrong code leaves the user unregistered.
        assertFalse(SharedPreferenceHelper.getInstance().isRegistered());
        // the number is kept: the number entry, opened again, leads straight to the code entry for it
        Activity again = start(new Intent(registration, RegistrationActivity.class));
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_goto_confirmation).getVisibility());
        // The shortcut passes the kept number to the code entry as PHONE_NUMBER.
        assertEquals(phone, click(again, R.id.btn_goto_confirmation).getStringExtra("PHONE_NUMBER"));
    }
}
