/*
 * Collects a fiscal code and an access code, typed or read with the barcode reader, and looks up
 * the matching reports through the SaniTap client. The result is routed by how many usable reports
 * come back. Exactly one report is decoded to a PDF in the external cache directory and offered
 * for opening or sharing. Several are handed to MedicalReportsListActivity through its static
 * reports field, and none produces an alert. After a lookup with usable reports, the code pair is
 * stored in the local database if it isn't there yet. Pressing back deletes every PDF in the
 * external cache directory, including files the list activity wrote there.
 */
package com.gallelor.sanitap.activity.medical_reports;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.activity.BarCodeReaderActivity;
import com.gallelor.sanitap.support.MMProgressDialog.MMProgressDialog;
import com.gallelor.sanitap.support.VariableStore;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.support.db.MedicalReport;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;
import com.gallelor.sanitap.support.db.User;
import com.gallelor.sanitap.support.utils.FiscalCodeTransformationMethod;
import com.gallelor.sanitap.support.utils.RapidAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * E' la Activity di Sanitap che permette l'inserimento dei dati, luttura dei codici a barre e la possibilità di cercare i referti sulle API fornite da {@link com.gallelor.sanitap.support.client.SaniTapClient}.
 */
public class MedicalReportsSearchActivity extends Activity {
    private static final String LOG_TAG = MedicalReportsSearchActivity.class.getSimpleName();

    /**
     * Request codes for the two barcode reader launches; onActivityResult uses them to decide
     * which field gets the scanned text.
     */
    private static final int REQUEST_FISCAL_CODE = 0;
    private static final int REQUEST_ACCESS_CODE = 1;

