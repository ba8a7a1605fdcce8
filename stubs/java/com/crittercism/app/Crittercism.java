// Stand-in for the Crittercism crash-reporting SDK (a remote service that is not rebuilt): initialize only logs.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public final class Crittercism {

    private Crittercism() {
    }

    public static void initialize(Context context, String appId) {
        Log.i("Crittercism", "crash reporting stand-in, app id " + appId);
    }
}
