/*
 * Supplies per-type presentation data and self-assessment questionnaires for each
 * DependencyCenterType through stateless when lookups. getQuestionaryForType builds a Questionary
 * from Question and weighted Answer lists, takes its title and description from getTitleForType
 * and getDescriptionForType, and attaches an assessmentCriteria lambda. That lambda turns a Double
 * score into an Italian verdict by testing ascending thresholds. DRUG has no title, description or
 * questionnaire, so callers must handle null from those three getters. Nothing is cached, and
 * every questionnaire call builds new objects.
 */
package com.gallelor.sanitap.activity.game_dependency.repository

import androidx.annotation.ColorRes
import com.gallelor.sanitap.R
import com.gallelor.sanitap.activity.game_dependency.model.Answer
import com.gallelor.sanitap.activity.game_dependency.model.DependencyCenterType
import com.gallelor.sanitap.activity.game_dependency.model.Question
import com.gallelor.sanitap.activity.game_dependency.model.Questionary

/**
 * Singleton with no fields, and each function's result depends only on its type argument.
 */
object QuestionaryRepository {

    /**
     * Light shade used behind content. The when is an expression over the enum with no else
     * branch, so adding a DependencyCenterType constant stops compilation until a branch is added
     * here and in the other lookups.
     */
    @ColorRes
    fun getBackgroundColorForType(
        type: DependencyCenterType
    ): Int = when (type) {
        DependencyCenterType.ALCOHOL -> R.color.alcol_dependency_light
        DependencyCenterType.GAME -> R.color.game_dependency_light
        DependencyCenterType.DRUG -> R.color.drug_dependency_light
        DependencyCenterType.SMOKE -> R.color.smoke_dependency_light
    }

    /**
     * Darker counterpart of the background color, using the matching _dark resource for each type.
     */
    @ColorRes
    fun getToolbarColorForType(
        type: DependencyCenterType
    ): Int = when (type) {
        DependencyCenterType.ALCOHOL -> R.color.alcol_dependency_dark
        DependencyCenterType.GAME -> R.color.game_dependency_dark
        DependencyCenterType.DRUG -> R.color.drug_dependency_dark
        DependencyCenterType.SMOKE -> R.color.smoke_dependency_dark
    }

    /**
     * DRUG returns null, matching its null questionnaire, and the other titles are passed into
     * Questionary.title.
     */
    fun getTitleForType(
        type: DependencyCenterType
    ): String? = when (type) {
        DependencyCenterType.ALCOHOL -> "Test C.A.G.E."
        DependencyCenterType.GAME -> "Autotest"
        DependencyCenterType.DRUG -> null
        DependencyCenterType.SMOKE -> "Test Fumo"
    }

    /**
     * ALCOHOL, GAME and SMOKE return an empty non-null string while DRUG returns null, and the
     * result is stored unchanged in Questionary.description.
     */
    fun getDescriptionForType(
        type: DependencyCenterType
    ): String? = when (type) {
        DependencyCenterType.ALCOHOL -> ""
        DependencyCenterType.GAME -> ""
        DependencyCenterType.DRUG -> null
        DependencyCenterType.SMOKE -> ""
    }

