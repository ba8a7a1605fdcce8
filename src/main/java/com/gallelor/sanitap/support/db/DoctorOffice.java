/*
 * Doctor office address, phone, opening-time blob and coordinates, built from a cursor row or
 * restored from a Parcel. distanceFromUserLocation is not parcelled, and the Parcel constructor
 * does not call the no-argument one, so a restored office holds 0 there instead of -1. The map
 * position is created on first request and cached.
 */
package com.gallelor.sanitap.support.db;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class DoctorOffice implements Parcelable {
    public int doctorID;
    public String street;
    public String streetNumber;
    public String cap;
    public String city;
    public String phoneNumber;
    /**
     * Opaque blob read from the open_time column and parcelled unchanged.
     */
    public byte[] openTime;
    public double latitude;
    public double longitude;
    /**
     * -1 marks a distance not yet computed when built through the no-argument constructor.
     */
    public double distanceFromUserLocation;

    private LatLng _cachedPosition;

    protected DoctorOffice() {
        distanceFromUserLocation = -1;
    }

    public String getPrettyAddressLong() {
        // Example: street "Main St", number "5", city "Springfield" gives "Main St 5,
        // Springfield".
        return street + ' ' + streetNumber + ", " + city;
    }

    public String getPrettyAddressShort() {
        return street + ", " + streetNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(doctorID);
        parcel.writeString(street);
        parcel.writeString(streetNumber);
        parcel.writeString(cap);
        parcel.writeString(city);
        parcel.writeString(phoneNumber);
        // A null array is written so that createByteArray reads it back as null.
        parcel.writeByteArray(openTime);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
    }

    public static final Parcelable.Creator<DoctorOffice> CREATOR
            = new Parcelable.Creator<DoctorOffice>() {
        public DoctorOffice createFromParcel(Parcel in) {
            return new DoctorOffice(in);
        }

        public DoctorOffice[] newArray(int size) {
            return new DoctorOffice[size];
        }
    };

    protected DoctorOffice(Parcel in) {
        doctorID = in.readInt();
        street = in.readString();
        streetNumber = in.readString();
        cap = in.readString();
        city = in.readString();
        phoneNumber = in.readString();
        openTime = in.createByteArray();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public static DoctorOffice createFromCursor(Cursor c) {
        DoctorOffice ret = new DoctorOffice();

        ret.doctorID = c.getInt(c.getColumnIndex("id_doctor"));
        ret.street = c.getString(c.getColumnIndex("street"));
        ret.streetNumber = c.getString(c.getColumnIndex("street_number"));
        ret.cap = c.getString(c.getColumnIndex("cap"));
        ret.city = c.getString(c.getColumnIndex("city"));
        ret.phoneNumber = c.getString(c.getColumnIndex("phone_number"));
        ret.openTime = c.getBlob(c.getColumnIndex("open_time"));
        ret.latitude = c.getDouble(c.getColumnIndex("latitude"));
        ret.longitude = c.getDouble(c.getColumnIndex("longitude"));
        return ret;
    }

    /**
     * The cached LatLng is not rebuilt if latitude or longitude change after the first call.
     */
    public LatLng getPosition() {
        if (_cachedPosition == null)
            _cachedPosition = new LatLng(latitude, longitude);
        return _cachedPosition;
    }
}
