package com.gallelor.sanitap.support.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * One-call alert dialogs. A missing title (null, or a resource id of 0 or less) shows none.
 */
public class RapidAlertDialog {

    public static void AlertDialogWithMessage(Context context, int titleRes, int messageRes) {
        AlertDialogWithMessage(context, titleRes > 0 ? context.getString(titleRes) : null, context.getString(messageRes));
    }

    public static void AlertDialogWithMessage(Context context, String title, String message) {
        AlertDialogWithMessage(context, title, message, null, "OK", null);
    }

    /**
     * A null button text leaves that button out; the listener gets BUTTON_NEGATIVE or BUTTON_POSITIVE.
     */
    public static void AlertDialogWithMessage(Context context, String title, String message, String negativeText,
                                              String positiveText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (title != null) {
            builder.setTitle(title);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, listener);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, listener);
        }
        builder.show();
    }
}
