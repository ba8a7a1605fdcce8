/*
 * Wraps an alert dialog in an Observable. Each subscription builds and shows a new dialog, emits
 * "Ok" when its button is pressed, and dismisses the dialog when the subscription is disposed.
 */
package com.gallelor.sanitap.activity.game_dependency.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

fun makeDialog(context: Context, title: String, message: String): Observable<String> {
    return Observable.create { e: ObservableEmitter<String> ->
        AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok") { dialog: DialogInterface?, which: Int ->
                    dialog?.dismiss()
                    e.onNext("Ok")
                }
                .create()
                .apply { e.setCancellable { dismiss() } }
                .show()
    }
}
