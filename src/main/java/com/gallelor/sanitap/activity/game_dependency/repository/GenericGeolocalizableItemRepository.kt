/*
 * Declares a source of GenericGeolocalizableItem lists, emitted as an RxJava Observable, together
 * with the title, drawable icon and color resource used to present it.
 */
package com.gallelor.sanitap.activity.game_dependency.repository

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.google.gson.Gson
import com.gallelor.sanitap.activity.game_dependency.model.GenericGeolocalizableItem
import io.reactivex.Observable
import okhttp3.OkHttpClient

interface GenericGeolocalizableItemRepository {

    /**
     * One OkHttpClient and one Gson, created on first access to the companion and shared by every
     * implementer.
     */
    companion object {

        val client: OkHttpClient = OkHttpClient()

        val gson: Gson = Gson()

    }

    val items: Observable<List<GenericGeolocalizableItem>>

    val title: String

    @get:DrawableRes
    val iconResId: Int

    @get:ColorRes
    val colorId: Int
}
