/*
 * Runs the first step of phone registration. It joins the prefix and number fields into one
 * number, checks it with libphonenumber, and asks the server to send a confirmation code before
 * opening ConfirmationCodeActivity. A registration token is created once as a random UUID and kept
 * in SharedPreferenceHelper, so the confirmation step sends the same token. The number of the last
 * request is stored there too. While that number is set, onResume shows a shortcut that reopens
 * the confirmation screen without a new request.
 */
package com.gallelor.sanitap.activity.registration;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.MMProgressDialog.MMProgressDialog;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.support.utils.RapidAlertDialog;

import java.util.UUID;

import org.json.JSONObject;

public class RegistrationActivity extends Activity {

    private static final String LOG_TAG = RegistrationActivity.class.getSimpleName();

    EditText edtPrefix;
    EditText edtPhoneNumber;
    /**
     * Bound by ButterKnife.bind in onCreate, unlike the two fields above, which are looked up by
     * hand. It can only be used after that call.
     */
    @BindView(R.id.btn_goto_confirmation)
    Button btnGotoConfirmation;

    /**
     * ButterKnife routes both buttons here once bind has run, and the view id picks the branch.
     */
    @OnClick({R.id.btn_goto_confirmation, R.id.btn_register_number})
    public void onClick(View sender) {
        switch (sender.getId()) {
            case R.id.btn_register_number:
                InputMethodManager inputManager =
                        (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(sender.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                // The fields are joined as typed: prefix "+39" and number "3331234567" give
                // "+393331234567". This raw string, not a reformatted one, is what gets sent and
                // stored.
                final String number = edtPrefix.getText().toString() + edtPhoneNumber.getText().toString();
                String token = SharedPreferenceHelper.getInstance().getRegistrationToken();
                // The token is generated on the first attempt and reused afterwards, so a retry
                // with another number keeps the same token. It is created before validation, so it
                // is saved even when the number turns out to be invalid.
                if (token == null) {
                    token = UUID.randomUUID().toString();
                    SharedPreferenceHelper.getInstance().setRegistrationToken(token);
                }

                Phonenumber.PhoneNumber pn;
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                try {
                    // With "IT" as the default region, input without a leading '+' is read as an
                    // Italian number. A parse failure shows the alert, and the break leaves the
                    // switch without sending anything.
                    pn = phoneUtil.parse(number, "IT");
                } catch (Exception e) {
                    RapidAlertDialog.AlertDialogWithMessage(RegistrationActivity.this, "Attenzione", "Inserire un numero di telefono valido");
                    break;
                }
                if (phoneUtil.isValidNumber(pn)) {
                    MMProgressDialog.showInActivity(RegistrationActivity.this, R.drawable.dark_dialog_mask);
                    // The callback does the same thing whatever the HTTP status or body: it stores
                    // the number, closes the progress dialog and opens code entry.
                    SaniTapClient.getInstance().registerPhoneNumber(number, token, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject object, AjaxStatus status) {
                            SharedPreferenceHelper.getInstance().setLastUsedPhoneNumber(number);
                            MMProgressDialog.removeFromActivity(RegistrationActivity.this);
                            ConfirmationCodeActivity.launchInstance(RegistrationActivity.this, number);
                        }
                    });
                } else
                    RapidAlertDialog.AlertDialogWithMessage(RegistrationActivity.this, "Attenzione", "Inserire un numero di telefono valido");
                break;
            case R.id.btn_goto_confirmation:
                // Reopens the confirmation screen for the number saved by the last registration
                // request. The button is visible only while that value is non-null.
                ConfirmationCodeActivity.launchInstance(RegistrationActivity.this, SharedPreferenceHelper.getInstance().getLastUsedPhoneNumber());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration);
        ButterKnife.bind(this);

        // Adds the underline flag to the existing paint flags rather than replacing them, so the
        // shortcut button looks like a link.
        btnGotoConfirmation.setPaintFlags(btnGotoConfirmation.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.information_color_1)));
        TextView tv = mActionBarView.findViewById(R.id.txt_title);
        tv.setText("Verifica il tuo numero");

        edtPrefix = findViewById(R.id.edt_registration_prefix);
        edtPhoneNumber = findViewById(R.id.edt_registration_number);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume. The shortcut appears after returning from a registration
        // request and disappears once a successful confirmation has cleared the stored number.
        btnGotoConfirmation.setVisibility(SharedPreferenceHelper.getInstance().getLastUsedPhoneNumber() == null ? View.GONE : View.VISIBLE);
    }
}
