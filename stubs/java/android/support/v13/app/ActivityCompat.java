// Stand-in for support-v13's ActivityCompat (support-v13 is not served): the served support-v4 ActivityCompat under
// the v13 name, so requestPermissions and the other static helpers hand on to it.
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {

    protected ActivityCompat() {
    }
}
