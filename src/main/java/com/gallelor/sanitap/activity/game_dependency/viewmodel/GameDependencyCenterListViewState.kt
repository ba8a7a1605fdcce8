/*
 * Immutable snapshot of what the centre list screen shows; every field defaults to null, so a
 * state built with only some arguments leaves the rest unset.
 */
package com.gallelor.sanitap.activity.game_dependency.viewmodel

import com.gallelor.sanitap.activity.game_dependency.model.GenericGeolocalizableItem

data class GameDependencyCenterListViewState (
    val dependencyCenters: List<GenericGeolocalizableItem>? = null,
    val errorMessage : String? = null,
    val title: String? = null,
    val backgroundColor: Int? = null,
    val iconResId: Int? = null,
    val redirectButtonText: String? = null
)
