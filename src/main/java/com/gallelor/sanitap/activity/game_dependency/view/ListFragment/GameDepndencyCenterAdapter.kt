/*
 * Fills rows from a list of geolocalizable items and forwards row, long-press and button taps to
 * callbacks the caller sets. The listeners are attached once per view holder and read the item
 * that holder currently carries, so a recycled row always reports the item last bound to it.
 * Setting the icon or the selection redraws every row.
 */
package com.gallelor.sanitap.activity.game_dependency.view.ListFragment

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.gallelor.sanitap.R
import com.gallelor.sanitap.activity.game_dependency.model.GenericGeolocalizableItem

/**
 * Rows of the centre list: a click expands the row, a long click focuses the map on the item, and
 * the expanded part has the e-mail, phone and route actions.
 */
class GameDepndencyCenterAdapter(private val context: Context?, private val recyclerView: RecyclerView) :
    RecyclerView.Adapter<GameDependencyVH>() {

    private var items: List<GenericGeolocalizableItem> = listOf()
    private var iconResId: Int? = null
    private var selectedItem: GenericGeolocalizableItem? = null

    /**
     * Each callback defaults to a no-op, so taps before the caller sets one do nothing.
     */
    private var onLongClick: (GenericGeolocalizableItem?) -> Unit = {}
    private var onClick: (GenericGeolocalizableItem?) -> Unit = {}
    private var onEmailClick: (GenericGeolocalizableItem?) -> Unit = {}
    private var onPhoneClick: (GenericGeolocalizableItem?) -> Unit = {}
    private var onRouteClick: (GenericGeolocalizableItem?) -> Unit = {}

    fun setGenericGeolocalizableItems(items: List<GenericGeolocalizableItem>) {
        // No change notification is sent here; rows already on screen keep their old content until
        // a notify call, such as the ones in setIconResId or setSelectedGenericGeolocalizableItem.
        this.items = items
    }

    fun setIconResId(resId: Int) {
        iconResId = resId
        notifyDataSetChanged()
    }

    fun setSelectedGenericGeolocalizableItem(item: GenericGeolocalizableItem?) {
        selectedItem = item
        notifyDataSetChanged()
    }

    fun setOnLongCick(callback: (GenericGeolocalizableItem?) -> Unit) {
        onLongClick = callback
    }

    fun setOnCick(callback: (GenericGeolocalizableItem?) -> Unit) {
        onClick = callback
    }

    fun setOnEmailClick(callback: (GenericGeolocalizableItem?) -> Unit) {
        onEmailClick = callback
    }

    fun setOnPhoneClick(callback: (GenericGeolocalizableItem?) -> Unit) {
        onPhoneClick = callback
    }

    fun setOnRouteClick(callback: (GenericGeolocalizableItem?) -> Unit) {
        onRouteClick = callback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameDependencyVH {
        // A null context falls back to the parent's context for inflation.
        val view = LayoutInflater.from(context ?: parent.context).inflate(R.layout.row_dependency_center, parent, false)
        val vh = GameDependencyVH(view)
        view.setOnClickListener { onClick(vh.genericGeolocalizableItem) }
        // Returning true consumes the long press, so the row's plain click listener does not also
        // fire.
        view.setOnLongClickListener { onLongClick(vh.genericGeolocalizableItem); true }
        // These buttons have their own listeners and take their taps, so pressing one does not
        // also trigger the row's click.
        view.findViewById<View>(R.id.btnDependencyEmail).setOnClickListener { onEmailClick(vh.genericGeolocalizableItem) }
        view.findViewById<View>(R.id.btnDependencyPhone).setOnClickListener { onPhoneClick(vh.genericGeolocalizableItem) }
        view.findViewById<View>(R.id.btnDependencyRoute).setOnClickListener { onRouteClick(vh.genericGeolocalizableItem) }
        return vh
    }

    override fun onBindViewHolder(holder: GameDependencyVH, position: Int) {
        val item = items[position]
        holder.iconResId = iconResId
        holder.index = position
        holder.genericGeolocalizableItem = item
        // Selection compares items by equality, so a null selection marks no row, and an equal
        // item in a replaced list stays selected.
        holder.selected = item == selectedItem
        // a centre without a phone number has nothing to dial
        holder.itemView.findViewById<View>(R.id.btnDependencyPhone).visibility =
            if (item.phoneNumber != null) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int = items.size
}
