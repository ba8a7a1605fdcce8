/*
 * Covers the four screens of the drawer's later menu under Robolectric: profile, diary, favourites
 * and information. Shared helpers start an activity with an empty intent and drain the main
 * looper, read the custom action-bar title, read the latest alert's message, and take the next
 * started intent while checking its target class. Each test prepares state through the app's
 * singletons (VariableStore's current user, SharedPreferenceHelper, SaniTapDBHelper) and, for the
 * diary and favourites, through calls to the test server before starting the screen; the
 * assertions then read both the screen and those same stores.
 */
package com.gallelor.sanitap.home;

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
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.ServerTestSupport;
import com.gallelor.sanitap.activity.doctors.DoctorOfficeActivity;
import com.gallelor.sanitap.activity.doctors.DoctorOfficeSelectionActivity;
import com.gallelor.sanitap.activity.later_menu.DiaryActivity;
import com.gallelor.sanitap.activity.later_menu.FavoriteActivity;
import com.gallelor.sanitap.activity.later_menu.InformationActivity;
import com.gallelor.sanitap.activity.later_menu.ProfileActivity;
import com.gallelor.sanitap.activity.lucky.LuckyReservationReviewActivity;
import com.gallelor.sanitap.activity.medical_reports.MedicalReportsSearchActivity;
import com.gallelor.sanitap.activity.pharmacy.PharmacyDetailActivity;
import com.gallelor.sanitap.support.LuckyDateController;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.gallelor.sanitap.support.VariableStore;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.support.db.Doctor;
import com.gallelor.sanitap.support.db.LuckyReservation;
import com.gallelor.sanitap.support.db.Payment;
import com.gallelor.sanitap.support.db.Pharmacy;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;
import com.gallelor.sanitap.support.db.User;
import com.gallelor.sanitap.wrapper.LuckyReservationTurn;
import com.gallelor.sanitap.wrapper.LuckyService;
import com.github.amlcurran.showcaseview.ShowcaseView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The drawer's later menu: Profilo, Diario, Preferiti, Informazioni, started as MainActivity.optionSelected does. */
@RunWith(RobolectricTestRunner.class)
public class LaterMenuTest {

