/*
 * Drives the payment search screen under Robolectric against the server, from typing the fiscal
 * and access codes through the gateway web page and back to the search screen. searchPayment
 * builds a fresh search activity, keeps it in the search field and returns the activity it started
 * for a result. payInGateway builds the gateway page from that returned intent, makes its WebView
 * client meet a chosen address and hands the page's result back to the same search. Tests compare
 * the stored payment count before and after, so a recorded payment can be told from a refused one.
 */
package com.gallelor.sanitap.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.gallelor.sanitap.ServerTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.activity.BarCodeReaderActivity;
import com.gallelor.sanitap.activity.payments.PaymentSearchActivity;
import com.gallelor.sanitap.activity.payments.PaymentWebViewController;
import com.gallelor.sanitap.support.db.Payment;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    /**
     * Assigned by searchPayment or directly by a test, and read by payInGateway and the alert
     * checks, so each test sets it before those helpers run.
     */
    private PaymentSearchActivity search;

    /**
     * Reads the message of the most recent alert dialog; it throws a NullPointerException when no
     * dialog was shown, so it is only called after a path that shows one.
     */
    private String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Types the codes, searches, and waits for the lookup and the gateway's answer. */
    private ShadowActivity.IntentForResult searchPayment(String fiscalCode, String accessCode) {
        // setup runs the activity through creation and resume, so the fields and button exist
        // before they are filled and clicked.
        search = Robolectric.buildActivity(PaymentSearchActivity.class, new Intent()).setup().get();
        ((EditText) search.findViewById(R.id.edt_payment_fiscal_code)).setText(fiscalCode);
        ((EditText) search.findViewById(R.id.edt_payment_access_code)).setText(accessCode);
        search.findViewById(R.id.btn_payment_search).performClick();
        // A one-element array lets the lambda store what it finds, since a lambda may only capture
        // effectively final locals.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult removes the request it returns, so the value is kept at
        // the moment it is seen; the wait also ends on an alert, and then the method returns null,
        // as unknownCodesHaveNothingToPay relies on.
        waitFor(() -> (started[0] = shadowOf(search).getNextStartedActivityForResult()) != null
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        return started[0];
    }

    /** Opens the gateway page the search started and follows the gateway to the given address. */
    private void payInGateway(ShadowActivity.IntentForResult request, String addressReached) {
        // The started request must target the gateway page; a search that ended on an alert leaves
        // request null and fails here.
        assertEquals(PaymentWebViewController.class.getName(), request.intent.getComponent().getClassName());
        PaymentWebViewController page = Robolectric.buildActivity(PaymentWebViewController.class, request.intent).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // The page must load the payment address from the intent with the payment id appended,
        // that is the EXTRA_PAYMENT_URL value, then "?PaymentID=", then the EXTRA_PAYMENT_ID
        // value.
        assertEquals(request.intent.getStringExtra(PaymentWebViewController.EXTRA_PAYMENT_URL) + "?PaymentID="
                + request.intent.getStringExtra(PaymentWebViewController.EXTRA_PAYMENT_ID), loaded);
        assertTrue(loaded.startsWith("https://test4.constriv.com/"));

        // Asking the client about the given address simulates the gateway redirecting there; the
        // client must claim it by returning true and finish the page, which is how the page
        // reports the outcome.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, addressReached));
        assertTrue(page.isFinishing());
        // Robolectric does not pass a finished activity's result back by itself, so the page's
        // result code and intent are delivered to the search by hand with the original request
        // intent.
        shadowOf(search).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void theGatewayLeavesThePaymentUnpaid() throws Exception {
        // A baseline count taken first lets the later check hold whatever earlier tests stored.
        int stored = SaniTapDBHelper.getInstance().getPayments().size();
        ShadowActivity.IntentForResult request = searchPayment("VRDLCU62M10G224S", "P9H1D6");
        // The search must launch the gateway with request code 2.
        assertEquals(2, request.requestCode);

        payInGateway(request, "http://www.payment_error.it/");

        assertEquals("C'è stato un errore nel pagamento, la transazione non è stata effettuata.", alertMessage());
        // An error from the gateway must leave the stored payments unchanged.
        assertEquals(stored, SaniTapDBHelper.getInstance().getPayments().size());
    }

    @Test
    public void aPaymentDoneIsStoredForTheDiary() throws Exception {
        int stored = SaniTapDBHelper.getInstance().getPayments().size();
        ShadowActivity.IntentForResult request = searchPayment("RSSMRA80A01G224K", "P5W3Z8");

        // the gateway stand-in never pays: only this test reaches the success address
        payInGateway(request, "http://www.payment_done.it/");

        List<Payment> payments = SaniTapDBHelper.getInstance().getPayments();
        assertEquals(stored + 1, payments.size());
        // Amounts are doubles, so the match allows a 0.001 tolerance around 36.62 instead of an
        // exact comparison.
        assertTrue(payments.stream().anyMatch(p -> "P5W3Z8".equals(p.accessCode) && Math.abs(p.amount - 36.62) < 0.001
                && "RSSMRA80A01G224K".equals(p.fiscalCode)));
    }

    @Test
    public void unknownCodesHaveNothingToPay() throws Exception {
        // No page is started here; the wait ends on the alert and the returned request is null.
        searchPayment("RSSMRA80A01G224K", "XXXXXX");
        assertEquals(search.getString(R.string.error_no_payments), alertMessage());
    }

    @Test
    public void scannedAccessCodeFillsTheField() {
        search = Robolectric.buildActivity(PaymentSearchActivity.class, new Intent()).setup().get();
        search.findViewById(R.id.btn_payment_read_access_code).performClick();
        // Clicking the read button must start the barcode reader for a result.
        ShadowActivity.IntentForResult request = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(BarCodeReaderActivity.class.getName(), request.intent.getComponent().getClassName());

        // Feeds back what the reader returns, RESULT_OK with the scanned code under
        // EXTRA_READED_CODE, which the search must copy into the access code field.
        shadowOf(search).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(BarCodeReaderActivity.EXTRA_READED_CODE, "P5W3Z8"));
        assertEquals("P5W3Z8", ((EditText) search.findViewById(R.id.edt_payment_access_code)).getText().toString());
    }
}
