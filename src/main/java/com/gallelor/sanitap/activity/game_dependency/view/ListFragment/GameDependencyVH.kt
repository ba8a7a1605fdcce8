/*
 * Binds one GenericGeolocalizableItem into a RecyclerView row: assigning genericGeolocalizableItem
 * looks up the row's child views and fills in the label, address, expanded section, distance and
 * opening hours in one pass. The iconResId and selected setters only change the view, and index is
 * plain state kept for the caller.
 */
package com.gallelor.sanitap.activity.game_dependency.view.ListFragment

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.gallelor.sanitap.R
import com.gallelor.sanitap.activity.game_dependency.model.GenericGeolocalizableItem
import com.gallelor.sanitap.support.providers.RemoteConfigurationProvider
import com.gallelor.sanitap.util.capitalizeFirstLetterOnEachWord

class GameDependencyVH(view: View): RecyclerView.ViewHolder(view){

    // The icon is only applied to the view; the backing field is not updated.
    var iconResId: Int? = null
        set(value) {
            value?.let {
                itemView.findViewById<ImageView>(R.id.img_row_generic_location_icon).setImageResource(it)
            }
        }

    // The background is always reset to white, regardless of the selection state.
    var selected: Boolean = false
        set(value) {
            itemView.setBackgroundColor(Color.WHITE)
        }

    var index: Int = -1
    var genericGeolocalizableItem: GenericGeolocalizableItem? = null
        set(value) {
            field = value;
            value?.let { genericGeolocalizableItem->
                itemView.findViewById<TextView>(R.id.txt_row_generic_location_label).text = genericGeolocalizableItem.name!!.toLowerCase().capitalizeFirstLetterOnEachWord()
                itemView.findViewById<TextView>(R.id.txt_row_generic_location_address).text = genericGeolocalizableItem.address!!.toLowerCase().capitalizeFirstLetterOnEachWord()
                // The chevron animates over 130 ms to an absolute 90° or 0°, so binding the same
                // state again leaves it where it is.
                if (genericGeolocalizableItem.expanded) {
                    itemView.findViewById<LinearLayout>(R.id.layExpanded).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.icExpandedState).animate().setDuration(130).rotation(90f)
                } else {
                    itemView.findViewById<LinearLayout>(R.id.layExpanded).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.icExpandedState).animate().setDuration(130).rotation(0f)
                }

                val txtRowGenericLocationDistance = itemView.findViewById<TextView>(R.id.txt_row_generic_location_distance)

                // Distances above 1000 are shown in km and others in metres: 1500 gives "1.50 km",
                // exactly 1000 gives "1000 m", and zero or less gives "--". String.format uses the
                // default locale, so the decimal separator may be a comma.
                txtRowGenericLocationDistance.text =
                        if (genericGeolocalizableItem.distance > 1000) {
                            String.format("%.2f km", genericGeolocalizableItem.distance / 1000)
                        } else {
                            if (genericGeolocalizableItem.distance > 0) {
                                String.format("%.0f m", genericGeolocalizableItem.distance)
                            } else {
                                "--"
                            }
                        }


                // The null checks let layouts that lack these views bind without crashing.
                if (!RemoteConfigurationProvider.dependencyCenterOpenHoursVisible) {
                    val lay = itemView.findViewById<LinearLayout>(R.id.layOpeningHours)
                    if (lay != null) {
                        lay.visibility = View.GONE
                    }
                } else {
                    genericGeolocalizableItem.openingHours?.let {
                        val txt = itemView.findViewById<TextView>(R.id.txtOpeningHours)
                        if (txt != null) {
                            // Entries separated by "; " go on separate lines, and any leftover ';'
                            // becomes a space, so "Mon 9-12; Tue 9-12" shows as two lines.
                            txt.text = it.split("; ").joinToString("\n").replace(';', ' ')
                        }
                    }
                }
            }
        }
}
