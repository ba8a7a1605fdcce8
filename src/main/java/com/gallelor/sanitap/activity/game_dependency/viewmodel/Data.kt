/*
 * Describes a fragment to show and how to transition to it. Two Data are equal whenever their
 * fragments share a tag, whatever their flags.
 */
package com.gallelor.sanitap.activity.game_dependency.viewmodel

import android.support.v4.app.Fragment

data class Data(val visibleFragment: Fragment, val isEntering: Boolean = true, val animated: Boolean = true, val pushToBackStack: Boolean = false) {
    override fun equals(other: Any?): Boolean {
        return if (other is Data){
            visibleFragment.tag == other.visibleFragment.tag
        } else {
            super.equals(other)
        }
    }
}
