// Stand-in for the Kotlin Android Extensions synthetic properties of layout fragment_generic_geolocalizable_item_detail
// (a Gradle compiler plugin that no Maven build has): each property finds its view by the same id in the fragment's
// view, for GenericGeolocalizableItemDetailFragment; as with the plugin, a property read once the view is gone is null.
package kotlinx.android.synthetic.main.fragment_generic_geolocalizable_item_detail

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gallelor.sanitap.R
import com.google.android.gms.maps.MapView

val Fragment.mapGameCenterPosition: MapView
    get() = find(R.id.mapGameCenterPosition)

val Fragment.icon: ImageView
    get() = find(R.id.icon)

val Fragment.txt_name: TextView
    get() = find(R.id.txt_name)

val Fragment.txt_address: TextView
    get() = find(R.id.txt_address)

val Fragment.txt_email: TextView
    get() = find(R.id.txt_email)

val Fragment.txt_opening_hours: TextView
    get() = find(R.id.txt_opening_hours)

val Fragment.btn_call: View
    get() = find(R.id.btn_call)

val Fragment.btn_route: View
    get() = find(R.id.btn_route)

// An unchecked cast to the erased T: no check at run time, so a missing view comes back as null, as the plugin's
// platform-typed properties do.
@Suppress("UNCHECKED_CAST")
private fun <T : View> Fragment.find(id: Int): T = view?.findViewById<T>(id) as T
