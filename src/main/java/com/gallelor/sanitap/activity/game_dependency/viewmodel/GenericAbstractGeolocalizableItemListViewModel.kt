/*
 * Feeds a list screen of geolocated items through a BehaviorSubject of view states. Items from the
 * repository go into the list property, whose setter sorts them by distance and emits a state. A
 * new user position recomputes distances and resorts, and search text emits filtered views without
 * changing the stored list. Nothing is loaded until refreshData is called.
 */
package com.gallelor.sanitap.activity.game_dependency.viewmodel

import android.content.Intent
import android.location.Location
import android.net.Uri

import com.gallelor.sanitap.CustomApplication
import com.gallelor.sanitap.activity.game_dependency.model.GenericGeolocalizableItem
import com.gallelor.sanitap.activity.game_dependency.repository.DependencyCentersRepositories.GameDependencyCenterRepository
import com.gallelor.sanitap.activity.game_dependency.repository.GenericGeolocalizableItemRepository
import com.gallelor.sanitap.util.objects

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject

open class GenericAbstractGeolocalizableItemListViewModel {

    private val emptyListError : String = "Nessun Elemento Presente nella lista"
    private val emptyFilteredListError : String = "Nessun elemento corrispondente al filtro impostato"
    var userPosition: Location? = null
    var repository : GenericGeolocalizableItemRepository
    init{
        // Reuse the registered repository, or create and register one
        var tmp = objects.firstOrNull {
            when(it){
                is GameDependencyCenterRepository -> true
                else -> false
            }
        }
        if(tmp == null){
            tmp = GameDependencyCenterRepository()
            objects.add(tmp)
        }
        repository = tmp as GenericGeolocalizableItemRepository
    }
    /**
     * Declared after the init block so that repository is already assigned when its title and icon
     * are read here.
     */
    open val state: BehaviorSubject<GameDependencyCenterListViewState> = BehaviorSubject.createDefault(GameDependencyCenterListViewState(listOf(), title = repository.title, iconResId = repository.iconResId))
    protected var list: List<GenericGeolocalizableItem> = listOf()
        set(value) {
            field = value
            if(value.count() == 0){
                state.onNext(GameDependencyCenterListViewState(value, emptyListError))
            }else{
                state.onNext(GameDependencyCenterListViewState(value.sortedBy { it.distance }))
            }
        }

    /**
     * With a known position this emits twice: once through the list setter inside the sort, then
     * here with no error message, even for an empty list.
     */
    fun onUserPositionChanged(userPosition: Location) {
        this.userPosition = userPosition
        sortListBasedOnUserPosition()
        state.onNext(GameDependencyCenterListViewState(list))
    }

    /**
     * Does nothing until a position is set. Distances, in metres, are written onto the item
     * objects themselves, and an item with a null latitude or longitude throws.
     */
    fun sortListBasedOnUserPosition() {
        userPosition?.let { pos ->
            list.forEach {
                val tmpLocation = Location(it.name)
                tmpLocation.latitude = it.latitude!!
                tmpLocation.longitude = it.longitude!!
                it.distance = tmpLocation.distanceTo(pos)
            }
            list = list.sortedBy { it.distance }
        }
    }

    /** The state the list screen subscribes to; subclasses may push their own page state first. */
    open val pageState: Observable<GameDependencyCenterListViewState>
        get() = state

    /**
     * Pushes a state holding only the icon and a null list; the BehaviorSubject replays it as the
     * latest value to each new subscriber.
     */
    open fun getState(): Observable<GameDependencyCenterListViewState>{
        state.onNext(GameDependencyCenterListViewState(iconResId = repository.iconResId))
        return state
    }

    fun refreshData() {
        // Observed on the main thread, so the list setter and its emissions run there.
        repository.items.observeOn(AndroidSchedulers.mainThread()).subscribe({
            list = it
        }, {
            // On failure the screen gets an empty list and the error's message.
            state.onNext(GameDependencyCenterListViewState(listOf(), errorMessage = it.message))
        })

    }

    /**
     * Case-insensitive substring match on the name: query "ro" keeps an item named "Centro". Each
     * query filters the full stored list, and an empty query shows every item with no error.
     */
    fun onSearchBarTextChanged(query: String) {
        var filteredList = list.filter {
            it.name!!.toLowerCase().contains((query.toLowerCase()))
        }
        filteredList = if(query.count() == 0) list else filteredList
        state.onNext(GameDependencyCenterListViewState(filteredList,
                errorMessage =  if(filteredList.count() > 0 ) null else emptyFilteredListError))
    }

    open fun showDetail(genericGeolocalizableItem: GenericGeolocalizableItem){

    }

    fun onEmailSelected(item: GenericGeolocalizableItem) {
        val emailIntent = Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", item.email, null))
        // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed here and
        // for the dial and map intents below.
        CustomApplication.instance.startActivity(Intent.createChooser(emailIntent, "Invia una email").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun onPhoneSelected(item: GenericGeolocalizableItem) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.phoneNumber)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        CustomApplication.instance.startActivity(intent)
    }

    fun onRouteSelected(item: GenericGeolocalizableItem) {
        val gmmIntentUri = Uri.parse("geo:0,0?q=" + item.latitude+","+item.longitude)
        val intent = Intent(Intent.ACTION_VIEW, gmmIntentUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        CustomApplication.instance.startActivity(intent)
    }

    open fun onRedirectButtonPressed(){

    }

}
