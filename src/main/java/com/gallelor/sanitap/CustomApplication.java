/*
 * Sets up process-wide services once when the app process starts: analytics, crash reporting, the
 * network client, preferences and the local database, each reachable afterwards through a static
 * accessor. Later steps call getInstance on the preference and database helpers, so their
 * createInstance calls must come first. It then clears cached data after an upgrade, loads the
 * stored user into the shared variable store, and re-registers the push token with the server when
 * it has changed. Maps and the default font are prepared last.
 */
package com.gallelor.sanitap;

import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.crittercism.app.Crittercism;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.MapsInitializer;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gallelor.sanitap.support.SharedPreferenceHelper;
import com.gallelor.sanitap.support.VariableStore;
import com.gallelor.sanitap.support.client.SaniTapClient;
import com.gallelor.sanitap.support.db.SaniTapDBHelper;
import com.gallelor.sanitap.util.TypefaceUtil;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;

public class CustomApplication extends MultiDexApplication {

    private static final String LOG_TAG = CustomApplication.class.getSimpleName();

    /**
     * Set at the start of onCreate, so other code can reach the application context statically
     * once the process has started.
     */
    public static CustomApplication instance;

    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    private static final String CRITTERCISM_APP_ID = "YOUR_CRITTERCISM_APP_ID";


    /**
     * onCreate
     */
    public void onCreate() {
        super.onCreate();

        // Singleton app instance
        instance = this;

        analytics = GoogleAnalytics.getInstance(this);
        // Tracker settings come from the app_tracker XML resource; both fields are static so any
        // screen can send hits through them.
        tracker = analytics.newTracker(R.xml.app_tracker);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* Crittercism */
        Crittercism.initialize(this, CRITTERCISM_APP_ID);

        /* SaniTapClient */
        SaniTapClient.createInstance(this);

        /* SharedPreferenceshelper */
        SharedPreferenceHelper.createInstance(this);

        /* SaniTapDBHelper */
        SaniTapDBHelper.createInstance(this);

        // When the stored bundle version is below 49, the saved retirement-structures date and the
        // AQuery cache are cleared; storing 49 afterwards makes this run once, e.g. a stored 48
        // triggers it and a stored 49 skips it.
        if (49 > SharedPreferenceHelper.getInstance().getCurrentBundleVersion()) {

            SharedPreferenceHelper.getInstance().saveRetirementStructuresDate(null);

            AQUtility.cleanCacheAsync(this);

            SharedPreferenceHelper.getInstance().setCurrentBundleVersion(49);
        }


        /*
         * User
         */
        VariableStore.getInstance().currentUser = SaniTapDBHelper.getInstance().getUser();

        final String token = FirebaseInstanceId.getInstance().getToken();
        final String phoneNumber = SharedPreferenceHelper.getInstance().getPhoneNumber();

        // Registration needs both a push token and a saved phone number; if either is missing it
        // is skipped until a later launch.
        if (token != null && phoneNumber != null) {

            String savedToken = SharedPreferenceHelper.getInstance().getInstallationId();

            // The server is called only when the token is new or differs from the last one it
            // accepted.
            if (savedToken == null || !(token.equals(savedToken))) {

                SaniTapClient.getInstance().registerPushToken(phoneNumber, token, new AjaxCallback<JSONObject>() {

                    @Override
                    public void callback(String url, JSONObject object, AjaxStatus status) {

                        // The token is saved only on HTTP 200, so after a failed call the old
                        // value stays and registration is retried at the next start.
                        if (status.getCode() == HttpURLConnection.HTTP_OK) {
                            SharedPreferenceHelper.getInstance().setInstallationId(token);
                        }
                    }
                });
            }
        }


        MapsInitializer.initialize(this);

        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Regular.ttf"); // font from assets: "assets/fonts/Roboto-Regular.ttf

    }

}
