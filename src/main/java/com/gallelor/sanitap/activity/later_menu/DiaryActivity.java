/*
 * Shows a diary list that mixes three kinds of entries: lucky reservations fetched from the
 * server, and payments and medical reports read from the local database. onCreate sets up the
 * title bar, the list and the adapter. onResume rebuilds the shared diaryEntries list when
 * reloadReservation is set, first from the database and then asynchronously by prepending the
 * server's reservations. Tapping a reservation opens its review screen for a result, and an OK
 * result sets the flag again so that the list is refetched.
 */
package com.gallelor.sanitap.activity.later_menu;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.activity.lucky.LuckyReservationReviewActivity;
import com.gallelor.sanitap.activity.medical_reports.MedicalReportsSearchActivity;
import com.gallelor.sanitap.support.MMProgressDialog.MMProgressDialog;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.support.db.LuckyReservation;
import com.gallelor.sanitap.support.db.MedicalReport;
import com.gallelor.sanitap.support.db.Payment;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;
import com.gallelor.sanitap.support.utils.RapidAlertDialog;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DiaryActivity extends Activity {

    private static final String LOG_TAG = DiaryActivity.class.getSimpleName();

    /**
     * Request code for the reservation review screen; only RESULT_OK under this code triggers a
     * reload.
     */
    private static final int REQUEST_DELETE_RESERVATION = 123123;
    public static final String EXTRA_LUCKY_RESERVATION = "lucky_reservation";


    /**
     * Read by the adapter and the click listener and rebuilt by onResume and the network callback.
     * Its order is reservations, then payments, then medical reports, which keeps each kind
     * contiguous for the sticky headers.
     */
    List<Object> diaryEntries;
    DiaryAdapter diaryAdapter;
    StickyListHeadersListView lstDiary;

    /**
     * True means the next onResume rebuilds the list. It starts true so that the first resume
     * loads, and it is cleared only after a successful server fetch.
     */
    boolean reloadReservation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));
        TextView txtTitle = (TextView) mActionBarView.findViewById(R.id.txt_title);
        txtTitle.setText("Diario");

        lstDiary = (StickyListHeadersListView) findViewById(R.id.lst_diary);
        diaryEntries = new ArrayList<>();
        diaryAdapter = new DiaryAdapter();
        lstDiary.setAdapter(diaryAdapter);
        lstDiary.setOnItemClickListener(new DiaryItemClickListener());
        reloadReservation = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the flag is clear, returning to this screen keeps the list exactly as it was.
        if (reloadReservation) {

            // Clearing first stops local entries from being appended again on top of a previous
            // load.
            diaryEntries.clear();
            //Load data
            List<Payment> payments = null;
            List<MedicalReport> medicalReports = null;
            // If either query throws, the exception is dropped and that list stays null. Payments
            // read before a failing report query are still shown.
            try {
                payments = SaniTapDBHelper.getInstance().getPayments();
                medicalReports = SaniTapDBHelper.getInstance().getMedicalReports();
            } catch (Exception e) {

            }

            //Add to list
            if (payments != null) {
                diaryEntries.addAll(payments);
            }

            if (medicalReports != null) {
                diaryEntries.addAll(medicalReports);
            }

            // Local entries appear at once, before the server answers, with either the list or the
            // empty notice visible depending on whether anything was loaded.
            diaryAdapter.notifyDataSetChanged();

            lstDiary.setVisibility(diaryEntries.isEmpty() ? View.GONE : View.VISIBLE);
            findViewById(R.id.txt_diary_empty_advice).setVisibility(!diaryEntries.isEmpty() ? View.GONE : View.VISIBLE);

            // The progress dialog stays up until the callback runs, whatever the outcome.
            MMProgressDialog.showInActivity(this);
            String phoneNumber = SharedPreferenceHelper.getInstance().getPhoneNumber();

            SaniTapClient.getInstance().getReservations(phoneNumber, new AjaxCallback<ArrayList<LuckyReservation>>() {
                @Override
                public void callback(String url, ArrayList<LuckyReservation> object, AjaxStatus status) {
                    MMProgressDialog.removeFromActivity(DiaryActivity.this);

                    // Reservations are inserted at index 0 so that they come before payments and
                    // reports. Because the flag is cleared only in this branch, an unsuccessful
                    // fetch is tried again on the next resume.
                    if (status.getCode() == HttpURLConnection.HTTP_OK && object != null) {
                        DiaryActivity.this.diaryEntries.addAll(0, object);
                        DiaryActivity.this.diaryAdapter.notifyDataSetChanged();
                        DiaryActivity.this.reloadReservation = false;

                        // Visibility is recomputed because reservations can turn an empty diary
                        // into a non-empty one.
                        lstDiary.setVisibility(diaryEntries.isEmpty() ? View.GONE : View.VISIBLE);
                        findViewById(R.id.txt_diary_empty_advice).setVisibility(!diaryEntries.isEmpty() ? View.GONE : View.VISIBLE);
                    } else {
                        // A non-200 status or a null body ends here, and the entries already shown
                        // from the database stay in place.
                        RapidAlertDialog.AlertDialogWithMessage(DiaryActivity.this, 0, R.string.network_error);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Android delivers this result before onResume, so the flag set here makes that same
        // resume reload the list and pick up a deletion made in the review screen.
        if (requestCode == REQUEST_DELETE_RESERVATION && resultCode == RESULT_OK) {
            reloadReservation = true;
        }
    }

    private class DiaryItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter returns the diaryEntries element at this position.
            Object diaryEntry = parent.getAdapter().getItem(position);

            if (diaryEntry instanceof LuckyReservation) {
                Intent i = new Intent(DiaryActivity.this, LuckyReservationReviewActivity.class);
                // The review screen is told it is showing a saved reservation. It is started for a
                // result so that a deletion made there can trigger a reload.
                i.putExtra("LUCKY_RESERVATION", (LuckyReservation) diaryEntry);
                i.putExtra("SHOWING_SAVED_RESERVATION", true);
                DiaryActivity.this.startActivityForResult(i, REQUEST_DELETE_RESERVATION);
            } else if (diaryEntry instanceof MedicalReport) {
                Intent i = new Intent(DiaryActivity.this, MedicalReportsSearchActivity.class);
                DiaryActivity.this.startActivity(i);
            }
        }
    }


    /**
     * Adapter over diaryEntries whose row type also serves as the header id, so each run of
     * same-kind entries shares one header.
     */
    private class DiaryAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private final static int RESERVATION_ROW = 0;
        private final static int PAYMENT_ROW = 1;
        private final static int MEDICAL_REPORT_ROW = 2;

        /**
         * Medium-style date format in the device's default locale, used for payment and report
         * dates.
         */
        private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);

        @Override
        public int getViewTypeCount() {
            // This must cover the type values 0 to 2 returned by getItemViewType, even though all
            // rows use the same layout.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Any entry that is neither a reservation nor a payment is treated as a medical
            // report.
            return diaryEntries.get(position) instanceof LuckyReservation ?
                    RESERVATION_ROW :
                    diaryEntries.get(position) instanceof Payment ?
                            PAYMENT_ROW :
                            MEDICAL_REPORT_ROW;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.header_favorite, parent, false);
            }

            // Header views are recycled, so the title is set every time
            if (getItemViewType(position) == RESERVATION_ROW) {
                ((TextView)convertView).setText("Lucky");
            } else if (getItemViewType(position) == PAYMENT_ROW) {
                ((TextView)convertView).setText("Pagamenti");
            } else if (getItemViewType(position) == MEDICAL_REPORT_ROW) {
                ((TextView)convertView).setText("Referti");
            }

            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Consecutive entries of one kind share a header; if kinds were interleaved, the
            // header would repeat for each run.
            return getItemViewType(position);
        }

        @Override
        public int getCount() {
            return diaryEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return diaryEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell entries apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            if (convertView == null) {
                // All three kinds share one layout, so the branches below can refill a recycled
                // row of any type.
                convertView = getLayoutInflater().inflate(R.layout.row_generic_item_subtitles, parent, false);
            }

            if (type == RESERVATION_ROW) {
                LuckyReservation luckyReservation = (LuckyReservation) getItem(position);
                ((ImageView)convertView.findViewById(R.id.img_row_generic_icon)).setImageResource(R.drawable.ic_lucky_icon);
                ((TextView)convertView.findViewById(R.id.txt_row_generic_label)).setText(luckyReservation.serviceName);
                ((TextView)convertView.findViewById(R.id.txt_row_generic_subtitle)).setText(luckyReservation.date + "," + luckyReservation.hour);
            } else if (type == PAYMENT_ROW) {
                Payment payment = (Payment) getItem(position);
                ((ImageView)convertView.findViewById(R.id.img_row_generic_icon)).setImageResource(R.drawable.payments_icon);
                ((TextView)convertView.findViewById(R.id.txt_row_generic_label)).setText(String.format(Locale.ENGLISH, "Pagato %.2f€ il %s" , payment.amount, dateFormat.format(payment.date)));
                ((TextView)convertView.findViewById(R.id.txt_row_generic_subtitle)).setText(String.format("CF: %s CODE: %s", payment.fiscalCode, payment.accessCode));
            } else if (type == MEDICAL_REPORT_ROW) {
                MedicalReport medicalReport = (MedicalReport) getItem(position);
                ((ImageView)convertView.findViewById(R.id.img_row_generic_icon)).setImageResource(R.drawable.ic_reports);
                ((TextView)convertView.findViewById(R.id.txt_row_generic_label)).setText(String.format(Locale.ENGLISH, "Scaricato il %s", dateFormat.format(medicalReport.date)));

                // Keeps characters 0 to 2 and everything from index 13 on, and replaces indices 3
                // to 12 with ten asterisks. A 16-character code keeps its first and last three
                // characters and stays 16 long. substring needs the code to have at least 13
                // characters.
                String maskedCode = medicalReport.accessCode.substring(0, 3) + "**********" + medicalReport.accessCode.substring(13);
                ((TextView)convertView.findViewById(R.id.txt_row_generic_subtitle)).setText(String.format("Codice accesso: %s", maskedCode));
            }
            return convertView;
        }

    }
}
