/*
 * Loads endpoint URLs and a few feature settings from Firebase Remote Config and writes them into
 * SaniTapClient's static fields. configure runs getFirebaseRemoteConfiguration, which fetches,
 * activates and packs twelve keyed values into a map, and on success passes that map to
 * modifySaniTapClientStaticVariables. That function copies each non-empty string, and the
 * availability flag only when it is a Boolean, over the current static value, so anything skipped
 * keeps its earlier value. A separate String extension parses a JSON object into a string map with
 * Gson.
 */
package com.gallelor.sanitap.support.client

import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.Single
import java.lang.reflect.Type

/**
 * Starts the remote fetch and returns at once; the static fields change later, when the
 * asynchronous fetch completes.
 */
fun configure(configurationEndPoint: String) {

    Log.i("[Configuring Api]", "Configuration started")

    val fetchFromFirebase = {
        getFirebaseRemoteConfiguration()
                .subscribe({
                    // On success the map overwrites the static fields; on error only a log line is
                    // written and the fields keep the values they already hold.
                    modifySaniTapClientStaticVariables(it)
                }, {
                    Log.e("[Configuring Api]", "Error while parsing response, rollback to default configuration")
                })
    }

    fetchFromFirebase()

}

/**
 * Each constant is both the Remote Config parameter name and the map key shared by the fetch and
 * apply steps, so both steps must use the same constant.
 */
private const val VETERINARY_ENDPOINT_KEY = "veterinary_url"
private const val MEDICI_ENDPOINT_KEY = "medici_url"
private const val GUARDIA_MEDICA_ENDPOINT_KEY = "guardia_medica_url"
private const val FARMACIE_ENDPOINT_KEY = "farmacie_url"
private const val LUCKY_ENDPOINT_KEY = "lucky_url"
private const val RITIRO_REFERTI_ENDPOINT_KEY = "ritiro_referti_url"
private const val PHONE_REGISTRATION_ENDPOINT_KEY = "phone_registration_url"
private const val CASE_DI_RIPOSO_ENDPOINT_KEY = "case_di_riposo_url"
private const val OSPEDALI_KEY = "ospedali_url"
private const val LUCKY_AVAILABILITY_KEY = "lucky_availability"
private const val LUCKY_UNAVAILABILITY_MESSAGE_KEY = "lucky_availability_message"
private const val URL_PRELIEVO_SENZA_CODA_KEY = "url_prelievo_senza_coda"

internal fun getFirebaseRemoteConfiguration(): Observable<HashMap<String, Any>> {

    // Bridges Firebase's callback API into Rx: the Single emits exactly one map, and it is then
    // exposed to the caller as an Observable.
    return Single.create<HashMap<String, Any>> { emitter ->
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build()
        firebaseRemoteConfig.setConfigSettings(configSettings)
        // With a 3600-second expiration, cached values younger than one hour are reused instead of
        // being fetched again.
        firebaseRemoteConfig.fetch(3600L)
                .addOnCompleteListener {

                    // Activation makes the fetched values visible to the getters below. The
                    // listener runs on completion whether or not the fetch succeeded, so the map
                    // is built from whatever values are active at that moment.
                    firebaseRemoteConfig.activateFetched()

                    // Eleven entries are read with getString; lucky_availability is read with
                    // getBoolean, which is why the map's value type is Any.
                    val result = hashMapOf<String, Any>(
                            VETERINARY_ENDPOINT_KEY to firebaseRemoteConfig.getString(VETERINARY_ENDPOINT_KEY),
                            MEDICI_ENDPOINT_KEY to firebaseRemoteConfig.getString(MEDICI_ENDPOINT_KEY),
                            GUARDIA_MEDICA_ENDPOINT_KEY to firebaseRemoteConfig.getString(GUARDIA_MEDICA_ENDPOINT_KEY),
                            FARMACIE_ENDPOINT_KEY to firebaseRemoteConfig.getString(FARMACIE_ENDPOINT_KEY),
                            LUCKY_ENDPOINT_KEY to firebaseRemoteConfig.getString(LUCKY_ENDPOINT_KEY),
                            RITIRO_REFERTI_ENDPOINT_KEY to firebaseRemoteConfig.getString(RITIRO_REFERTI_ENDPOINT_KEY),
                            PHONE_REGISTRATION_ENDPOINT_KEY to firebaseRemoteConfig.getString(PHONE_REGISTRATION_ENDPOINT_KEY),
                            CASE_DI_RIPOSO_ENDPOINT_KEY to firebaseRemoteConfig.getString(CASE_DI_RIPOSO_ENDPOINT_KEY),
                            OSPEDALI_KEY to firebaseRemoteConfig.getString(OSPEDALI_KEY),
                            LUCKY_AVAILABILITY_KEY to firebaseRemoteConfig.getBoolean(LUCKY_AVAILABILITY_KEY),
                            LUCKY_UNAVAILABILITY_MESSAGE_KEY to firebaseRemoteConfig.getString(LUCKY_UNAVAILABILITY_MESSAGE_KEY),
                            URL_PRELIEVO_SENZA_CODA_KEY to firebaseRemoteConfig.getString(URL_PRELIEVO_SENZA_CODA_KEY)
                    )

                    emitter.onSuccess(result)

                    // Logged after emitting, so the subscriber in configure may already have
                    // applied the values by this point.
                    Log.i("[Configuring Api]", "Loaded config from firebase")
                }
    }.toObservable()

}

