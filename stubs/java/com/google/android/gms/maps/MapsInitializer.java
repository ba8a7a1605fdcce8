// Stand-in for Google Maps' MapsInitializer (the map renderer needs Google Play services, which this host lacks).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
