/*
 * Holds one answer choice: its label, its score and whether it is selected.
 */
package com.gallelor.sanitap.activity.game_dependency.model

data class Answer(val text: String, val score: Double, var isSelected: Boolean = false)
