/*
 * Holds a geolocated centre that can be passed in a Parcel or built from a JSON object. Parcelling
 * keeps only the coordinates and the text fields; the marker, distance and expanded state stay
 * local.
 */
package com.gallelor.sanitap.activity.game_dependency.model

import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.maps.model.Marker
import com.google.gson.Gson

class GenericGeolocalizableItem(
    var latitude: Double,
    var longitude: Double,
    var name: String,
    var address: String,
    var email: String,
    var phoneNumber: String? = null,
    var openingHours: String? = null,
    var marker: Marker? = null,
    var distance: Float = -1f,
    var expanded: Boolean = false
): Parcelable {

    /**
     * Reads must follow writeToParcel order. Marker, distance and expanded come back as their
     * defaults.
     */
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString() !!,
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Field order here must match the reads in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeString(email)
        parcel.writeString(phoneNumber)
        parcel.writeString(openingHours)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GenericGeolocalizableItem> {
        private val gson= Gson()
        override fun createFromParcel(parcel: Parcel): GenericGeolocalizableItem {
            return GenericGeolocalizableItem(parcel)
        }

        override fun newArray(size: Int): Array<GenericGeolocalizableItem?> {
            return arrayOfNulls(size)
        }

        /**
         * Returns null when coordinates can't be parsed; Gson parsing itself runs before the try
         * block.
         */
        fun fromJson(json: String): GenericGeolocalizableItem? {
            val centreMap = gson.fromJson(json, Map::class.java)
            return try {
                GenericGeolocalizableItem(
                    latitude = "${centreMap["lat"]}".toDouble(),
                    longitude =  "${centreMap["lon"]}".toDouble(),
                    name =  "${centreMap["descrizione"]}",
                    address = "${centreMap["via"]} ${centreMap["civico"]} ${centreMap["comune"]} ${centreMap["cap"]}",
                    email       = "${centreMap["email"]}",
                    phoneNumber = centreMap["telefono"] as? String,
                    openingHours =  "${centreMap["descr"]}"
                )
            } catch (e: Exception) {
                null
            }
        }
    }
}