    /**
     * Builds a new Questionary on each call instead of reusing one, so two calls never return the
     * same instance, and returns null for DRUG.
     */
    fun getQuestionaryForType(
        type: DependencyCenterType
    ): Questionary? = when (type) {
        DependencyCenterType.ALCOHOL -> {
            // Four yes/no questions, each Si weighted 1.0 and No 0.0, so the heaviest possible
            // combination of answers totals 4.0.
            Questionary(
                questions = listOf(
                    Question(
                        "Hai mai pensato recentemente di dover bere meno alcol?",
                        listOf(
                            Answer("Si", 1.0),
                            Answer("No", 0.0)
                        )
                    ),
                    Question(
                        "Ti sei mai irritato per osservazioni inerenti al tuo modo di bere?",
                        listOf(
                            Answer("Si", 1.0),
                            Answer("No", 0.0)
                        )
                    ),
                    Question(
                        "Ti sei sentito in colpa per il tuo bere?",
                        listOf(
                            Answer("Si", 1.0),
                            Answer("No", 0.0)
                        )
                    ),
                    Question(
                        "Hai mai bevuto alcolici al risveglio?",
                        listOf(
                            Answer("Si", 1.0),
                            Answer("No", 0.0)
                        )
                    )
                ),
                title = getTitleForType(type),
                description = getDescriptionForType(type),
                assessmentCriteria = { value ->
                    when {
                        // Branches are checked top down: 1.0 stops at value < 2.0 (unlikely
                        // problem), 2.0 reaches value < 3.0 (possible problem), and 3.0 or 4.0
                        // fall to else.
                        value < 0.0 -> "Non sono state risposte tutte le domande"
                        value < 2.0 -> "È improbabile che il tuo consumo di bevande alcoliche possa essere causa di problemi."
                        value < 3.0 -> "Il tuo consumo di bevande alcoliche potrebbe essere causa di problemi."
                        else -> "È molto probabile che la tua modalità di consumare alcolici sia diventata un problema, per la salute fisica e la vita quotidiana."
                    }
                }
            )
        }
        DependencyCenterType.GAME -> {
            // Two yes/no questions with the same 1.0/0.0 weights, giving a highest total of 2.0.
            Questionary(
                questions = listOf(
                    Question(
                        "Hai mai sentito l’impulso di giocare somme di denaro sempre più elevate?",
                        listOf(
                            Answer("Si", 1.0),
                            Answer("No", 0.0)
                        )
                    ),
                    Question(
                        "Hai mai voluto nascondere l’entità di quanto giochi alle persone che ti stanno più vicino?",
                        listOf(
                            Answer("Si", 1.0),
                            Answer("No", 0.0)
                        )
                    ),
                ),
                title = getTitleForType(type),
                description = getDescriptionForType(type),
                assessmentCriteria = { value ->
                    when {
                        value < 0.0 -> "Non sono state risposte tutte le domande"
                        // Only two outcomes besides the negative case: 0.0 means not at risk,
                        // while any value of 1.0 or more, such as 1.0 or 2.0, means at risk.
                        value < 1.0 -> "Non sei a rischio di sviluppare problemi di gioco d’azzardo."
                        else -> "Sei a rischio di sviluppare problemi di gioco d’azzardo."
                    }
                }
            )
        }
        DependencyCenterType.DRUG -> {
            // No questionnaire exists for DRUG, matching its null title and description.
            null
        }
        DependencyCenterType.SMOKE -> {
            // Six questions mix four-option answers weighted 3.0 down to 0.0 with two-option
            // answers weighted 1.0 or 0.0, and the largest weights add to 3+1+1+3+1+1 = 10.0.
            Questionary(
                questions = listOf(
                    Question(
                        "Quanto tempo dopo il risveglio accendo la prima sigaretta?",
                        listOf(
                            Answer("Entro 5 minuti", 3.0),
                            Answer("Dopo 6-30 minuti", 2.0),
                            Answer("Dopo 31-60 minuti", 1.0),
                            Answer("Dopo oltre un ora", 0.0)

                        )
                    ),
                    Question(
                        "Trovo difficile non fumare nei luoghi dove è proibito?",
                        listOf(
                            Answer("Si", 1.0),
                            Answer("No", 0.0)
                        )
                    ),
                    Question(
                        "Quale sigaretta della giornata mi dà maggiore soddisfazione?",
                        listOf(
                            Answer("La prima del mattino", 1.0),
                            Answer("Qualsiasi altra", 0.0)
                        )
                    ),
                    Question(
                        "Quante sigarette fumo al giorno?",
                        listOf(
                            Answer("Più di 30", 3.0),
                            Answer("Da 21 a 30", 2.0),
                            Answer("Da 11 a 20", 1.0),
                            Answer("10 o meno", 0.0)
                        )
                    ),
                    Question(
                        "Tendo a fumare più spesso nelle prime ore dopo il risveglio?",
                        listOf(
                            Answer("Si", 1.0),
                            Answer("No", 0.0)
                        )
                    ),
                    Question(
                        "Fumo anche se sto talmente male da dover rimanere a letto?",
                        listOf(
                            Answer("Si", 1.0),
                            Answer("No", 0.0)
                        )
                    )
                ),
                title = getTitleForType(type),
                description = getDescriptionForType(type),
                assessmentCriteria = { value ->

                    when {
                        // Five bands follow the negative case, each with an exclusive upper bound:
                        // 1.0 is very low, 4.0 low, 6.0 medium, 8.0 high, and 9.0 or 10.0 very
                        // high.
                        value < 0.0 -> "Non sono state risposte tutte le domande."
                        value < 2.0 -> "La probabilità di una dipendenza da fumo è molto bassa."
                        value < 5.0 -> "La probabilità di una dipendenza da fumo è bassa."
                        value < 7.0 -> "La probabilità di una dipendenza da fumo è media."
                        value < 9.0 -> "La probabilità di una dipendenza da fumo è alta."
                        else -> "La probabilità di una dipendenza da fumo è molto alta."
                    }
                }
            )
        }
    }
}
