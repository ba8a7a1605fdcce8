/*
 * Shows the reports that a previous search left in a static list, and turns a tapped report into a
 * PDF in the external cache directory that the user can open or share. onCreate sets up a custom
 * title bar and attaches ReportsAdapter and ReportSelectedListener to the list view. The adapter
 * reads its rows directly from the shared static list. The listener gets the tapped row back
 * through that adapter. The static list must be assigned before this activity starts, because the
 * adapter reads it from the first layout pass; a null list shows no rows.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.VariableStore;
import com.gallelor.sanitap.support.utils.RapidAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * E' la Activity di Sanitap che permette l'elencazione dei referti forniti dalle API e l'apertura del referto.
 */
public class MedicalReportsListActivity extends Activity {

    /**
     * Shared with the search activity, which fills it before starting this one, keeping only
     * reports whose document is longer than ten characters. Each element is read for its
     * laboratorio, repDataRef and document keys.
     */
    public static ArrayList<JSONObject> reports;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_reports_list);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        final View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.service_color_1)));

        TextView txtTitle = (TextView) mActionBarView.findViewById(R.id.txt_title);
        txtTitle.setText("Scegli il referto");

        ListView lstReports = (ListView) findViewById(R.id.lst_medical_reports);
        lstReports.setAdapter(new ReportsAdapter());
        lstReports.setOnItemClickListener(new ReportSelectedListener());
    }


    /**
     * Feeds the list view straight from the static reports list, without copying it.
     */
    private class ReportsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, which also keeps getItem and getView from being called
            // on it.
            return reports != null ? reports.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return reports.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so the click listener finds the report by position, never by
            // id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            JSONObject itemValue = (JSONObject) getItem(i);

            ViewHolder viewHolder;

            // Managing the view holder pattern
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.row_generic_item_subtitles, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                // A recycled row already carries the holder set when it was first inflated, so the
                // three view lookups are not repeated.
                viewHolder = (ViewHolder) view.getTag();
            }

            // optString gives an empty label when laboratorio is missing, while a missing
            // repDataRef makes getString throw.
            try {
                viewHolder.imgRowIcon.setImageResource(R.drawable.ic_reports);
                viewHolder.txtRowLabel.setText(itemValue.optString("laboratorio"));
                viewHolder.txtRowSubtitle.setText("Pubblicato il " + itemValue.getString("repDataRef"));
            } catch (JSONException ex) {
                // Clearing the subtitle matters for recycled rows, which would otherwise keep the
                // date of the report they showed before.
                viewHolder.txtRowSubtitle.setText("");
            }

            return view;
        }

        private class ViewHolder {

            ImageView imgRowIcon;
            TextView txtRowLabel;
            TextView txtRowSubtitle;

            ViewHolder(View itemView) {
                imgRowIcon = (ImageView) itemView.findViewById(R.id.img_row_generic_icon);
                txtRowLabel = (TextView) itemView.findViewById(R.id.txt_row_generic_label);
                txtRowSubtitle = (TextView) itemView.findViewById(R.id.txt_row_generic_subtitle);
            }
        }
    }

    private class ReportSelectedListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Any failure in this sequence, such as a missing document key, invalid Base64 or an
            // I/O error, ends in the single generic alert at the bottom.
            try {
                ListAdapter adapter = (ListAdapter) adapterView.getAdapter();
                final JSONObject report = (JSONObject) adapter.getItem(i);
                String document = report.getString("document");

                // createTempFile is used to reserve a unique name in the external cache; the file
                // it creates is deleted here and recreated empty by the output stream below.
                File pdfFile = File.createTempFile("report", ".pdf", getExternalCacheDir());
                if (pdfFile.exists()) {
                    pdfFile.delete();
                }

                FileOutputStream fos = new FileOutputStream(pdfFile, false);
                try {
                    // The whole PDF is decoded into one in-memory array before writing, and the
                    // stream is closed in finally even if decoding throws.
                    byte[] pdfAsBytes = Base64.decode(document, Base64.DEFAULT);
                    fos.write(pdfAsBytes);
                } finally {
                    fos.close();
                }

                final Uri fileUri = Uri.fromFile(pdfFile);

                final Intent openIntent = new Intent(Intent.ACTION_VIEW);
                openIntent.setDataAndType(fileUri, "application/pdf");
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // A null resolution means no installed app handles a PDF view intent; the same
                // check on the send intent below decides whether sharing is possible.
                final boolean hasOpenIntent = getPackageManager().resolveActivity(openIntent, PackageManager.MATCH_DEFAULT_ONLY) == null ? false : true;

                // The recipient stays an empty string when there is no current user or no email,
                // so the send intent always carries a one-element address array.
                String recipient = "";
                if (VariableStore.getInstance().currentUser != null &&
                        VariableStore.getInstance().currentUser.email != null &&
                        !VariableStore.getInstance().currentUser.email.isEmpty()) {
                    recipient = VariableStore.getInstance().currentUser.email;
                }
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Referto " + report.getString("laboratorio"));
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                final boolean hasShareIntent = getPackageManager().resolveActivity(shareIntent, PackageManager.MATCH_DEFAULT_ONLY) == null ? false : true;

                // With both handlers available the user chooses: the negative-button choice starts
                // the view intent and any other choice the send intent. With one handler that
                // intent starts directly, and with none a toast is shown.
                if (hasShareIntent && hasOpenIntent) {
                    RapidAlertDialog.AlertDialogWithMessage(MedicalReportsListActivity.this, "Referto scaricato", "Desideri aprire o condividere il referto", "Apri", "Condividi", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            if (i == DialogInterface.BUTTON_NEGATIVE) {
                                startActivity(openIntent);
                            } else {
                                startActivity(shareIntent);
                            }
                        }
                    });
                } else if (hasOpenIntent) {
                    startActivity(openIntent);
                } else if (hasShareIntent) {
                    startActivity(shareIntent);
                } else {
                    Toast.makeText(MedicalReportsListActivity.this, "Nessuna applicazione per aprire o condividere file PDF", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                RapidAlertDialog.AlertDialogWithMessage(MedicalReportsListActivity.this, "Attenzione", "Impossibile aprire il referto.");
            }
        }
    }
}
