/*
 * Sums the scores of selected answers, or gives -100.0 when none is selected.
 */
package com.gallelor.sanitap.activity.game_dependency.model

class Question(val text: String, val answers: List<Answer>) {

    fun score(): Double {
        return answers.filter { it.isSelected }.run { if (isNotEmpty()) map { it.score }.reduce { acc, i -> acc + i } else -100.0 }
    }
}
