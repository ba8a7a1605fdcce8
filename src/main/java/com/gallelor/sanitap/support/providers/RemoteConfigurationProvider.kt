/*
 * Wraps the Firebase Remote Config singleton. On first access to the object it turns developer
 * mode off, starts a fetch with a one-hour cache, and activates the fetched values once the fetch
 * completes.
 */
package com.gallelor.sanitap.support.providers

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object RemoteConfigurationProvider {

    var remoteConfiguration: FirebaseRemoteConfig

    init {
        remoteConfiguration = FirebaseRemoteConfig.getInstance()
        remoteConfiguration.setConfigSettings(
            FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build()
        )
        // The value is in seconds, so a fetch within an hour of the last one is served from the
        // cache.
        val cacheExpiration = 3600L
        remoteConfiguration
            .fetch(cacheExpiration)
            .addOnCompleteListener {
                // This runs on any completion, failed or not.
                remoteConfiguration.activateFetched()
            }
    }

    /**
     * The getter ignores the stored value and any assignment, and returns true only when the
     * remote string is exactly "true".
     */
    var dependencyCenterOpenHoursVisible: Boolean = true
        get() = remoteConfiguration.getString("dependency_centers_opening_hours_visible") == "true"
}
