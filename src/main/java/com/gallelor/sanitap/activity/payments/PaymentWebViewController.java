/*
 * Shows the payment page in a WebView with JavaScript enabled and watches its navigations for two
 * fixed outcome URLs. The done URL finishes with RESULT_OK, and the error URL, which matches the
 * error callback given by PaymentSearchActivity, finishes with RESULT_CANCELED. Any other URL
 * loads normally.
 */
package com.gallelor.sanitap.activity.payments;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallelor.sanitap.R;

public class PaymentWebViewController extends Activity {

	public static final String EXTRA_PAYMENT_ID = "PAYMENT_ID";
	public static final String EXTRA_PAYMENT_URL = "PAYMENT_URL";
	
	WebView webView;
	
	String paymentID;
	String paymentURL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_web_view_controller);

		webView = (WebView) findViewById(R.id.webview);
		
		// Both values come from the extras that PaymentSearchActivity sets.
		paymentID = getIntent().getStringExtra(EXTRA_PAYMENT_ID);
		paymentURL = getIntent().getStringExtra(EXTRA_PAYMENT_URL);
		
		webView.setWebViewClient(new WebViewClient() {
			
			// The payment page signals its outcome by redirecting to one of these URLs.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean handled = true;
				if (url.equalsIgnoreCase("http://www.payment_done.it/")) {
					setResult(RESULT_OK);
					finish();
				}
				else if (url.equalsIgnoreCase("http://www.payment_error.it/")) {
					setResult(RESULT_CANCELED);
					finish();
				}
				else {
					// Returning false lets the WebView load any other URL itself.
					handled = false;
				}
				
				return handled;
			}
		});
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(paymentURL + "?PaymentID=" + paymentID);
	}
}
