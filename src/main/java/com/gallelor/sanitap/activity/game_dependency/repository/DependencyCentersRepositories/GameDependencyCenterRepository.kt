/*
 * Fetches the smoking-related ("GIOCO") dependency centers from the server and exposes them
 * through the shared repository contract, with the icon, title and colour used to present them.
 * Each read of items builds a new Single; on subscription a coroutine runs a blocking GET with the
 * shared client and converts each entry with the shared gson instance. A successful run emits one
 * list, and any failure becomes an error carrying an Italian message meant for the user.
 */
package com.gallelor.sanitap.activity.game_dependency.repository.DependencyCentersRepositories

import android.util.Log
import com.google.gson.internal.LinkedTreeMap
import com.gallelor.sanitap.R
import com.gallelor.sanitap.activity.game_dependency.model.GenericGeolocalizableItem
import com.gallelor.sanitap.activity.game_dependency.repository.GenericGeolocalizableItemRepository
import com.gallelor.sanitap.support.client.SaniTapClient
import io.reactivex.Observable
import io.reactivex.Single
import com.gallelor.sanitap.activity.game_dependency.repository.GenericGeolocalizableItemRepository.Companion.client
import com.gallelor.sanitap.activity.game_dependency.repository.GenericGeolocalizableItemRepository.Companion.gson
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.Request

class GameDependencyCenterRepository: GenericGeolocalizableItemRepository {

    override val iconResId: Int
        get() = R.drawable.ic_game_new
    override val title: String
        get() = "Gioco"
    override val colorId: Int
        get() = R.color.game_dependency_dark

    /**
     * Nothing is requested until a subscriber arrives, and each subscription sends its own
     * request; the Observable emits at most one list.
     */
    override val items: Observable<List<GenericGeolocalizableItem>>
        get() = Single.create<List<GenericGeolocalizableItem>> { emitter ->
            GlobalScope.async {
                val request = Request.Builder().url(SaniTapClient.DEPENDENCY_SECTION_ENDPOINT + "?type=GIOCO")
                        .get().build()

                try {
                    val response = client.newCall(request).execute()
                    Log.i("[Game][getItems]", "sd")
                    if (response.isSuccessful) {
                        val body = response.body()?.string() ?: return@async
                        try {
                            val fetched = gson.fromJson(body, List::class.java) as? List<*>
                            if (fetched != null) {
                                // Each entry wraps the center data under "dipendenze_sede"
                                val jsonItems = fetched.map { (it as LinkedTreeMap<String, Any?>)["dipendenze_sede"] }.map { gson.toJson(it) }
                                // Entries that parse to null are dropped, so three entries with
                                // one unreadable produce a list of two.
                                val items = jsonItems.map { GenericGeolocalizableItem.CREATOR.fromJson(it) }.filterNotNull()
                                emitter.onSuccess(items)
                            } else emitter.onError(Exception("Errore nel recuperare i dati"))
                        } catch (e: Exception) {
                            emitter.onError(Exception("Errore nel recuperare i dati"))
                        }
                    } else {
                        // The body of a failed response is never read, so the response is closed
                        // here.
                        response.close()
                        emitter.onError(Exception("Errore nello scaricamento dei dati"))
                    }
                } catch (e: Exception) {
                    // Failures from execute itself, such as no connectivity, end here rather than
                    // in the parse handler.
                    emitter.onError(Exception("Impossibile contattare il server. Controlla la connessione"))
                }
            }
        }.toObservable().doOnNext { Log.i("[]", "[GameDependencyCenterRepository] Fetched ${it.size} items")}
}
