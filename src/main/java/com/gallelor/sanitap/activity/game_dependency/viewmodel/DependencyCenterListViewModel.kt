/*
 * List view model for one DependencyCenterType. View states flow through a BehaviorSubject, so
 * each new subscriber first receives the latest state. Reading pageState publishes the page
 * header, toggling an item publishes the list, and the redirect button passes the type to the
 * router.
 */
package com.gallelor.sanitap.activity.game_dependency.viewmodel

import com.gallelor.sanitap.activity.game_dependency.model.DependencyCenterType
import com.gallelor.sanitap.activity.game_dependency.model.GenericGeolocalizableItem
import com.gallelor.sanitap.activity.game_dependency.repository.QuestionaryRepository
import com.gallelor.sanitap.activity.game_dependency.router.DependencySectionRouter

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class DependencyCenterListViewModel(val type: DependencyCenterType): GenericAbstractGeolocalizableItemListViewModel(){

    override fun getState(): Observable<GameDependencyCenterListViewState> {
        return state
    }

    override val state: BehaviorSubject<GameDependencyCenterListViewState> = BehaviorSubject.createDefault(GameDependencyCenterListViewState(emptyList(), iconResId = repository.iconResId))

    /**
     * Each read emits a new header state with no centers and returns the same subject. The
     * repeat-test button text is set only when a questionary exists for this type, and is null
     * otherwise.
     */
    override val pageState: Observable<GameDependencyCenterListViewState>
        get() {
        state.onNext(
                GameDependencyCenterListViewState(
                        title = repository.title,
                        iconResId = repository.iconResId,
                        redirectButtonText =  if (QuestionaryRepository.getQuestionaryForType(type) != null) "Ripeti il test" else null
                )
        )
        return state
    }

    /**
     * Changes the item in place, then emits a state that carries only the list; the row binder
     * reads expanded to show or hide the section.
     */
    override fun showDetail(genericGeolocalizableItem: GenericGeolocalizableItem) {
        genericGeolocalizableItem.expanded = !genericGeolocalizableItem.expanded;
        state.onNext(GameDependencyCenterListViewState(dependencyCenters = list))
    }

    override fun onRedirectButtonPressed() {
        DependencySectionRouter.redirectToQuestionaryPage(type)
    }

}
