/*
 * Holds search criteria: an optional availability flag, a price range and a set of service names.
 * It travels between fragments as a Parcelable. writeToParcel and the Parcel constructor must use
 * the same order: availability int, minimum price, maximum price, then the services set.
 */
package com.gallelor.sanitap.fragment.retirements;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;

public class RetirementsFilter implements Parcelable {
    /**
     * Null means no preference, true means seats available, false means not available.
     */
    Boolean seatAvailable;
    double minPrice;
    double maxPrice;
    HashSet<String> services;

    /**
     * These defaults mean an open range. RetirementSearchFragment compares against them to decide
     * which price fields to prefill.
     */
    RetirementsFilter()
    {
        minPrice = Double.NEGATIVE_INFINITY;
        maxPrice = Double.MAX_VALUE;
    }

    protected RetirementsFilter(Parcel in) {
        // -1 stands for no availability preference
        int tmp = in.readInt();
        if (tmp >= 0)
            seatAvailable = tmp == 1 ? true : false;
        minPrice = in.readDouble();
        maxPrice = in.readDouble();
        // readSerializable returns Serializable, so the value is cast back to the HashSet that was
        // written; a null set comes back as null.
        services = (HashSet<String>) in.readSerializable();
    }

    public static final Creator<RetirementsFilter> CREATOR = new Creator<RetirementsFilter>() {
        @Override
        public RetirementsFilter createFromParcel(Parcel in) {
            return new RetirementsFilter(in);
        }

        @Override
        public RetirementsFilter[] newArray(int size) {
            return new RetirementsFilter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        if (seatAvailable != null)
            parcel.writeInt(seatAvailable.booleanValue() ? 1 : 0);
        else parcel.writeInt(-1);
        parcel.writeDouble(minPrice);
        parcel.writeDouble(maxPrice);
        parcel.writeSerializable(services);
    }
}
