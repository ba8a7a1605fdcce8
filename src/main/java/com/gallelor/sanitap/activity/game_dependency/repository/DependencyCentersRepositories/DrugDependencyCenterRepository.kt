/*
 * Supplies the drug-dependency category of geolocalizable centers. Reading items sends a GET
 * request to the dependency endpoint with type SOSTANZE, unwraps each record's dipendenze_sede
 * object and converts it into a GenericGeolocalizableItem. The title, icon and color getters
 * return constants. The request and parsing flow matches the ALCOL repository, and only the query
 * type and display values differ. Each subscription to items starts a new request.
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

class DrugDependencyCenterRepository: GenericGeolocalizableItemRepository {

    override val items: Observable<List<GenericGeolocalizableItem>>
        get() {
        return Single.create<List<GenericGeolocalizableItem>>{ emitter ->
            GlobalScope.async {
                // The type query parameter chooses which category of centers the server returns.
                val request = Request.Builder().url("${SaniTapClient.DEPENDENCY_SECTION_ENDPOINT}?type=SOSTANZE").get().build()
                try {
                    val response = client.newCall(request).execute()
                    Log.i("[Game][getItems]", "sd")
                    if(response.isSuccessful){
                        response.body()?.string()?.let {
                            try {
                                (gson.fromJson(it, List::class.java) as? List<LinkedTreeMap<String, Any>>)?.let {
                                    // When the body parses as a list of maps, each record's nested
                                    // center is re-encoded and decoded, and records that decode to
                                    // null are filtered out. For example, a body of two records
                                    // that both decode yields two items.
                                    val list = it.map { it["dipendenze_sede"] }.map { gson.toJson(it) }.map { GenericGeolocalizableItem.CREATOR.fromJson(it) }.filterNotNull()
                                    emitter.onSuccess(list)
                                } ?: emitter.onError(Exception("Errore nel recuperare i dati"))
                            } catch (e: Exception) {
                                emitter.onError(Exception("Errore nel recuperare i dati"))
                            }

                        }
                    } else {
                        // A non-successful status code is reported as a download error once the
                        // response has been closed.
                        response.close()
                        emitter.onError(Exception("Errore nello scaricamento dei dati"))
                    }
                } catch (e: Exception) {
                    emitter.onError(Exception("Impossibile contattare il server. Controlla la connessione"))
                }
            }
        }.toObservable().doOnNext {
            // Logs the size of each emitted list. At most one list is logged, because the source
            // is a Single.
            Log.i("[]", "[GameDependencyCenterRepository] Fetched ${it.size} items")
        }
    }

    override val title: String
        get() {
        return "Sostanze"
    }

    override val iconResId: Int
        get() {
        return R.drawable.ic_drug_new
    }

    override val colorId: Int
        get() {
        return R.color.drug_dependency_dark
    }

}
