/*
 * Collects a fiscal code and an access code, either typed or scanned through the barcode reader,
 * and looks up the matching payment. When the lookup returns a non-negative total, it asks the
 * server for a payment page and opens it in PaymentWebViewController. When that screen returns
 * success, the payment is saved to the local database. currentPayment carries the lookup result
 * from the network callback to onActivityResult, and every network call shows a progress mask that
 * its callback removes. Going back deletes any PDF files in the external cache.
 */
package com.gallelor.sanitap.activity.payments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.activity.BarCodeReaderActivity;
import com.gallelor.sanitap.support.MMProgressDialog.MMProgressDialog;
import com.gallelor.sanitap.support.VariableStore;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.support.db.Payment;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;
import com.gallelor.sanitap.support.db.User;
import com.gallelor.sanitap.support.utils.FiscalCodeTransformationMethod;
import com.gallelor.sanitap.support.utils.RapidAlertDialog;
import com.gallelor.sanitap.wrapper.PaymentData;

import java.io.File;
import java.io.FilenameFilter;
import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONObject;

public class PaymentSearchActivity extends Activity {

	/**
	 * The request codes let onActivityResult tell the two scans and the payment screen apart.
	 */
	private final static int REQUEST_FISCAL_CODE = 0;
	private final static int REQUEST_ACCESS_CODE = 1;
	private final static int REQUEST_PAYMENT = 2;
	
    private static final String LOG_TAG = PaymentSearchActivity.class.getSimpleName();

	
	EditText edtFiscalCode;
	EditText edtAccessCode;
	
