/*
 * Records per dependency type whether its questionary was already shown, using one private
 * preferences file named after the enum. Each flag is keyed by the constant's name, and the two
 * writers set it to true or false.
 */
@file:JvmName("DependencyCenterTypeKt")

package com.gallelor.sanitap.activity.game_dependency.model

import android.content.Context

import com.gallelor.sanitap.CustomApplication

/**
 * Gives false when the application instance is null or the key was never written.
 */
fun DependencyCenterType.isQuestionaryAlreadyShown(): Boolean = CustomApplication.instance
    ?.getSharedPreferences(DependencyCenterType::class.java.simpleName, Context.MODE_PRIVATE)
    ?.getBoolean(this.name, false) ?: false

fun DependencyCenterType.markAsShown() {
    CustomApplication.instance?.getSharedPreferences(DependencyCenterType::class.java.simpleName, Context.MODE_PRIVATE)
        ?.edit()?.putBoolean(this.name, true)?.apply()
}

fun DependencyCenterType.resetCount() {
    CustomApplication.instance?.getSharedPreferences(DependencyCenterType::class.java.simpleName, Context.MODE_PRIVATE)
        ?.edit()?.putBoolean(this.name, false)?.apply()
}