internal fun modifySaniTapClientStaticVariables(map: HashMap<String, Any>) {

    // An empty map skips every update and the final log line. Inside each nested let, it refers to
    // the looked-up value and shadows the map.
    map.takeIf { it.isNotEmpty() }?.let {

        it[VETERINARY_ENDPOINT_KEY]?.let {
            // Only empty strings are skipped: for example, "" leaves VETERINARY_ENDPOINT
            // unchanged, while "x" replaces it.
            if (!(it is String && it.isEmpty())) {
                SaniTapClient.VETERINARY_ENDPOINT = it as String
                Log.i("[Configuring Api]", "Loaded: $it : 4 zampe")
            }
        }

        it[MEDICI_ENDPOINT_KEY]?.let {
            if (!(it is String && it.isEmpty())) {
                SaniTapClient.MEDICI_ENDPOINT = it as String
                Log.i("[Configuring Api]", "Loaded: $it : medici di base")
            }
        }

        it[GUARDIA_MEDICA_ENDPOINT_KEY]?.let {
            if (!(it is String && it.isEmpty())) {
                SaniTapClient.GUARDIA_MEDICA_ENDPOINT = it as String
                Log.i("[Configuring Api]", "Loaded: $it : guardia medica")
            }
        }

        it[FARMACIE_ENDPOINT_KEY]?.let {
            if (!(it is String && it.isEmpty())) {
                SaniTapClient.FARMACIE_ENDPOINT = it as String
                Log.i("[Configuring Api]", "Loaded: $it : farmacie")
            }
        }

        it[LUCKY_ENDPOINT_KEY]?.let {
            if (!(it is String && it.isEmpty())) {
                SaniTapClient.LUCKY_ENDPOINT = it as String
                Log.i("[Configuring Api]", "Loaded: $it : lucky")
            }
        }

        it[RITIRO_REFERTI_ENDPOINT_KEY]?.let {
            if (!(it is String && it.isEmpty())) {
                SaniTapClient.RITIRO_REFERTI_ENDPOINT = it as String
                Log.i("[Configuring Api]", "Loaded: $it : ritiro referti")
            }
        }

        it[PHONE_REGISTRATION_ENDPOINT_KEY]?.let {
            if (!(it is String && it.isEmpty())) {
                SaniTapClient.PHONE_REGISTRATION_ENDPOINT = it as String
                Log.i("[Configuring Api]", "Loaded: $it : attivazione telefonica")
            }
        }

        it[CASE_DI_RIPOSO_ENDPOINT_KEY]?.let {
            if (!(it is String && it.isEmpty())) {
                // The key names do not match the field names here: case_di_riposo_url is written
                // to CASEDIRIPOSO_BASE_URL, and ospedali_url is written to OSPEDALI_URL.
                SaniTapClient.CASEDIRIPOSO_BASE_URL = it as String
                Log.i("[Configuring Api]", "Loaded: $it : case di cura")
            }
        }

        it[OSPEDALI_KEY]?.let {
            if (!(it is String && it.isEmpty())) {
                SaniTapClient.OSPEDALI_URL = it as String
                Log.i("[Configuring Api]", "Loaded: $it : ospedali")
            }
        }

        it[LUCKY_AVAILABILITY_KEY]?.let {
            // Unlike the string keys, this value is applied only when it is an actual Boolean; a
            // value of any other type is ignored.
            if (it is Boolean) {
                SaniTapClient.LUCKY_AVAILABILITY = it
                Log.i("[Configuring Api]", "Is Lucky available: $it")
            }
        }

        it[LUCKY_UNAVAILABILITY_MESSAGE_KEY]?.let {
            if (!(it is String && it.isEmpty())) {
                SaniTapClient.LUCKY_UNAVAILABLE_MESSAGE = it as String
                Log.i("[Configuring Api]", "Loaded Lucky unavailable message: $it")
            }
        }

        it[URL_PRELIEVO_SENZA_CODA_KEY]?.let {
            if (!(it is String && it.isEmpty())) {
                SaniTapClient.URL_PRELIEVO_SENZA_CODA = it as String
                Log.i("[Configuring Api]", "Loaded: $it : prelievo senza coda")
            }
        }

        // Logged whenever the map is non-empty, even if every individual value was skipped.
        Log.i("[Configuring Api]", "Configuration ended succesfully")

    }
}

fun String.fromJsonStringToHashMap(): HashMap<String, String> {

    // The anonymous TypeToken subclass captures the full generic type HashMap<String, String>; a
    // plain class literal would lose its type arguments through erasure.
    val collectionType: Type = object : TypeToken<HashMap<String, String>>() {}.type

    // Gson throws JsonSyntaxException on malformed JSON, and the exception propagates to the
    // caller.
    return Gson().fromJson(this, collectionType)

}