    static <T extends Activity> T start(Class<T> cls) {
        // The idle after setup runs work the screen posted during creation, such as tutorials or
        // adapters, before the test reads anything.
        T a = Robolectric.buildActivity(cls, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String title(Activity a) {
        // Titles live in a custom action-bar view under txt_title, not in the standard activity
        // title.
        return text(a.getActionBar().getCustomView(), R.id.txt_title);
    }

    static String alertMessage() {
        // Reads the message of the newest alert, so after several failed saves it gives only the
        // latest error.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static Intent started(Activity a, Class<?> cls) {
        // Consumes the next started intent; a null fails with "nothing started" before the
        // component class is compared.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    // ---- J18 Profile

    @Test
    public void profileTakesAPhotoThroughTheFileProviderAndSavesTheSingleUser() throws Exception {
        // With no current user the screen starts blank, and saving creates the single stored user.
        VariableStore.getInstance().currentUser = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // as on a device, the public Pictures folder lies in the external storage (FileProvider's external-path)
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // The tutorial flag is not set beforehand, so this first visit shows the tutorial and sets
        // the flag.
        ProfileActivity profile = start(ProfileActivity.class);
        assertEquals("Profilo", title(profile));
        assertEquals("Salva", text(profile.getActionBar().getCustomView(), R.id.btn_right_option));

        // first visit: the tutorial spotlights the photo, then name, fiscal code, email, then hides
        assertTrue(SharedPreferenceHelper.getInstance().isProfileTutorialShown());
        ViewGroup content = profile.findViewById(android.R.id.content);
        // The tutorial overlay is added as the last child of the content frame, so it is looked up
        // there.
        View tutorial = content.getChildAt(content.getChildCount() - 1);
        assertTrue(tutorial instanceof ShowcaseView);
        // Four taps step past each spotlight; the idle runs the posted hide before isShowing is
        // checked.
        for (int i = 0; i < 4; i++) tutorial.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((ShowcaseView) tutorial).isShowing());

        profile.findViewById(R.id.img_profile).performClick();
        // Tapping the photo opens a chooser whose item 0 is the camera, item 1 the gallery and
        // item 2 removal, as the tests use them.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Scegli una foto per il profilo", shadowOf(chooser).getTitle().toString());
        shadowOf(chooser).clickOnItem(0);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri carries the app's FileProvider authority, and the screen creates the
        // target file before launching, so the test can write into it.
        assertEquals("com.gallelor.sanitap.fileprovider", out.getAuthority());
        File photo = new File(pictures, out.getLastPathSegment());
        assertTrue(photo.exists());
        try (FileOutputStream os = new FileOutputStream(photo)) {
            // The capture is written as a 2000x1500 JPEG so the sampling checked below has a known
            // size.
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // The result comes back with no data intent, so the screen must read the file it chose
        // itself.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);

        ((EditText) profile.findViewById(R.id.edt_profile_firstname)).setText("Anna");
        ((EditText) profile.findViewById(R.id.edt_profile_lastname)).setText("Rossi");
        ((EditText) profile.findViewById(R.id.edt_profile_email)).setText("anna@example.it");
        profile.getActionBar().getCustomView().findViewById(R.id.btn_right_option).performClick();

        // Saving finishes the screen with RESULT_OK and writes the user to the database.
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        User saved = SaniTapDBHelper.getInstance().getUser();
        assertEquals("Rossi", saved.lastName);
        // The fiscal code left untouched is stored as an empty string.
        assertEquals("", saved.fiscalCode);
        // 2000x1500 sampled by 4 to fit 640x640 px
        assertEquals(500, saved.profileImage.getWidth());
        assertEquals(375, saved.profileImage.getHeight());
        // The saved user also becomes the in-memory current user.
        assertEquals("Anna", VariableStore.getInstance().currentUser.firstName);
    }

    @Test
    public void profileReportsTheFirstInvalidFieldAndKeepsOrRemovesThePhoto() {
        // The tutorial is marked shown so no overlay takes the taps.
        SharedPreferenceHelper.getInstance().setProfileTutorialShown(true);
        User user = new User();
        user.firstName = "Anna";
        user.lastName = "";
        user.fiscalCode = "RSSNNA80A41G224";
        user.email = "anna@";
        user.profileImage = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The pre-filled user has a blank last name, a 15-character fiscal code and an email with
        // no domain, one fault per validation step.
        VariableStore.getInstance().currentUser = user;
        ProfileActivity profile = start(ProfileActivity.class);
        View save = profile.getActionBar().getCustomView().findViewById(R.id.btn_right_option);
        // The fields are filled from the current user when the screen starts.
        assertEquals("RSSNNA80A41G224", text(profile.getWindow().getDecorView(), R.id.edt_profile_fiscal_code));

        save.performClick();
        // Validation reports one field at a time, in order name, fiscal code, email; each
        // correction uncovers the next error.
        assertEquals("Inserisci nome e cognome", alertMessage());
        ((EditText) profile.findViewById(R.id.edt_profile_lastname)).setText("Rossi");
        save.performClick();
        // The 15-character code fails; adding a sixteenth character lets it pass.
        assertEquals("Inserisci un codice fiscale valido", alertMessage());
        ((EditText) profile.findViewById(R.id.edt_profile_fiscal_code)).setText("RSSNNA80A41G224X");
        save.performClick();
        assertEquals("Inserisci un indirizzo email valido", alertMessage());
        // No save happens while any field is invalid.
        assertFalse(profile.isFinishing());
        ((EditText) profile.findViewById(R.id.edt_profile_email)).setText("");

        // the gallery is offered; the photo is then removed before saving
        profile.findViewById(R.id.img_profile).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        Intent pick = gallery.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        profile.findViewById(R.id.img_profile).performClick();
        // Item 2 removes the photo, so the save that follows stores no image.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        save.performClick();

        assertTrue(profile.isFinishing());
        User saved = SaniTapDBHelper.getInstance().getUser();
        // The save goes through with an empty email, where the malformed one was rejected.
        assertEquals("RSSNNA80A41G224X", saved.fiscalCode);
        assertNull(saved.profileImage);
    }

    @Test
    public void profileReadsTheCameraPhotoAfterTheScreenWasRecreated() throws Exception {
        VariableStore.getInstance().currentUser = null;
        SharedPreferenceHelper.getInstance().setProfileTutorialShown(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // FileProvider keeps the folder of the case that used it first
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // A controller is kept so the same activity can be recreated mid-flow.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup();
        controller.get().findViewById(R.id.img_profile).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The request code is kept so the result can be delivered to the recreated instance.
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream os = new FileOutputStream(new File(pictures, out.getLastPathSegment()))) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }

        // rotated while the camera is open: the new screen still finds the photo
        controller.recreate();
        // The new instance has only what the old one saved, yet it must find the file written for
        // the old one's request.
        ProfileActivity profile = controller.get();
        // The result is delivered with the original request code, as the system would deliver it
        // after recreation.
        shadowOf(profile).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        ((EditText) profile.findViewById(R.id.edt_profile_firstname)).setText("Anna");
        ((EditText) profile.findViewById(R.id.edt_profile_lastname)).setText("Rossi");
        profile.getActionBar().getCustomView().findViewById(R.id.btn_right_option).performClick();
        // 200 px wide is below 640, so the photo is stored at full size.
        assertEquals(200, SaniTapDBHelper.getInstance().getUser().profileImage.getWidth());
    }

    // ---- J19 Diary

    @Test
    public void diaryListsTheServersReservationAndTheLocalPaymentsAndReports() throws Exception {
        // A new phone number per run keeps this reservation apart from others on the shared test
        // server.
        String phone = ServerTestSupport.newPhoneNumber();
        // The push channel is built from the phone number, with "x" in place of its first
        // character.
        SharedPreferenceHelper.getInstance().setPushChannel("x" + phone.substring(1));
        SaniTapClient client = SaniTapClient.getInstance();
        LuckyService service = null;
        for (LuckyService s : ServerTestSupport.<List<LuckyService>>call(client::getLuckyService).object) {
            // The service is chosen by friendly name; the last match wins if several share it.
            if (s.getFriendlyName().equals("Consegna campioni")) service = s;
        }
        int id = service.getId();
        LuckyDateController dates = ServerTestSupport.<LuckyDateController>call(cb -> client.getAvailableHoursForService(id, cb)).object;
        String date = dates.getAvailableDate(0), hour = dates.getHoursForDateIndex(0).get(0);
        // The first hour of the first available date is booked, and the assertion expects result
        // code 0.
        LuckyReservationTurn turn = ServerTestSupport.<LuckyReservationTurn>call(cb -> client.requestReservation(null, phone, id, date, hour, cb)).object;
        assertEquals(0, turn.getResultCode());

        Payment payment = new Payment();
        payment.date = new Date();
        payment.fiscalCode = "RSSNNA80A41G224X";
        payment.accessCode = "PAY1";
        // The amount 12.5 later shows with two decimals as 12.50€.
        payment.amount = 12.5;
        SaniTapDBHelper.getInstance().insertPayment(payment);
        // a report downloaded through the search screen
        MedicalReportsSearchActivity search = start(MedicalReportsSearchActivity.class);
        ((EditText) search.findViewById(R.id.edt_medical_reports_fiscal_code)).setText("RSSMRA80A01G224K");
        ((EditText) search.findViewById(R.id.edt_medical_reports_access_code)).setText("R7K2P9A3C5E8G1J4");
        search.findViewById(R.id.btn_medical_reports_search).performClick();
        // The search calls the server; its dialog root disappearing marks the end, after which the
        // diary lists the report.
        waitFor(() -> search.findViewById(R.id.lay_dialog_root) == null);

        // A controller is kept so the diary can later be paused and resumed.
        ActivityController<DiaryActivity> controller = Robolectric.buildActivity(DiaryActivity.class, new Intent()).setup();
        DiaryActivity diary = controller.get();
        assertEquals("Diario", title(diary));
        StickyListHeadersListView list = diary.findViewById(R.id.lst_diary);
        // Entries load asynchronously, so the test polls until all three are present: one
        // reservation, one payment and one report.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(View.GONE, diary.findViewById(R.id.txt_diary_empty_advice).getVisibility());

        View row = list.getAdapter().getView(0, null, list.getWrappedList());
        assertEquals("Consegna campioni", text(row, R.id.txt_row_generic_label));
        // The subtitle is the last ten characters of the date, a comma, then the hour.
        assertEquals(date.substring(date.length() - 10) + "," + hour, text(row, R.id.txt_row_generic_subtitle));
        assertEquals("Lucky", ((TextView) list.getAdapter().getHeaderView(0, null, list)).getText().toString());
        assertTrue(text(list.getAdapter().getView(1, null, list), R.id.txt_row_generic_label).startsWith("Pagato 12.50€ il "));
        assertEquals("Pagamenti", ((TextView) list.getAdapter().getHeaderView(1, null, list)).getText().toString());
        // The 16-character access code keeps its first three and last three characters, with the
        // ten in between shown as asterisks.
        assertEquals("Codice accesso: R7K**********1J4", text(list.getAdapter().getView(2, null, list), R.id.txt_row_generic_subtitle));
        assertEquals("Referti", ((TextView) list.getAdapter().getHeaderView(2, null, list)).getText().toString());

        ListView rows = list.getWrappedList();
        // Rows act by kind: the reservation opens the review flagged as a saved reservation, a
        // payment opens nothing, and a report opens the search screen.
        shadowOf(rows).performItemClick(0);
        Intent review = started(diary, LuckyReservationReviewActivity.class);
        assertEquals(hour, ((LuckyReservation) review.getParcelableExtra("LUCKY_RESERVATION")).hour);
        assertTrue(review.getBooleanExtra("SHOWING_SAVED_RESERVATION", false));
        shadowOf(rows).performItemClick(1);
        assertNull(shadowOf(diary).getNextStartedActivity());
        shadowOf(rows).performItemClick(2);
        started(diary, MedicalReportsSearchActivity.class);

        // the review deleted it: the diary reloads from the server on resume
        ServerTestSupport.<String>call(cb -> client.deleteReservation(phone, id, cb));
        // Pause, then result, then resume follows the order in which Android returns to a paused
        // activity; the count falling from three to two shows the list was rebuilt after the
        // server deletion.
        controller.pause();
        shadowOf(diary).receiveResult(review, Activity.RESULT_OK, null);
        controller.resume();
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    // ---- J20 Favourites

    @Test
    public void favouritesListDoctorsThenPharmaciesAndFollowTheUpdateBroadcasts() throws Exception {
        JSONArray medics = ServerTestSupport.<JSONArray>call(cb -> SaniTapClient.getInstance().getMedics(cb)).object;
        List<JSONObject> rows = new ArrayList<>();
        // Each doctor is unwrapped from its element's "medico" object before the bulk insert, so
        // the local database holds the doctors to favourite.
        for (int i = 0; i < medics.length(); i++) rows.add(medics.getJSONObject(i).getJSONObject("medico"));
        SaniTapDBHelper db = SaniTapDBHelper.getInstance();
        db.bulkInsertMedicsFromJSONs(rows);
        // Doctor 1001 is favourited; the selection intent below shows it has two offices.
        db.setDoctorFavorite(1001, true);
        // The first pharmacy from the server's list for that instant is stored as a favourite.
        Pharmacy pharmacy = ServerTestSupport.<Pharmacy[]>call(cb -> SaniTapClient.getInstance().getAvailablePharmacy(new Date(1704704400000L), cb)).object[0];
        db.insertFavoritePharmacy(pharmacy);

        FavoriteActivity favorites = start(FavoriteActivity.class);
        assertEquals("Preferiti", title(favorites));
        StickyListHeadersListView list = favorites.findViewById(R.id.lst_favorites);
        assertEquals(View.GONE, favorites.findViewById(R.id.txt_favorites_empty_advice).getVisibility());
        // One doctor and one pharmacy, with doctors first under MEDICI and pharmacies under
        // FARMACIE.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Dott. Giulia Bianchi", text(list.getAdapter().getView(0, null, list), R.id.txt_row_generic_label));
        assertEquals("MEDICI", ((TextView) list.getAdapter().getHeaderView(0, null, list)).getText().toString());
        View pharmacyRow = list.getAdapter().getView(1, null, list);
        assertEquals(pharmacy.name, text(pharmacyRow, R.id.txt_row_generic_location_label));
        assertEquals(pharmacy.getPrettyAddressLong(), text(pharmacyRow, R.id.txt_row_generic_location_title));
        // A pharmacy row hides its subtitle line.
        assertEquals(View.GONE, pharmacyRow.findViewById(R.id.txt_row_generic_location_subtitle).getVisibility());
        assertEquals("FARMACIE", ((TextView) list.getAdapter().getHeaderView(1, null, list)).getText().toString());

        ListView wrapped = list.getWrappedList();
        shadowOf(wrapped).performItemClick(0);
        // A doctor with more than one office opens the office selection, with the offices as a
        // parcelable array.
        Intent offices = started(favorites, DoctorOfficeSelectionActivity.class);
        assertEquals(2, (offices.getParcelableArrayExtra("doctor_offices")).length);
        shadowOf(wrapped).performItemClick(1);
        assertEquals(pharmacy.code, ((Pharmacy) started(favorites, PharmacyDetailActivity.class).getParcelableExtra("pharmacy")).code);

        // a doctor with one office, added elsewhere: the broadcast reloads the list
        db.setDoctorFavorite(1002, true);
        // The favourite flag was changed straight in the database, so only this broadcast tells
        // the screen; the idle runs its receiver, and the list grows to three.
        favorites.sendBroadcast(new Intent("FAVORITE_DOCTOR_UPDATE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is now the new doctor, because doctors sort before pharmacies; a doctor with
        // one office opens the office screen directly, carrying both doctor and office.
        shadowOf(wrapped).performItemClick(1);
        Intent office = started(favorites, DoctorOfficeActivity.class);
        assertEquals("Ferraro", ((Doctor) office.getParcelableExtra("doctor")).lastName);
        assertNotNull(office.getParcelableExtra("doctor_office"));
    }

    // ---- J21 Information

    @Test
    public void informationSharesRatesWritesSupportAndResetsTutorialsAndVideos() {
        SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance();
        // All four flags are set true first so the reset's effect can be seen.
        prefs.setMainTutorialShown(true);
        prefs.setProfileTutorialShown(true);
        prefs.setValue(SharedPreferenceHelper.KEY_SHOWED_ER_PRESENTATION, true);
        prefs.setValue(SharedPreferenceHelper.KEY_SHOWED_SERVICE_GEO_PRESENTATION, true);
        InformationActivity info = start(InformationActivity.class);
        assertEquals("Informazioni", title(info));
        ListView options = info.findViewById(R.id.lst_options);
        // Five options in all; index 3 resets the tutorials and index 4 the videos.
        assertEquals(5, options.getAdapter().getCount());
        assertEquals("Reimposta Video", text(options.getAdapter().getView(4, null, options), R.id.txt_row_option_item));

        shadowOf(options).performItemClick(0);
        // Sharing goes through a chooser wrapping a text intent with the store link.
        Intent share = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Prova SaniTap: http://play.google.com/store/apps/details?id=com.gallelor.sanitap",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(options).performItemClick(1);
        // Rating opens the store's market link for the app.
        assertEquals("market://details?id=com.gallelor.sanitap", shadowOf(info).getNextStartedActivity().getDataString());
        shadowOf(options).performItemClick(2);
        // The support mail also sits inside a chooser, so recipient and subject are read from the
        // inner intent.
        Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("helpdesk@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Supporto per SaniTap", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // the tutorials' reset also resets the videos
        shadowOf(options).performItemClick(3);
        assertFalse(prefs.isMainTutorialShown());
        assertFalse(prefs.isProfileTutorialShown());
        // The getBoolean default of true means these checks pass only if the keys were set to
        // false, not merely removed.
        assertFalse(prefs.getBoolean(SharedPreferenceHelper.KEY_SHOWED_ER_PRESENTATION, true));
        assertFalse(prefs.getBoolean(SharedPreferenceHelper.KEY_SHOWED_SERVICE_GEO_PRESENTATION, true));
    }
}
