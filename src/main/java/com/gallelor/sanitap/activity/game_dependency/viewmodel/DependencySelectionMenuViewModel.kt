/*
 * Forwards the chosen DependencyCenterType to the router's showTestOrGeolocalizableItemList.
 */
package com.gallelor.sanitap.activity.game_dependency.viewmodel

import com.gallelor.sanitap.activity.game_dependency.model.DependencyCenterType
import com.gallelor.sanitap.activity.game_dependency.router.DependencySectionRouter

class DependencySelectionMenuViewModel {
    fun onItemSelected(type: DependencyCenterType) {
        DependencySectionRouter.showTestOrGeolocalizableItemList(type)
    }
}
