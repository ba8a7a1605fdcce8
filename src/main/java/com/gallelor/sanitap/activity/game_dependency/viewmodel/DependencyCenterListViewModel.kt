package com.gallelor.sanitap.activity.game_dependency.viewmodel

import com.gallelor.sanitap.activity.game_dependency.model.DependencyCenterType
import com.gallelor.sanitap.activity.game_dependency.model.GenericGeolocalizableItem
import com.gallelor.sanitap.activity.game_dependency.repository.QuestionaryRepository
import com.gallelor.sanitap.activity.game_dependency.router.DependencySectionRouter

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class DependencyCenterListViewModel(val type: DependencyCenterType): GenericAbstractGeolocalizableItemListViewModel(){

    override fun getState(): BehaviorSubject<GameDependencyCenterListViewState> {
        return state
    }

    /**
     * Starts with an empty list and the repository icon, so new subscribers get a value at once.
     */
    private val state: BehaviorSubject<GameDependencyCenterListViewState> = BehaviorSubject.createDefault(GameDependencyCenterListViewState(emptyList(), iconResId = repository.getIconResId()))

    /**
     * Every call pushes a new state to all current subscribers. The redirect label is set only
     * when a questionary exists for this type.
     */
    override fun getState_2(): Observable<GameDependencyCenterListViewState> {
        state.onNext(
                GameDependencyCenterListViewState(
                        title = repository.getTitle(),
                        iconResId = repository.getIconResId(),
                        redirectTextButton =  if (QuestionaryRepository.getQuestionaryForType(type) != null) "Ripeti il test" else null
                )
        )
        return state
    }

    override fun showDetail(genericGeolocalizableItem: GenericGeolocalizableItem) {
        // Toggles the item in place, then republishes the list so rows rebind. This state carries
        // only the list.
        genericGeolocalizableItem.expanded = !genericGeolocalizableItem.expanded;
        getState().onNext(GameDependencyCenterListViewState(list = list))
    }

    override fun onRedirectButtonPressed() {
        DependencySectionRouter.redirectToQuestionaryPage(type)
    }

}