	/**
	 * Set by a successful lookup and read when the payment screen returns, so a payment is only
	 * recorded after a lookup has filled it.
	 */
	private PaymentData currentPayment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_search);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		
		LayoutInflater mInflater = getLayoutInflater();
		View mActionBarView = mInflater.inflate(R.layout.action_bar_only_title, null);
		// Show the custom action bar view and hide the normal Home icon and title.
		actionBar.setCustomView(mActionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.service_color_1)));
		TextView txtTitle = (TextView) mActionBarView.findViewById(R.id.txt_title);
		txtTitle.setText("Inserisci dati pagamento");
		
		// One listener serves all three buttons and tells them apart by view id.
		SharedClickListener listener = new SharedClickListener();
		findViewById(R.id.btn_payment_read_fiscal_code).setOnClickListener(listener);
		findViewById(R.id.btn_payment_read_access_code).setOnClickListener(listener);
		findViewById(R.id.btn_payment_search).setOnClickListener(listener);
		
		edtFiscalCode = (EditText) findViewById(R.id.edt_payment_fiscal_code);
		edtAccessCode = (EditText) findViewById(R.id.edt_payment_access_code);
		
		edtFiscalCode.setTransformationMethod(new FiscalCodeTransformationMethod());
		
		// The fiscal code field is prefilled only when a user is stored and their code is not null
		// or empty.
		User currentUser = VariableStore.getInstance().currentUser;
		if (currentUser != null) {
			if ( currentUser.fiscalCode != null && !currentUser.fiscalCode.isEmpty()) {
				edtFiscalCode.setText(currentUser.fiscalCode);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_FISCAL_CODE) {
				// The barcode reader returns the scanned text under the "READED_CODE" extra.
				String readedCode = data.getStringExtra("READED_CODE");
				edtFiscalCode.setText(readedCode);
			}
			else if (requestCode == REQUEST_ACCESS_CODE) {
				String readedCode = data.getStringExtra("READED_CODE");
				edtAccessCode.setText(readedCode);
			}
			else if (requestCode == REQUEST_PAYMENT) {
				// The amount comes from the looked-up total, while both codes are read from the
				// fields as they are now.
				Payment payment = new Payment();
				payment.date = new Date();
				payment.amount = currentPayment.grandTotal;
				payment.fiscalCode = edtFiscalCode.getText().toString();
				payment.accessCode = edtAccessCode.getText().toString();
				SaniTapDBHelper.getInstance().insertPayment(payment);
			}
		}
		else {
			// Only a failed payment is reported. A cancelled scan leaves the fields unchanged and
			// shows nothing.
			if (requestCode == REQUEST_PAYMENT) {
				RapidAlertDialog.AlertDialogWithMessage(PaymentSearchActivity.this, "Errore pagamento", "C'è stato un errore nel pagamento, la transazione non è stata effettuata.");
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Only files ending in ".pdf" are deleted, and the normal back handling runs afterwards.
		File cacheDir = getExternalCacheDir();
		File[] files = cacheDir.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".pdf");
			}
		});
		
		for (File file : files) {
			file.delete();
		}
		super.onBackPressed();
	}
	
	/**
	 * Valid means the fiscal code length exactly equals the fiscal_code_lenght resource and the
	 * access code is not empty; a code one character shorter or longer fails.
	 */
	private boolean areFieldValid() {
		String fiscalCode = edtFiscalCode.getText().toString();
		String accessCode = edtAccessCode.getText().toString();
		
		return fiscalCode.length() == getResources().getInteger(R.integer.fiscal_code_lenght) && !accessCode.isEmpty();
	}

	
	private class SharedClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.btn_payment_read_fiscal_code:
			{
				Intent intent = new Intent(PaymentSearchActivity.this, BarCodeReaderActivity.class);
		        startActivityForResult(intent, REQUEST_FISCAL_CODE);					
			}
				break;
			case R.id.btn_payment_read_access_code:
			{
				Intent intent = new Intent(PaymentSearchActivity.this, BarCodeReaderActivity.class);
		        startActivityForResult(intent, REQUEST_ACCESS_CODE);					
			}
				break;
			case R.id.btn_payment_search:
			{
				if (areFieldValid() ) {
					// Each progress mask is removed first in its callback, whatever the outcome.
					MMProgressDialog.showInActivity(PaymentSearchActivity.this, R.drawable.dark_dialog_mask);
					SaniTapClient.getInstance().getPayment(edtFiscalCode.getText().toString(),
							edtAccessCode.getText().toString(),
							new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject jsonData, AjaxStatus status) {
						
							MMProgressDialog.removeFromActivity(PaymentSearchActivity.this);
							
							if (status.getCode() == HttpURLConnection.HTTP_OK) {
								try {
									currentPayment = PaymentData.fromJSON(jsonData);
									
									// A negative total is treated as having no payments to make.
									if (currentPayment.grandTotal >= 0.0) {
										String barCodes = new String() ;
										String accCodes = new String();
										String resCodes = new String();
										
										// The three lists are read at the same indices, bounded by
										// the size of barCodes. Each entry gets a trailing "-", so
										// bar codes [A, B] become "A-B-".
										for (int i = 0; i < currentPayment.barCodes.size(); i++) {
											barCodes += currentPayment.barCodes.get(i) + "-";
											accCodes += currentPayment.accessCodes.get(i) + "-";
											resCodes += currentPayment.reservationCodes.get(i) + "-";
										}
										
										MMProgressDialog.showInActivity(PaymentSearchActivity.this, R.drawable.dark_dialog_mask);
										SaniTapClient.getInstance().getPaymentPage(0.01f, currentPayment.trackID, barCodes, 
												accCodes, 
												resCodes, 
												"http://payments.example/lucky/apis/payment_callback_and_chiudi_pagamento", 
												"http://www.payment_error.it/", 
												new AjaxCallback<String>() {
													@Override
													public void callback(String url, String response, AjaxStatus status) {
														MMProgressDialog.removeFromActivity(PaymentSearchActivity.this);
														// The response is "<paymentID>:<paymentURL>".
														if (status.getCode() == HttpURLConnection.HTTP_OK && response != null && response.contains("http")) {
															int div = response.indexOf(":");
															String paymentID = response.substring(0, div);
															String paymentURL = response.substring(div + 1);
															
														    Intent intent = new Intent(PaymentSearchActivity.this, PaymentWebViewController.class);
														    intent.putExtra(PaymentWebViewController.EXTRA_PAYMENT_ID, paymentID);
														    intent.putExtra(PaymentWebViewController.EXTRA_PAYMENT_URL, paymentURL);
														    // The result comes back to onActivityResult as
														    // REQUEST_PAYMENT.
														    startActivityForResult(intent, REQUEST_PAYMENT);
														}
														else {
															RapidAlertDialog.AlertDialogWithMessage(PaymentSearchActivity.this, "Attenzione",
																	 getString(R.string.network_error));
														}
													}
												});
									}
									else {
										RapidAlertDialog.AlertDialogWithMessage(PaymentSearchActivity.this, "Attenzione",
												 getString(R.string.error_no_payments));
									}
								}
								catch (Exception e) {
									RapidAlertDialog.AlertDialogWithMessage(PaymentSearchActivity.this, "Attenzione",
											 getString(R.string.error_no_payments));
								}
							}
							else {
								RapidAlertDialog.AlertDialogWithMessage(PaymentSearchActivity.this, "Attenzione",
										 getString(R.string.network_error));
							}
						}
					});
				}
				else {
					RapidAlertDialog.AlertDialogWithMessage(PaymentSearchActivity.this, "Attenzione",
							 "Valori inseriti non validi.");
				}				
			}

				break;
			}
		}
	}
}
