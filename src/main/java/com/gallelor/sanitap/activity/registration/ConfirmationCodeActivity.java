/*
 * Runs the second step of phone registration. It reads the number passed in by launchInstance,
 * takes the code the user types, and sends both to the server along with the stored registration
 * token. The network callback picks the outcome from the JSON "result" field. On success it
 * records the registered state and push channel in SharedPreferenceHelper, clears the last used
 * number, registers the Firebase token if one exists, and then replaces the task with
 * MainActivity. Each failure branch removes the progress dialog and shows an alert, so the user
 * stays here to retry.
 */
package com.gallelor.sanitap.activity.registration;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.activity.MainActivity;
import com.gallelor.sanitap.support.MMProgressDialog.MMProgressDialog;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.support.utils.RapidAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ConfirmationCodeActivity extends Activity {

    /**
     * Intent extra key written by launchInstance and read back in onCreate; both sides must use
     * this same constant.
     */
    private static final String EXTRA_PHONE_NUMBER = "PHONE_NUMBER";

    EditText edtConfirmToken;
    /**
     * Set from the launching intent in onCreate. The confirm callback reuses it both for the
     * request and to build the push channel.
     */
    String phoneNumber;

    /**
     * Called by RegistrationActivity after a registration request and from its shortcut button
     * that re-enters a code for the last used number.
     */
    public static void launchInstance(Context context, String phoneNumber) {
        Intent intent = new Intent(context, ConfirmationCodeActivity.class);
        intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirmation_code);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));
        TextView tv = mActionBarView.findViewById(R.id.txt_title);
        tv.setText("Valida il tuo numero");

        phoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);

        TextView txtPhoneNumber = findViewById(R.id.txt_phone_number);
        txtPhoneNumber.setText("Presto riceverai un SMS, inviato al numero " + phoneNumber);
        edtConfirmToken = findViewById(R.id.edt_confirmation_code);

        edtConfirmToken.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter acts like tapping the confirm button. Firing only on ACTION_UP means one
                // key press sends one request. Returning false lets the field still handle the key
                // itself.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    findViewById(R.id.btn_confirm_number).callOnClick();
                }
                return false;
            }
        });

        findViewById(R.id.btn_confirm_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String confirmToken = edtConfirmToken.getText().toString();
                // An empty code is rejected locally and the server is not contacted.
                if (confirmToken.isEmpty()) {
                    RapidAlertDialog.AlertDialogWithMessage(ConfirmationCodeActivity.this, "Attenzione", "Inserisci il codice di verifica");
                } else {
                    InputMethodManager inputManager =
                            (InputMethodManager)
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // This is the token RegistrationActivity created and saved when the number was
                    // registered. It is sent together with the number and the typed code.
                    final String registrationToken = SharedPreferenceHelper.getInstance().getRegistrationToken();
                    MMProgressDialog.showInActivity(ConfirmationCodeActivity.this, R.drawable.dark_dialog_mask);
                    SaniTapClient.getInstance().confirmPhoneNumber(phoneNumber, registrationToken, confirmToken, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject object, AjaxStatus status) {
                            // Any status other than 200 goes to the generic failure alert at the
                            // end, whatever the body holds.
                            if (status.getCode() == HttpURLConnection.HTTP_OK) {
                                try {
                                    // '+' becomes '\0', which trim() then strips from the ends
                                    final String channel = "N" + phoneNumber.replace('+', '\0').trim();
                                    // Both "ok" and "already_confirmed" count as success, compared
                                    // ignoring case. Confirming an already verified number
                                    // therefore still completes registration.
                                    if (object.has("result") && (object.getString("result").equalsIgnoreCase("ok") || object.getString("result").equalsIgnoreCase("already_confirmed"))) {
                                        final SharedPreferenceHelper sharedPreferenceHelper = SharedPreferenceHelper.getInstance();
                                        sharedPreferenceHelper.setRegistered(true);
                                        sharedPreferenceHelper.setPushChannel(channel);
                                        // Clearing this value makes RegistrationActivity hide its
                                        // go-to-confirmation shortcut on its next onResume.
                                        sharedPreferenceHelper.setLastUsedPhoneNumber(null);

                                        // If no Firebase token is available, push registration is
                                        // skipped and the app goes straight to MainActivity.
                                        final String firebaseToken = FirebaseInstanceId.getInstance().getToken();
                                        if (firebaseToken != null) {
                                            SaniTapClient.getInstance().registerPushToken(sharedPreferenceHelper.getPhoneNumber(), firebaseToken, new AjaxCallback<JSONObject>() {
                                                @Override
                                                public void callback(String url, JSONObject object, AjaxStatus status) {
                                                    super.callback(url, object, status);
                                                    MMProgressDialog.removeFromActivity(ConfirmationCodeActivity.this);
                                                    // The installation id is saved only when push
                                                    // registration returns 200, but MainActivity is
                                                    // started whatever the status.
                                                    if (status.getCode() == HttpURLConnection.HTTP_OK) {
                                                        SharedPreferenceHelper.getInstance().setInstallationId(firebaseToken);
                                                    }
                                                    startMainActivity();
                                                }
                                            });
                                        } else {
                                            MMProgressDialog.removeFromActivity(ConfirmationCodeActivity.this);
                                            startMainActivity();
                                        }
                                    } else if (object.has("result") && object.getString("result").equalsIgnoreCase("wrong_token")) {
                                        MMProgressDialog.removeFromActivity(ConfirmationCodeActivity.this);
                                        RapidAlertDialog.AlertDialogWithMessage(ConfirmationCodeActivity.this, "Attenzione", "Codice non corretto");
                                    } else {
                                        MMProgressDialog.removeFromActivity(ConfirmationCodeActivity.this);
                                        RapidAlertDialog.AlertDialogWithMessage(ConfirmationCodeActivity.this, "Attenzione", "Non riesco a verificare il numero");
                                    }
                                } catch (JSONException e) {
                                    // A JSON read error is reported with the same generic message
                                    // as an unknown result or a failed request.
                                    MMProgressDialog.removeFromActivity(ConfirmationCodeActivity.this);
                                    RapidAlertDialog.AlertDialogWithMessage(ConfirmationCodeActivity.this, "Attenzione", "Non riesco a verificare il numero");
                                }
                            } else {
                                MMProgressDialog.removeFromActivity(ConfirmationCodeActivity.this);
                                RapidAlertDialog.AlertDialogWithMessage(ConfirmationCodeActivity.this, "Attenzione", "Non riesco a verificare il numero");
                            }
                        }
                    });
                }
            }
        });
    }

    private void startMainActivity() {
        Intent intent = new Intent(ConfirmationCodeActivity.this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the activities of the current task, including
        // this one, so Back from MainActivity does not return to the registration screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
