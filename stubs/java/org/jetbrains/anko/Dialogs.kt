// Stand-in for Anko's alert dialog helper (org.jetbrains.anko; anko-commons is not served), for the one call shape
// the app uses on a support Fragment: alert(message) { positiveButton(text) { dialog -> ... } }.show(), which builds
// and shows an android.app.AlertDialog with that message and button.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.support.v4.app.Fragment

class AlertBuilder(private val context: Context, private val message: CharSequence) {

    private var positiveText: CharSequence? = null
    private var onPositive: ((DialogInterface) -> Unit)? = null

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        positiveText = buttonText
        onPositive = onClicked
    }

    fun show(): AlertDialog {
        val builder = AlertDialog.Builder(context).setMessage(message)
        val onClicked = onPositive
        if (onClicked != null) {
            builder.setPositiveButton(positiveText) { dialog, _ -> onClicked(dialog) }
        }
        return builder.show()
    }
}

fun Fragment.alert(message: CharSequence, init: AlertBuilder.() -> Unit): AlertBuilder =
    AlertBuilder(context!!, message).apply(init)
