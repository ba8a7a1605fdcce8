/*
 * Pharmacy record that moves between three forms: parsed from a server JSON object, read from a
 * cursor row or turned into ContentValues for the database, and passed between components as a
 * Parcelable. fromCursor and generateContentValues share the same column names, so renaming one
 * means changing the other. The distance from the user is never stored and starts at -1, and the
 * map position is built once and cached.
 */
package com.gallelor.sanitap.support.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.gallelor.sanitap.support.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Pharmacy implements Parcelable {
    public int code;
    public String name;
    public String street;
    public String streetNumber;
    public String city;
    public String phoneNumber;
    public double latitude;
    public double longitude;

    /**
     * The initializer runs for every constructor, so -1 means not yet computed, including after
     * restoring from a Parcel.
     */
    public double distanceFromUserLocation = -1;

    private LatLng _cachePosition;

    Pharmacy() {
    }

    /**
     * Field order must match writeToParcel; the distance is not parcelled.
     */
    protected Pharmacy(Parcel in) {
        this();
        code = in.readInt();
        name = in.readString();
        street = in.readString();
        streetNumber = in.readString();
        city = in.readString();
        phoneNumber = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(code);
        parcel.writeString(name);
        parcel.writeString(street);
        parcel.writeString(streetNumber);
        parcel.writeString(city);
        parcel.writeString(phoneNumber);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
    }

    public static final Parcelable.Creator<Pharmacy> CREATOR
            = new Parcelable.Creator<Pharmacy>() {
        public Pharmacy createFromParcel(Parcel in) {
            return new Pharmacy(in);
        }

        public Pharmacy[] newArray(int size) {
            return new Pharmacy[size];
        }
    };

    public static Pharmacy fromJSON(JSONObject source) throws JSONException {
        Pharmacy ret = new Pharmacy();

        // Every key except telefono is required; a missing one makes getInt or getString throw
        // JSONException.
        ret.code = source.getInt("cod");
        ret.name = source.getString("denominazione");
        ret.street = source.getString("via");
        ret.streetNumber = source.getString("civico");
        ret.city = source.getString("comune");
        // Phone is optional and stays null when absent.
        ret.phoneNumber = JSONUtils.getSafeString(source, "telefono", null);
        if (ret.phoneNumber != null)
            ret.phoneNumber = ret.phoneNumber.replace(" ", "");
        ret.latitude = source.getDouble("lat");
        ret.longitude = source.getDouble("lon");

        return ret;
    }

    public static Pharmacy fromCursor(Cursor c) {
        Pharmacy ret = new Pharmacy();

        ret.code = c.getInt(c.getColumnIndex("code"));
        ret.name = c.getString(c.getColumnIndex("name"));
        ret.street = c.getString(c.getColumnIndex("street"));
        ret.streetNumber = c.getString(c.getColumnIndex("street_number"));
        ret.city = c.getString(c.getColumnIndex("city"));
        ret.phoneNumber = c.getString(c.getColumnIndex("phone_number"));
        ret.latitude = c.getDouble(c.getColumnIndex("latitude"));
        ret.longitude = c.getDouble(c.getColumnIndex("longitude"));
        return ret;
    }

    public String getPrettyAddressLong() {
        return street + ' ' + streetNumber + ", " + city;
    }

    public String getPrettyAddressShort() {
        return street + ", " + streetNumber;
    }

    public ContentValues generateContentValues() {
        // Capacity 8 matches the eight columns put below.
        ContentValues ret = new ContentValues(8);

        ret.put("code", code);
        ret.put("name", name);
        ret.put("street", street);
        ret.put("street_number", streetNumber);
        ret.put("city", city);
        // A null phone number is stored as a database NULL.
        ret.put("phone_number", phoneNumber);
        ret.put("latitude", latitude);
        ret.put("longitude", longitude);

        return ret;
    }

    /**
     * Created on first call and cached; it is not rebuilt if the coordinates change later.
     */
    public LatLng getPosition() {
        if (_cachePosition == null)
            _cachePosition = new LatLng(latitude, longitude);
        return _cachePosition;
    }
}
