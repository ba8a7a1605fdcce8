/*
 * Immutable view state for one center's detail. The background colour and icon are optional and
 * default to null.
 */
package com.gallelor.sanitap.activity.game_dependency.viewmodel

import com.gallelor.sanitap.activity.game_dependency.model.GenericGeolocalizableItem

data class GameDependencyCenterDetailViewState(val dependencyCenter: GenericGeolocalizableItem, val backgroundColor: Int? = null, val iconResId: Int? = null)
