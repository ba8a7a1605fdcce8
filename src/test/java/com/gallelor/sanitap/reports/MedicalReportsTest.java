/*
 * Tests the medical report search against the server. Codes with one report lead to a choice
 * dialog and a PDF on disk, codes with several reports open a list screen, and bad or unknown
 * codes raise alerts. searchReports builds the search, fills its fields, clicks search and waits
 * until no view with id lay_dialog_root is found, leaving the activity in the search field.
 * resolvable registers a handler in the shadow package manager so the screens find an app for
 * PDFs; without one the search shows a toast. VariableStore holds the current user, and noUser
 * clears it after each test.
 */
package com.gallelor.sanitap.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.gallelor.sanitap.ServerTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.activity.medical_reports.MedicalReportsListActivity;
import com.gallelor.sanitap.activity.medical_reports.MedicalReportsSearchActivity;
import com.gallelor.sanitap.support.VariableStore;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;
import com.gallelor.sanitap.support.db.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MedicalReportsTest {

    private MedicalReportsSearchActivity search;

    @After
    public void noUser() {
        // VariableStore is a singleton, so a user left set would carry over into the next test.
        VariableStore.getInstance().currentUser = null;
    }

    /** Opens the search as the home screen does, types the codes, searches and waits for the answer. */
    private void searchReports(String fiscalCode, String accessCode) {
        search = Robolectric.buildActivity(MedicalReportsSearchActivity.class, new Intent()).setup().get();
        // A null fiscal code leaves the field untouched, for a search that relies on the current
        // user.
        if (fiscalCode != null) ((EditText) search.findViewById(R.id.edt_medical_reports_fiscal_code)).setText(fiscalCode);
        ((EditText) search.findViewById(R.id.edt_medical_reports_access_code)).setText(accessCode);
        search.findViewById(R.id.btn_medical_reports_search).performClick();
        waitFor(() -> search.findViewById(R.id.lay_dialog_root) == null);
    }

    /** An installed app that takes the action on the type, as a PDF viewer or a mail app would. */
    static void resolvable(String action, String type) throws Exception {
        // The component name ends with the last segment of the action, e.g.
        // android.intent.action.VIEW gives viewer.app.VIEW, so the send and view handlers are
        // distinct activities.
        ComponentName app = new ComponentName("viewer.app", "viewer.app." + action.substring(action.lastIndexOf('.') + 1));
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents started with startActivity only resolve to filters that carry
        // CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        pm.addIntentFilterForActivity(app, filter);
    }

    @Test
    public void oneReportIsSavedAsPdfStoredAndOpened() throws Exception {
        User user = new User();
        user.fiscalCode = "RSSMRA80A01G224K";
        // With this user as current, the fiscal field is left empty below, and the report is later
        // found under this user's fiscal code.
        VariableStore.getInstance().currentUser = user;
        resolvable(Intent.ACTION_SEND, "application/pdf");
        resolvable(Intent.ACTION_VIEW, "application/pdf");

        searchReports(null, "R7S1B2B5U6G7K9P7");

        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Desideri aprire o condividere il referto", shadowOf(choice).getMessage().toString());
        // The negative button picks opening; its click reaches the listener through the main
        // looper, which is drained before the started intent is read.
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        File pdf = new File(open.getData().getPath());
        // Reading the file as ISO-8859-1 maps each byte to one char, and a PDF starts with the
        // %PDF header.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        // The found report must also be stored under its fiscal and access codes.
        assertNotNull(SaniTapDBHelper.getInstance().getMedicalReport("RSSMRA80A01G224K", "R7S1B2B5U6G7K9P7"));

        // leaving the search deletes the downloaded reports
        search.onBackPressed();
        assertFalse(pdf.exists());
    }

    @Test
    public void withNoViewerTheUserIsToldSo() throws Exception {
        searchReports("RSSMRA80A01G224K", "R7S1B2B5U6G7K9P7");
        // No activity was registered for PDFs in this test, so the search can only tell the user
        // with a toast.
        assertEquals("Nessuna applicazione per aprire o condividere file PDF", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void severalReportsAreListedToChooseFrom() throws Exception {
        searchReports("BNCGLI75D45G224Z", "Q4W5E1S2W6V0H0S1");

        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(MedicalReportsListActivity.class.getName(), next.getComponent().getClassName());
        // The report must be stored even when several are found and the list is shown instead.
        assertNotNull(SaniTapDBHelper.getInstance().getMedicalReport("BNCGLI75D45G224Z", "Q4W5E1S2W6V0H0S1"));
        MedicalReportsListActivity list = Robolectric.buildActivity(MedicalReportsListActivity.class, next).setup().get();
        ListView rows = list.findViewById(R.id.lst_medical_reports);
        assertEquals(2, rows.getAdapter().getCount());
        android.view.View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Radiologia Ospedale di Cittadella", ((TextView) row.findViewById(R.id.txt_row_generic_label)).getText().toString());
        // Row 1 of the two shows its label and a publication date formatted as day, month and
        // year.
        assertEquals("Pubblicato il 06/05/2024", ((TextView) row.findViewById(R.id.txt_row_generic_subtitle)).getText().toString());

        // The viewer is registered only now, since only the list's click needs it.
        resolvable(Intent.ACTION_VIEW, "application/pdf");
        shadowOf(rows).performItemClick(1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("application/pdf", open.getType());
        // The opened file must have content; File.length also returns 0 for a missing file.
        assertTrue(new File(open.getData().getPath()).length() > 0);
    }

    @Test
    public void wrongCodesAreRefused() throws Exception {
        search = Robolectric.buildActivity(MedicalReportsSearchActivity.class, new Intent()).setup().get();
        ((EditText) search.findViewById(R.id.edt_medical_reports_fiscal_code)).setText("RSSMRA80A01");
        ((EditText) search.findViewById(R.id.edt_medical_reports_access_code)).setText("R7S1B2B5U6G7K9P7");
        search.findViewById(R.id.btn_medical_reports_search).performClick();
        // The short fiscal code is refused before any server request, so the alert is read at once
        // without waiting.
        assertEquals("Valori inseriti non validi.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        searchReports("RSSMRA80A01G224K", "ZZZZZZ");
        assertEquals("Nessun referto trovato.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Codes with no report must not be stored.
        assertNull(SaniTapDBHelper.getInstance().getMedicalReport("RSSMRA80A01G224K", "ZZZZZZ"));
    }

    @Test
    public void codesWithNoReportPublishedYetAreToldSo() throws Exception {
        searchReports("VRDLCU90C12L736P", "T3I6X1M5O7N8F4I9");
        // Codes accepted but with nothing published yet get the same alert as unknown codes.
        assertEquals("Nessun referto trovato.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
