/*
 * Holds the screen state for a Questionary: the questionary plus an optional dialog text,
 * background and toolbar colors, and title.
 */
package com.gallelor.sanitap.activity.game_dependency.viewmodel

import com.gallelor.sanitap.activity.game_dependency.model.Questionary

data class QuestionaryViewState(
        val questionary: Questionary,
        val dialogText: String? = null,
        val backgroundColor: Int? = null,
        val toolbarColor: Int? = null,
        val title: String? = null
)