    /**
     * Read both when validating and when building the search, so the values sent are the ones on
     * screen when the search button is tapped.
     */
    EditText edtFiscalCode;
    EditText edtAccessCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_reports_search);

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        final View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.service_color_1)));

        final TextView txtTitle = (TextView) mActionBarView.findViewById(R.id.txt_title);
        txtTitle.setText("Inserisci dati referto");

        final SharedClickListener sharedClickListener = new SharedClickListener();
        findViewById(R.id.btn_medical_reports_read_fiscal_code).setOnClickListener(sharedClickListener);
        findViewById(R.id.btn_medical_reports_read_access_code).setOnClickListener(sharedClickListener);
        findViewById(R.id.btn_medical_reports_search).setOnClickListener(sharedClickListener);

        edtFiscalCode = (EditText) findViewById(R.id.edt_medical_reports_fiscal_code);
        edtAccessCode = (EditText) findViewById(R.id.edt_medical_reports_access_code);
        edtFiscalCode.setTransformationMethod(new FiscalCodeTransformationMethod());

        // Prefills the fiscal code from the current user when that user has a non-empty one; the
        // user can still overwrite it or scan another.
        User currentUser = VariableStore.getInstance().currentUser;
        if (currentUser != null && currentUser.fiscalCode != null && !currentUser.fiscalCode.isEmpty()) {
            edtFiscalCode.setText(currentUser.fiscalCode);
        }
    }

    /**
     * Verifica le credenziali inserite dall'utente.
     *
     * @return {@code true} se le credenziali sono nel formato corretto
     */
    private boolean areFieldValid() {
        final String fiscalCode = edtFiscalCode.getText().toString();
        final String accessCode = edtAccessCode.getText().toString();

        // The required fiscal code length comes from an integer resource, so only a code of
        // exactly that length passes; the access code is only checked for being non-empty.
        final int fiscalCodeLenght = getResources().getInteger(R.integer.fiscal_code_lenght);
        return fiscalCode.length() == fiscalCodeLenght && !accessCode.isEmpty();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled scans leave both fields unchanged, and results under any other request code
        // are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_FISCAL_CODE) {
                // The barcode reader returns its text in the READED_CODE extra; the same key
                // serves both request codes.
                String readedCode = data.getStringExtra("READED_CODE");
                edtFiscalCode.setText(readedCode);
            } else if (requestCode == REQUEST_ACCESS_CODE) {
                String readedCode = data.getStringExtra("READED_CODE");
                edtAccessCode.setText(readedCode);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Both activities write their PDFs with a .pdf suffix into this directory, so the filter
        // catches all of them, plus any other PDF stored there.
        final File cacheDir = getExternalCacheDir();
        File[] files = cacheDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(final File file, final String s) {
                return s.endsWith(".pdf");
            }
        });

        if (files.length > 0) {
            for (File f : files) {
                if (f != null) {
                    f.delete();
                }
            }
        }

        // Cleanup runs before the normal back handling finishes the activity.
        super.onBackPressed();
    }

    /**
     * One listener serves all three buttons and branches on the clicked view's id.
     */
    private class SharedClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.btn_medical_reports_read_fiscal_code: {
                    // The scanned value arrives later in onActivityResult under this request code.
                    Intent intent = new Intent(MedicalReportsSearchActivity.this, BarCodeReaderActivity.class);
                    startActivityForResult(intent, REQUEST_FISCAL_CODE);
                    break;
                }

                case R.id.btn_medical_reports_read_access_code: {
                    Intent intent = new Intent(MedicalReportsSearchActivity.this, BarCodeReaderActivity.class);
                    startActivityForResult(intent, REQUEST_ACCESS_CODE);
                    break;
                }

                case R.id.btn_medical_reports_search: {
                    // Nothing is sent when validation fails; the else branch only shows an alert.
                    if (areFieldValid()) {
                        final String fiscalCode = edtFiscalCode.getText().toString();
                        final String accessCode = edtAccessCode.getText().toString();

                        // The progress overlay shown here is removed first thing in the callback,
                        // whatever the outcome.
                        MMProgressDialog.showInActivity(MedicalReportsSearchActivity.this, R.drawable.dark_dialog_mask);
                        SaniTapClient.getInstance().getMedicalReports(fiscalCode, accessCode, new AjaxCallback<JSONObject>() {
                            @Override
                            public void callback(final String url, final JSONObject json, final AjaxStatus status) {
                                MMProgressDialog.removeFromActivity(MedicalReportsSearchActivity.this);

                                // Only an HTTP 200 response is parsed; any other status gives the
                                // search error alert.
                                if (status.getCode() == HttpURLConnection.HTTP_OK) {
                                    try {
                                        // A missing listaRefertiDetail array, or any later JSON,
                                        // decoding or file error, is caught below and reported as
                                        // no report found.
                                        final JSONArray reportsArray = json.getJSONArray("listaRefertiDetail");

                                        if (reportsArray.length() > 0) {
                                            int count = reportsArray.length();
                                            int good = 0;

                                            ArrayList<JSONObject> reports = new ArrayList<>();

                                            // Rows whose document has ten characters or fewer are
                                            // dropped. For example, three rows where one document
                                            // is empty give good = 2 and count = 3, and lead to
                                            // the list branch. A row with no document key makes
                                            // getString throw, which sends the whole batch to the
                                            // catch block.
                                            for (int i = 0; i < count; i++) {
                                                JSONObject result = reportsArray.getJSONObject(i);
                                                String document = result.getString("document");

                                                if (document.length() > 10) {
                                                    good++;
                                                    reports.add(result);
                                                }
                                            }

                                            Log.i(LOG_TAG, "Found " + good + " documents on " + count + " rows");

                                            // Exactly one usable report skips the list screen and
                                            // goes straight to the PDF.
                                            if (reports.size() == 1) {
                                                final JSONObject singleReport = reports.get(0);
                                                String document = singleReport.getString("document");

                                                // createTempFile reserves a unique name in the
                                                // external cache; the file it creates is deleted and
                                                // recreated empty by the output stream, which then
                                                // receives the decoded bytes.
                                                File pdfFile = File.createTempFile("report", ".pdf", getExternalCacheDir());
                                                if (pdfFile.exists()) {
                                                    pdfFile.delete();
                                                }

                                                FileOutputStream fos = new FileOutputStream(pdfFile, false);
                                                try {
                                                    byte[] pdfAsBytes = Base64.decode(document, Base64.DEFAULT);
                                                    fos.write(pdfAsBytes);
                                                } finally {
                                                    fos.close();
                                                }

                                                // The code pair is inserted only if the lookup finds
                                                // none, so repeated searches for the same report add
                                                // no duplicates, and the stored date is that of the
                                                // first successful search.
                                                MedicalReport report = SaniTapDBHelper.getInstance().getMedicalReport(fiscalCode, accessCode);
                                                if (report == null) {
                                                    report = new MedicalReport();
                                                    report.date = new Date();
                                                    report.fiscalCode = fiscalCode;
                                                    report.accessCode = accessCode;
                                                    SaniTapDBHelper.getInstance().insertMedicalReport(report);
                                                }

                                                final Uri fileUri = Uri.fromFile(pdfFile);

                                                final Intent openIntent = new Intent(Intent.ACTION_VIEW);
                                                openIntent.setDataAndType(fileUri, "application/pdf");
                                                openIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                final boolean hasOpenIntent = getPackageManager().resolveActivity(openIntent, PackageManager.MATCH_DEFAULT_ONLY) == null ? false : true;

                                                // The recipient stays an empty string when there is
                                                // no current user or no email, so the send intent
                                                // always carries a one-element address array.
                                                String recipient = "";
                                                if (VariableStore.getInstance().currentUser != null &&
                                                        VariableStore.getInstance().currentUser.email != null &&
                                                        !VariableStore.getInstance().currentUser.email.isEmpty()) {
                                                    recipient = VariableStore.getInstance().currentUser.email;
                                                }
                                                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                shareIntent.setType("application/pdf");
                                                shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
                                                // The subject uses the access code shown on screen,
                                                // whereas the list activity uses the report's
                                                // laboratorio.
                                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Referto " + edtAccessCode.getText());
                                                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                final boolean hasShareIntent = getPackageManager().resolveActivity(shareIntent, PackageManager.MATCH_DEFAULT_ONLY) == null ? false : true;

                                                // With both handlers available the user chooses: the
                                                // negative-button choice starts the view intent and
                                                // any other choice the send intent, each with read
                                                // permission on the file URI added. With one handler
                                                // it starts directly without that flag, and with
                                                // none a toast is shown.
                                                if (hasShareIntent && hasOpenIntent) {
                                                    RapidAlertDialog.AlertDialogWithMessage(MedicalReportsSearchActivity.this, "Referto scaricato", "Desideri aprire o condividere il referto", "Apri", "Condividi", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialogInterface, final int i) {
                                                            if (i == DialogInterface.BUTTON_NEGATIVE) {
                                                                openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                startActivity(openIntent);
                                                            } else {
                                                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                startActivity(shareIntent);
                                                            }
                                                        }
                                                    });
                                                } else if (hasOpenIntent) {
                                                    startActivity(openIntent);
                                                } else if (hasShareIntent) {
                                                    startActivity(shareIntent);
                                                } else {
                                                    Toast.makeText(MedicalReportsSearchActivity.this, "Nessuna applicazione per aprire o condividere file PDF", Toast.LENGTH_SHORT).show();
                                                }
                                            } else if (reports.size() > 1) {
                                                // The static field must be set before startActivity,
                                                // since the list activity's adapter reads it as soon
                                                // as its list is laid out.
                                                MedicalReportsListActivity.reports = reports;
                                                Intent intent = new Intent(MedicalReportsSearchActivity.this, MedicalReportsListActivity.class);
                                                startActivity(intent);

                                                // The code pair is recorded after the list activity
                                                // is started, with the same insert-once lookup as in
                                                // the single-report branch.
                                                MedicalReport report = SaniTapDBHelper.getInstance().getMedicalReport(fiscalCode, accessCode);
                                                if (report == null) {
                                                    report = new MedicalReport();
                                                    report.date = new Date();
                                                    report.fiscalCode = fiscalCode;
                                                    report.accessCode = accessCode;
                                                    SaniTapDBHelper.getInstance().insertMedicalReport(report);
                                                }
                                            } else {
                                                // Reached when rows came back but every document was
                                                // ten characters or shorter.
                                                RapidAlertDialog.AlertDialogWithMessage(MedicalReportsSearchActivity.this, "Attenzione", "Nessun referto trovato.");
                                            }
                                        } else {
                                            // Reached when the service returned an empty report
                                            // array.
                                            RapidAlertDialog.AlertDialogWithMessage(MedicalReportsSearchActivity.this, "Attenzione", "Nessun referto trovato.");
                                        }
                                    } catch (Exception e) {
                                        Log.e(LOG_TAG, "Error reading the reports", e);
                                        RapidAlertDialog.AlertDialogWithMessage(MedicalReportsSearchActivity.this, "Attenzione", "Nessun referto trovato.");
                                    }
                                } else {
                                    RapidAlertDialog.AlertDialogWithMessage(MedicalReportsSearchActivity.this, "Attenzione", "Errore nella ricerca del referto.");
                                }
                            }
                        });
                    } else {
                        RapidAlertDialog.AlertDialogWithMessage(MedicalReportsSearchActivity.this, "Attenzione", "Valori inseriti non validi.");
                    }

                    break;
                }
            }
        }
    }
}
