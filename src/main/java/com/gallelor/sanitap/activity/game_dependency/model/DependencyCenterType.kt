/*
 * Lists the kinds of dependency a questionary or centre can belong to.
 */
package com.gallelor.sanitap.activity.game_dependency.model

enum class DependencyCenterType {
    GAME,
    DRUG,
    SMOKE,
    ALCOHOL
}
