package com.gallelor.sanitap.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * A helper class that shows a "What's New" dialog after a new version of the app is installed.
 *
 * The delegate is notified when the alert is dismissed.
 *
 * To show a WhatsNew dialog, initialize a MMWhatsNew instance with a datasource. The dialog will be shown if the
 * last used version stored in the preferences differs from the current one.
 *
 * The datasource provides the title and the body text of the WhatsNew dialog for a version.
 */

public class MMWhatsNew {
    private static final String KEY_LAST_USED_VERSION = "last_used_version";
    public MMWhatsNewDatasource datasource;
    public MMWhatsNewDelegate delegate;
    /**
     * When true, the dialog shows on every call whatever version is stored.
     */
    private boolean test;

    public MMWhatsNew() {
        test = false;
    }

    public MMWhatsNew(boolean test) {
        this.test = test;
    }

    /**
     * Does nothing without a datasource. A first launch has no stored version, so the dialog shows
     * then.
     */
    public void showWhatsNewIfNeeded(Context context) {
        if (datasource != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(MMWhatsNew.class.getSimpleName(), Context.MODE_PRIVATE);
            String lastUserVersion = sharedPreferences.getString(KEY_LAST_USED_VERSION, null);

            if (!"1.7.14".equalsIgnoreCase(lastUserVersion) || test) {
                String msgVersion = "1.7.14";
                String title = datasource.titleForVersion(msgVersion);
                String message = datasource.messageForVersion(msgVersion);

                // only show the dialog if there is a message to show
                if (message != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Not cancelable, so OK is the only way out and the delegate hears of every
                    // dismissal.
                    builder.setCancelable(false);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (delegate != null) {
                                // The delegate gets the same fixed version the datasource was
                                // asked about.
                                delegate.dismissed("1.7.14");
                            }
                        }
                    });
                    builder.show();
                }

                // Stored even when the datasource gave no message, so that version is never
                // offered again outside test mode.
                sharedPreferences.edit().putString(KEY_LAST_USED_VERSION, "1.7.14").apply();
            }
        }
    }

    public interface MMWhatsNewDatasource {
        String titleForVersion(String version);
        String messageForVersion(String version);
    }

    public interface MMWhatsNewDelegate {
        void dismissed(String version);
    }
}
