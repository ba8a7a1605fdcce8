/*
 * Sends each refreshed Firebase push token to the backend through SaniTapClient, together with the
 * phone number derived from the stored push channel. Only after an HTTP 200 reply is the token
 * saved locally as the installation id. Nothing is sent while no push channel is stored.
 */
package com.gallelor.sanitap.service;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.gallelor.sanitap.support.client.SaniTapClient;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class SanitapInstanceIdService extends FirebaseInstanceIdService {
    private static final String TAG = SanitapInstanceIdService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        final String token = FirebaseInstanceId.getInstance().getToken();
        String phoneNumber = SharedPreferenceHelper.getInstance().getPhoneNumber();
        // getPhoneNumber returns null until a push channel has been stored, so token registration
        // waits until then.
        if (phoneNumber != null) {
            SaniTapClient.getInstance().registerPushToken(phoneNumber,
                    token,
                    new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    // Any other status leaves the previously stored installation id unchanged.
                    if (status.getCode() == HttpURLConnection.HTTP_OK) {
                        SharedPreferenceHelper.getInstance().setInstallationId(token);
                    }
                }
            });
        }
    }
}
