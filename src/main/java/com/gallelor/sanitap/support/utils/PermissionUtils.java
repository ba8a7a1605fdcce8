package com.gallelor.sanitap.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Utility class for managing permission
 */
public class PermissionUtils {

    /**
     * Interface definition for a listener of permissions.
     */
    public interface PermissionListener {
        /**
         * Callback invoked when the user interacted with the permission dialog or when the
         * permissions have been found already granted.
         *
         * @param granted true if all the permissions requested were granted by the user
         */
        void permissionGranted(boolean granted);
    }

    // Pending listeners, keyed by the request code of their permission request
    static HashMap<Integer, PermissionListener> listenerMaps = new HashMap<Integer, PermissionListener>();

    /**
     * Check if permissions are granted, if they are not, starts requesting them using the system
     * dialog.
     *
     * @param activity    the Activity that called this method
     * @param permissions a list of permission names to request
     * @param listener    the listener that handles the result of the requests, it will be immediately
     *                    notified if no permissions are too be requested. It may be null
     */
    public static void checkPermissions(@NonNull Activity activity, @NonNull String[] permissions, @NonNull PermissionListener listener) {
        // Only permissions not yet granted are requested.
        ArrayList<String> permissionsToRequest = new ArrayList<String>();

        // We check if required permissions are granted
        for (String permission : permissions) {
            boolean permissionGranted = hasPermission(activity, permission);
            if (!permissionGranted) {
                permissionsToRequest.add(permission);
            }
        }
        if (listener == null) return;

        // Ask for permissions that has not been granted
        if (permissionsToRequest.isEmpty()) {
            // Nothing needs asking, so the listener runs now, before this method returns.
            listener.permissionGranted(true);
        } else {
            // A code below 32000 stays within the 16-bit range that request codes must fit. The
            // listener waits in the map until managePermissionsResult receives this code.
            int requestCode = new Random().nextInt(32000);
            String[] perms = new String[permissionsToRequest.size()];
            permissionsToRequest.toArray(perms);
            listenerMaps.put(requestCode, listener);
            requestPermission(activity, perms, requestCode);
        }
    }

    /**
     * To be called from the <code>onPermissionResult</code> method of the Activity.
     *
     * @param requestCode  The request code passed in <code>requestPermissions</code>
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions which is either <code>PERMISSION_GRANTED</code> or <code>PERMISSION_DENIED</code>. Never null.
     */
    public static void managePermissionsResult(@NonNull int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes that checkPermissions did not issue are ignored.
        PermissionListener listener = listenerMaps.get(requestCode);
        if (listener != null) {
            // The entry is removed before the callback, so each listener fires at most once.
            listenerMaps.remove(requestCode);
            // An empty result (the request was cancelled) or a single denied permission makes
            // the whole result false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults)
                granted = granted && (result == PackageManager.PERMISSION_GRANTED);

            listener.permissionGranted(granted);
        }
    }

    /**
     * Any result other than PERMISSION_GRANTED counts as not granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
