/*
 * Shows one Lucky reservation passed in the starting intent and offers two actions on it, adding
 * it to the device calendar or, when the screen was opened for an already saved reservation,
 * deleting it on the server. onCreate reads the reservation and the saved flag from the intent,
 * fills the labels, and hooks both buttons to one shared listener. That flag drives everything
 * after it: the OK button's label and background, whether the calendar hint is visible, what back
 * does, and whether OK deletes or just leaves. Deletion goes through a confirmation dialog and an
 * asynchronous server call, and the screen closes with RESULT_OK only when that call returns HTTP
 * 200.
 */
package com.gallelor.sanitap.activity.lucky;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.activity.MainActivity;
import com.gallelor.sanitap.support.MMProgressDialog.MMProgressDialog;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.support.db.LuckyReservation;
import com.gallelor.sanitap.support.utils.RapidAlertDialog;

import java.net.HttpURLConnection;
import java.util.GregorianCalendar;

public class LuckyReservationReviewActivity extends Activity {
    public static final String EXTRA_LUCKY_RESERVATION = "LUCKY_RESERVATION";
    public static final String EXTRA_SHOWING_SAVED_RESERVATION = "SHOWING_SAVED_RESERVATION";

    /**
     * Set once in onCreate from the intent and read later by the click listener for the calendar
     * fields and the service ID used in deletion.
     */
    private LuckyReservation reservation;

    /**
     * False means the screen follows a new booking; true means it shows a reservation that is
     * already stored and can be deleted.
     */
    private boolean showingSavedReservation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_reservation_review);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.service_color_1)));

        // The extra must be present, since the lines below read its fields without a null check.
        reservation = getIntent().getParcelableExtra(EXTRA_LUCKY_RESERVATION);

        TextView txtTitle = (TextView)mActionBarView.findViewById(R.id.txt_title);
        txtTitle.setText("Prenotazione effettuta");

        TextView txtLocationName = (TextView)findViewById(R.id.txt_reservation_location);
        txtLocationName.setText(reservation.locationName);

        TextView txtDateTime = (TextView)findViewById(R.id.txt_reservation_datetime);
        // Date and hour are joined with a single space, in the same string form that the calendar
        // action later splits apart.
        txtDateTime.setText(reservation.date + " " + reservation.hour);

        TextView txtTurn = (TextView)findViewById(R.id.txt_reservation_turn);
        txtTurn.setText(reservation.turn);

        SharedClickListener sharedListener = new SharedClickListener();
        findViewById(R.id.btn_reservation_ok).setOnClickListener(sharedListener);
        findViewById(R.id.btn_add_reminder).setOnClickListener(sharedListener);

        // A missing extra defaults to false, which selects the new-booking behaviour.
        showingSavedReservation = getIntent().getBooleanExtra(EXTRA_SHOWING_SAVED_RESERVATION,false);

        if (showingSavedReservation) {
            findViewById(R.id.btn_reservation_ok).setBackgroundResource(R.drawable.delete_reservation_bg);

            ((Button)findViewById(R.id.btn_reservation_ok)).setText("ELIMINA");
        }

        // INVISIBLE rather than GONE hides the calendar hint but keeps its space, so the layout
        // does not shift between the two modes.
        findViewById(R.id.txt_diary_reminder).setVisibility(
                showingSavedReservation ? View.INVISIBLE : View.VISIBLE
        );
    }

    @Override
    public void onBackPressed() {
        // A saved reservation was opened from another screen, so a normal back returns there;
        // after a new booking, back instead jumps to MainActivity.
        if (showingSavedReservation) {
            super.onBackPressed();
            overridePendingTransition(R.anim.enter_pop,R.anim.exit_pop);
        } else {
            Intent intent = new Intent(LuckyReservationReviewActivity.this, MainActivity.class);
            // CLEAR_TOP closes every activity above an existing MainActivity in the task, so the
            // booking screens leave the back stack and cannot be reached again with back.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_pop,R.anim.exit_pop);
        }
    }

    /**
     * The calendar app is started with request code 0, but its result is not acted on here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class SharedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_add_reminder:
                    // The date must be day/month/year and the hour hour:minute; the try block
                    // below covers only the activity launch, so a string in another shape throws
                    // here.
                    String[] dataArr = reservation.date.split("/");
                    String[] oraArr = reservation.hour.split(":");
                    // GregorianCalendar months are zero-based, so a month part of 7 becomes 6; an
                    // hour of 09:30 gives hour 9 and minute 30, in the device's default time zone.
                    GregorianCalendar calDate = new GregorianCalendar(
                            Integer.parseInt(dataArr[2]),
                            Integer.parseInt(dataArr[1])-1,
                            Integer.parseInt(dataArr[0]),
                            Integer.parseInt(oraArr[0]),
                            Integer.parseInt(oraArr[1]));

                    Intent calIntent = new Intent(Intent.ACTION_INSERT);
                    calIntent.setType("vnd.android.cursor.item/event");
                    calIntent.putExtra(CalendarContract.Events.TITLE, reservation.serviceName
                            + " " + reservation.locationName);
                    calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, reservation.locationAddress);

                    calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calDate.getTimeInMillis());
                    // The event always lasts exactly one hour from the reservation time.
                    calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calDate.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS);

                    // Launching throws when no app handles the insert action, and the catch turns
                    // that into a toast instead of a crash.
                    try {
                        startActivityForResult(calIntent, 0);
                    } catch (Exception e) {
                        Toast.makeText(LuckyReservationReviewActivity.this, "Nessuna applicazione registrata" +
                                " per aprire il calengario", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.btn_reservation_ok:
                    // In saved mode OK deletes; otherwise it behaves exactly like back, going to
                    // MainActivity.
                    if (showingSavedReservation) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LuckyReservationReviewActivity.this);
                        builder.setTitle("Atenzione").setMessage("Sicuro di voler eliminare la prenotazione?");
                        builder.setNegativeButton("Annulla",null);
                        builder.setPositiveButton("Conferma", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The progress overlay goes up before the request and is removed
                                // first in the callback, whatever the outcome.
                                MMProgressDialog.showInActivity(LuckyReservationReviewActivity.this);

                                String phoneNumber = SharedPreferenceHelper.getInstance().getPhoneNumber();
                                // The stored phone number together with the reservation's service
                                // ID identifies the reservation to delete on the server.
                                SaniTapClient.getInstance().deleteReservation(phoneNumber,
                                        reservation.serviceID,
                                        new AjaxCallback<String>() {
                                            @Override
                                            public void callback(String url, String object, AjaxStatus status) {
                                                MMProgressDialog.removeFromActivity(LuckyReservationReviewActivity.this);
                                                // Only HTTP 200 counts as success; any other status,
                                                // including a failed connection, shows a network
                                                // error and leaves the screen open.
                                                if(status.getCode()==HttpURLConnection.HTTP_OK){
                                                    // RESULT_OK tells the activity that opened this
                                                    // screen that the reservation is gone.
                                                    setResult(RESULT_OK);
                                                    finish();
                                                    overridePendingTransition(R.anim.enter_pop,R.anim.exit_pop);
                                                } else {
                                                    RapidAlertDialog.AlertDialogWithMessage(LuckyReservationReviewActivity.this,
                                                            -1,
                                                            R.string.network_error);
                                                }
                                            }
                                        });
                            }
                        });
                        builder.show();
                    } else {
                        onBackPressed();
                    }
                    break;
            }
        }
    }
}
