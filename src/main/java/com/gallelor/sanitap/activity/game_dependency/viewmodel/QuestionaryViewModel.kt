/*
 * Holds the questionnaire for one centre type and republishes it through a BehaviorSubject
 * whenever answers change. getState loads it from the repository, answer taps mutate the answer
 * objects in place, validation emits the scored result, and redirectToList hands the type to the
 * router.
 */
package com.gallelor.sanitap.activity.game_dependency.viewmodel

import com.gallelor.sanitap.activity.game_dependency.model.Answer
import com.gallelor.sanitap.activity.game_dependency.model.DependencyCenterType
import com.gallelor.sanitap.activity.game_dependency.model.Question
import com.gallelor.sanitap.activity.game_dependency.model.Questionary
import com.gallelor.sanitap.activity.game_dependency.repository.QuestionaryRepository
import com.gallelor.sanitap.activity.game_dependency.router.DependencySectionRouter

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class QuestionaryViewModel(val type: DependencyCenterType) {


    val state : BehaviorSubject<QuestionaryViewState>

    init {
        state = BehaviorSubject.createDefault(QuestionaryViewState(Questionary(listOf()), title = QuestionaryRepository.getTitleForType(type)))
    }

    private var questionary: Questionary = Questionary(listOf())

    fun getState(): Observable<QuestionaryViewState> {
        // A null from the repository keeps the questionnaire held so far, which starts as an empty
        // one.
        val questionary = QuestionaryRepository.getQuestionaryForType(type)
        if(questionary != null){
            this.questionary = questionary
        }
        state.onNext(QuestionaryViewState(questionary = this.questionary, title = QuestionaryRepository.getTitleForType(type)))
        return state
    }

    /**
     * Single choice per question: tapping B while A is selected selects B and clears A; tapping
     * the already selected answer clears it, leaving none selected.
     */
    fun onAnswerSelected(answer: Answer, question: Question) {
        answer.isSelected = !answer.isSelected
        question.answers.filter {
            it != answer
        }.forEach {
            it.isSelected = false
        }
        state.onNext(QuestionaryViewState(questionary = this.questionary, title = QuestionaryRepository.getTitleForType(type)))
    }

    fun onValidationRequired() {
        // Passes the total score to assessmentCriteria, or passes null when there is none; this
        // call gives no title.
        state.onNext(QuestionaryViewState(questionary, questionary.assessmentCriteria?.invoke(questionary.totalScore())))
    }

    fun redirectToList() {
        DependencySectionRouter.showTestOrGeolocalizableItemList(type)
    }
}
