/*
 * Fetches the smoking ("FUMO") dependency centers and exposes them through the shared repository
 * contract, along with the icon, title and colour used to present them. Reading items creates a
 * new Single; when subscribed, it starts a coroutine that performs a blocking GET with the shared
 * client, unwraps every entry of the returned array and turns it into a GenericGeolocalizableItem
 * via the shared gson instance. Success emits a single list, while network, HTTP and parsing
 * failures emit errors with Italian user-facing messages.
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

class SmokeDependencyCenterRepository: GenericGeolocalizableItemRepository {

    override val title: String
        get() = "Fumo"

    override val iconResId: Int
        get() = R.drawable.ic_smoke_new

    override val colorId: Int
        get() = R.color.smoke_dependency_dark

    /**
     * The request is sent only on subscription, once per subscriber, and at most one list is
     * emitted.
     */
    override val items: Observable<List<GenericGeolocalizableItem>>
        get() = Single.create<List<GenericGeolocalizableItem>> { emitter ->
            GlobalScope.async {
                val request = Request.Builder().url(SaniTapClient.DEPENDENCY_SECTION_ENDPOINT + "?type=FUMO")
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
                                // Null parse results are removed, so an array of four entries with
                                // one unparsable yields three items.
                                val items = jsonItems.map { GenericGeolocalizableItem.CREATOR.fromJson(it) }.filterNotNull()
                                emitter.onSuccess(items)
                            } else emitter.onError(Exception("Errore nel recuperare i dati"))
                        } catch (e: Exception) {
                            emitter.onError(Exception("Errore nel recuperare i dati"))
                        }
                    } else {
                        // Only this branch closes the response explicitly, because its body is
                        // left unread.
                        response.close()
                        emitter.onError(Exception("Errore nello scaricamento dei dati"))
                    }
                } catch (e: Exception) {
                    // Connection and I/O errors raised by execute are reported here, separately
                    // from the parse errors above.
                    emitter.onError(Exception("Impossibile contattare il server. Controlla la connessione"))
                }
            }
        }.toObservable().doOnNext { Log.i("[]", "[GameDependencyCenterRepository] Fetched ${it.size} items")}
}
