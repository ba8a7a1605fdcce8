/*
 * Builds the screens of the dependency-centre section and publishes each one as a Data value on a
 * single shared stream that the routing activity subscribes to and displays. Callers never touch
 * fragments directly: they call one of the show or redirect methods, which creates a fresh
 * fragment, attaches a new view model and emits it. For a centre type, the first visit opens its
 * questionary and records it as shown, and later visits go to the list of centres. Because the
 * subject lives in a singleton object, any code can trigger navigation, but only while a
 * subscriber is attached.
 */
package com.gallelor.sanitap.activity.game_dependency.router

import com.gallelor.sanitap.activity.game_dependency.model.DependencyCenterType
import com.gallelor.sanitap.activity.game_dependency.model.GenericGeolocalizableItem
import com.gallelor.sanitap.activity.game_dependency.model.isQuestionaryAlreadyShown
import com.gallelor.sanitap.activity.game_dependency.model.markAsShown
import com.gallelor.sanitap.activity.game_dependency.repository.DependencyCentersRepositories.AlcolDependencyCenterRepository
import com.gallelor.sanitap.activity.game_dependency.repository.DependencyCentersRepositories.DrugDependencyCenterRepository
import com.gallelor.sanitap.activity.game_dependency.repository.DependencyCentersRepositories.GameDependencyCenterRepository
import com.gallelor.sanitap.activity.game_dependency.repository.DependencyCentersRepositories.SmokeDependencyCenterRepository
import com.gallelor.sanitap.activity.game_dependency.repository.QuestionaryRepository
import com.gallelor.sanitap.activity.game_dependency.view.DependencySectionMenuFragment
import com.gallelor.sanitap.activity.game_dependency.view.GenericGeolocalizableItemDetailFragment
import com.gallelor.sanitap.activity.game_dependency.view.ListFragment.GenericGeolocalizableItemListFragment
import com.gallelor.sanitap.activity.game_dependency.view.QuestionaryFragment
import com.gallelor.sanitap.activity.game_dependency.viewmodel.Data
import com.gallelor.sanitap.activity.game_dependency.viewmodel.DependencyCenterListViewModel
import com.gallelor.sanitap.activity.game_dependency.viewmodel.QuestionaryViewModel

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object DependencySectionRouter {
    /**
     * Builds a new menu fragment on every call, so each caller gets its own instance rather than a
     * shared one.
     */
    fun defaultPage() = Data(DependencySectionMenuFragment(), false, false, false)

    /**
     * A PublishSubject replays nothing, so a route emitted while no activity is subscribed is
     * lost; state exposes it read-only so only this object can emit.
     */
    private val stateSubject = PublishSubject.create<Data>()
    val state: Observable<Data> = stateSubject
    val backCommand = PublishSubject.create<Any>()

    /* Returns a questionary fragment for the type, or null if the type has no questionary */
    fun getQuestionaryFragmentConfiguredForType(type: DependencyCenterType): QuestionaryFragment? {
        // The repository is only consulted to check existence; the fragment's view model loads the
        // questionary itself from the type.
        if(QuestionaryRepository.getQuestionaryForType(type) != null) {
            return QuestionaryFragment().apply {
                viewModel = QuestionaryViewModel(type)
            }
        } else {
            return null
        }
    }

    fun redirectToQuestionaryPage(type: DependencyCenterType) {
        getQuestionaryFragmentConfiguredForType(type)?.let {
            // The type is marked as shown only when a fragment was actually emitted, so a type
            // without a questionary never gets the flag.
            stateSubject.onNext(Data(it, isEntering = true))
            type.markAsShown()
        }
    }

    /* Shows the questionary first unless forced or already shown; otherwise shows the list of centers for the type. */
    fun showTestOrGeolocalizableItemList(type: DependencyCenterType, forced: Boolean = false) {
        // With forced = true the questionary check is skipped entirely; a type not yet shown but
        // lacking a questionary falls through to the list without being marked.
        if (!forced && !type.isQuestionaryAlreadyShown()) {
            getQuestionaryFragmentConfiguredForType(type)?.let {
                stateSubject.onNext(Data(it, isEntering = true))
                type.markAsShown()
                // Because let is inline, this return leaves the whole method, so no list fragment
                // is built after a questionary is shown.
                return
            }
        }

        val fragment = GenericGeolocalizableItemListFragment()

        val viewModel = DependencyCenterListViewModel(type)
        fragment.viewModel = viewModel
        // Each known type gets its own repository on the view model; any other type keeps whatever
        // repository the view model already had.
        when (type) {
            DependencyCenterType.ALCOHOL -> fragment.viewModel.repository = AlcolDependencyCenterRepository()
            DependencyCenterType.GAME -> fragment.viewModel.repository = GameDependencyCenterRepository()
            DependencyCenterType.DRUG -> fragment.viewModel.repository = DrugDependencyCenterRepository()
            DependencyCenterType.SMOKE -> fragment.viewModel.repository = SmokeDependencyCenterRepository()
            else -> {
            }
        }

        stateSubject.onNext(Data(fragment, isEntering = true))
    }

    fun showGeolocalizableItemDetailPage(genericGeolocalizableItem: GenericGeolocalizableItem, iconResId: Int? = null) {
        genericGeolocalizableItem.let {
            // A null icon falls back to the platform's standard info icon.
            val fragment = GenericGeolocalizableItemDetailFragment.newInstance(it, iconResId ?: android.R.drawable.ic_dialog_info)
            stateSubject.onNext(Data(fragment, isEntering = true))
        }
    }
}
