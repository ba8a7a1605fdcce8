/*
 * Holds the filter values for a veterinary search, plus an optional custom location and address,
 * and lets them travel between Android components as a Parcelable. The parcel constructor reads
 * fields in exactly the order writeToParcel writes them. A field added to one must therefore be
 * added at the same position in the other, or every later value is read into the wrong field.
 */
package com.gallelor.sanitap.activity.animals;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class VeterinarySearchParameters implements Parcelable {
    public String race;
    public int adoptability;
    public String size;
    public String gender;
    public int age;
    public int ageFilterSign = 0;
    public LatLng customLocation;
    public String customAddress;

    /**
     * Values for adoptability; since an int field defaults to 0, a freshly built object means
     * ADOPTABILITY_ALL.
     */
    public static final int ADOPTABILITY_ALL = 0;
    public static final int ADOPTABILITY_YES = 1;
    public static final int ADOPTABILITY_NO = 2;


    public VeterinarySearchParameters() {}

    protected VeterinarySearchParameters(Parcel in) {
        race = in.readString();
        adoptability = in.readInt();
        size = in.readString();
        gender = in.readString();
        age = in.readInt();
        ageFilterSign = in.readInt();

        customLocation = in.readParcelable(LatLng.class.getClassLoader());
        customAddress = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(race);
        parcel.writeInt(adoptability);
        parcel.writeString(size);
        parcel.writeString(gender);
        parcel.writeInt(age);
        parcel.writeInt(ageFilterSign);
        // writeParcelable records a null marker when customLocation is unset, and readParcelable
        // then returns null, so an absent location stays null after the round trip.
        parcel.writeParcelable(customLocation, 0);
        parcel.writeString(customAddress);
    }

    public static final Creator<VeterinarySearchParameters> CREATOR = new Creator<VeterinarySearchParameters>() {
        @Override
        public VeterinarySearchParameters createFromParcel(Parcel in) {
            return new VeterinarySearchParameters(in);
        }

        @Override
        public VeterinarySearchParameters[] newArray(int size) {
            return new VeterinarySearchParameters[size];
        }
    };
}
