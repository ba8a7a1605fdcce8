/*
 * Shows a blocking overlay by inflating the mm_dialog layout into an activity's content view and
 * making the window ignore touches; removeFromActivity undoes both. The static lastShownDialog is
 * shared across all activities and is replaced on each show.
 */
package com.gallelor.sanitap.support.MMProgressDialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gallelor.sanitap.R;

public class MMProgressDialog
{
    static View lastShownDialog;
    public static void showInActivity(Activity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        // With attachToRoot true, inflate returns the content root itself, so lastShownDialog
        // holds the root and the overlay is found through it by id.
        lastShownDialog = activity.getLayoutInflater().inflate(R.layout.mm_dialog, root, true);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public static void showInActivity(Activity activity, int mask) {
        showInActivity(activity);
        // mask is a resource id set as the overlay root's background.
        lastShownDialog.findViewById(R.id.lay_dialog_root).setBackgroundResource(mask);
    }

    public static void removeFromActivity(Activity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        root.removeView(activity.findViewById(R.id.lay_dialog_root));
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
