/*
 * Supplies the substance-dependency category of geolocalizable centers. Reading items performs a
 * GET on the dependency endpoint filtered by the ALCOL type, unwraps each record's nested center
 * object and converts it into a GenericGeolocalizableItem. The title, iconResId and colorId
 * getters return fixed display values. The HTTP client and the Gson instance are shared through
 * the repository interface's companion. The Single's create block runs once per subscription, so
 * each subscriber triggers its own request.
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
import io.reactivex.SingleEmitter
import com.gallelor.sanitap.activity.game_dependency.repository.GenericGeolocalizableItemRepository.Companion.client
import com.gallelor.sanitap.activity.game_dependency.repository.GenericGeolocalizableItemRepository.Companion.gson
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.Request

class AlcolDependencyCenterRepository: GenericGeolocalizableItemRepository {

    /**
     * Emits exactly one list and completes, or emits one error whose message tells which stage
     * failed. A record is dropped, rather than failing the whole list, when CREATOR.fromJson
     * returns null for it.
     */
    override val items: Observable<List<GenericGeolocalizableItem>>
        get() {
        return Single.create<List<GenericGeolocalizableItem>>{ emitter: SingleEmitter<List<GenericGeolocalizableItem>> ->
            GlobalScope.async {
                val request = Request.Builder().url("${SaniTapClient.DEPENDENCY_SECTION_ENDPOINT}?type=ALCOL").get().build()
                try {
                    val response = client.newCall(request).execute()
                    Log.i("[Game][getItems]", "sd")
                    if(response.isSuccessful){
                        response.body()?.string()?.let {
                            try {
                                (gson.fromJson(it, List::class.java) as? List<LinkedTreeMap<String, Any>>)?.let {
                                    // Each record's dipendenze_sede value is serialized back to
                                    // JSON and parsed again by CREATOR. For example, a body of
                                    // three records where one parses to null yields a list of two.
                                    val list = it.map { it["dipendenze_sede"] }.map { gson.toJson(it) }.map { GenericGeolocalizableItem.CREATOR.fromJson(it) }.filterNotNull()
                                    emitter.onSuccess(list)
                                } ?: emitter.onError(Exception("Errore nel recuperare i dati"))
                            } catch (e: Exception) {
                                // Any exception thrown while deserializing or mapping is reported
                                // as a data-retrieval error, not a connectivity error.
                                emitter.onError(Exception("Errore nel recuperare i dati"))
                            }

                        }
                    } else {
                        // The unread response is closed before the failure is reported, which
                        // releases its connection.
                        response.close()
                        emitter.onError(Exception("Errore nello scaricamento dei dati"))
                    }
                } catch (e: Exception) {
                    // Catches exceptions from execute and reports them as a connection problem.
                    emitter.onError(Exception("Impossibile contattare il server. Controlla la connessione"))
                }
            }
        }.toObservable().doOnNext {
            Log.i("[]", "[GameDependencyCenterRepository] Fetched ${it.size} items")
        }
    }

    override val title: String
        get() {
        return "Alcol"
    }

    override val iconResId: Int
        get() {
        return R.drawable.ic_alcol_new
    }

    override val colorId: Int
        get() {
        return R.color.alcol_dependency_dark
    }

}
