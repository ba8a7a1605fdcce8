/*
 * Holds one medical point read from the JSON API, with address formatting helpers and a cached map
 * position. fromJSON requires every key and throws JSONException on any missing one. The parcel
 * form writes nine fields in a fixed order, and the private Parcel constructor reads them back in
 * that same order.
 */
package com.gallelor.sanitap.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyMedical implements Parcelable {

    public String name;
    public String city;
    public String street;
    public String streetNumber;
    public String type;
    public String openTime;
    public String friendlyOpenTime;
    public double latitude;
    public double longitude;

    /**
     * Stays -1.0 until set by other code. It is not parcelled, so it resets after a parcel round
     * trip.
     */
    public double distanceFromUserLocation = -1.0;

    private LatLng _cachedPosition;

    EmergencyMedical() {}

    public static EmergencyMedical fromJSON(JSONObject json) throws JSONException {
        EmergencyMedical ret = new EmergencyMedical();
        ret.name = json.getString("descrizione");
        ret.city = json.getString("comune");
        ret.street = json.getString("via");
        ret.streetNumber = json.getString("civico");
        ret.type = json.getString("tipo");
        ret.openTime = json.getString("parsing");
        ret.friendlyOpenTime = json.getString("descr");
        ret.latitude = json.getDouble("lat");
        ret.longitude = json.getDouble("lon");

        return ret;
    }

    /**
     * E.g. street "Via Roma", number "5" and city "X" give "Via Roma 5, X"; the short form gives
     * "Via Roma, 5".
     */
    public String getPrettyAddressLong() {
        return street + " " + streetNumber + ", " + city;
    }

    public String getPrettyAddressShort() {
        return street + ", " + streetNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(city);
        out.writeString(street);
        out.writeString(streetNumber);
        out.writeString(type);
        out.writeString(openTime);
        out.writeString(friendlyOpenTime);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
    }

    private EmergencyMedical(Parcel in) {
        name = in.readString();
        city = in.readString();
        street = in.readString();
        streetNumber = in.readString();
        type = in.readString();
        openTime = in.readString();
        friendlyOpenTime = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    /**
     * Created on the first call and reused, so later coordinate changes are not seen.
     */
    public LatLng getPosition() {
        if (_cachedPosition == null) {
            _cachedPosition = new LatLng(latitude, longitude);
        }
        return _cachedPosition;
    }

    public static final Parcelable.Creator<EmergencyMedical> CREATOR
            = new Parcelable.Creator<EmergencyMedical>() {
        public EmergencyMedical createFromParcel(Parcel in) {
            return new EmergencyMedical(in);
        }

        public EmergencyMedical[] newArray(int size) {
            return new EmergencyMedical[size];
        }
    };
}
