/*
 * Groups questions and totals their scores, with an optional function mapping a total to text.
 */
package com.gallelor.sanitap.activity.game_dependency.model

class Questionary(
    val questions: List<Question>,
    var assessmentCriteria: (((Double) -> String))? = null,
    val title: String? = null,
    val description: String? = null
) {

    /**
     * Throws on an empty question list, because reduce needs at least one element.
     */
    fun totalScore(): Double {
        return questions
            .map { it.score() }
            .reduce { acc, i -> acc + i }
    }

}
