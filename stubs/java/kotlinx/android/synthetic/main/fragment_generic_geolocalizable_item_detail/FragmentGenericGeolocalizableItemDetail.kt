// Stand-in for the Kotlin Android Extensions synthetic properties of layout fragment_generic_geolocalizable_item_detail
// (a Gradle compiler plugin that no Maven build has): each property finds its view by the same id in the fragment's
// view, for GenericGeolocalizableItemDetailFragment.
package kotlinx.android.synthetic.main.fragment_generic_geolocalizable_item_detail

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gallelor.sanitap.R
import com.google.android.gms.maps.MapView

val Fragment.mapGameCenterPosition: MapView
    get() = view!!.findViewById<MapView>(R.id.mapGameCenterPosition)!!

val Fragment.icon: ImageView
    get() = view!!.findViewById<ImageView>(R.id.icon)!!

val Fragment.txt_name: TextView
    get() = view!!.findViewById<TextView>(R.id.txt_name)!!

val Fragment.txt_address: TextView
    get() = view!!.findViewById<TextView>(R.id.txt_address)!!

val Fragment.txt_email: TextView
    get() = view!!.findViewById<TextView>(R.id.txt_email)!!

val Fragment.txt_opening_hours: TextView
    get() = view!!.findViewById<TextView>(R.id.txt_opening_hours)!!

val Fragment.btn_call: View
    get() = view!!.findViewById<View>(R.id.btn_call)!!

val Fragment.btn_route: View
    get() = view!!.findViewById<View>(R.id.btn_route)!!
