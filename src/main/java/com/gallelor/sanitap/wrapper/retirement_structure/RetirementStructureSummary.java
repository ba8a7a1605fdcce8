/*
 * Holds the short form of one structure: name, place, map position, picture and seat counts.
 * fromJSON returns a summary only for active entries and null for inactive ones or any parse
 * failure. The Parcel constructor and writeToParcel move the same fields in the same order.
 */
package com.gallelor.sanitap.wrapper.retirement_structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public class RetirementStructureSummary implements Parcelable {

    // Informations
    public String name;
    public String province;
    public String municipality;

    // Map data
    public LatLng mapPosition;
    public String id;
    public String symbol;

    // Details
    public String pictureURL;

    /**
     * -1 marks an unset count; fromJSON never sets the counts, so they stay -1 unless assigned
     * elsewhere.
     */
    public int availableSeat = -1;
    public int occupiedSeat  = -1;

    /**
     * distanceFromUserLocation
     * distance between the user's location and the position of this structure, -1 if not set.
     **/
    public float distanceFromUserLocation = -1.0f;

    public RetirementStructureSummary() {}

    /**
     * Reads in the order writeToParcel writes. distanceFromUserLocation is not parceled, so it
     * returns to -1 after a round trip.
     */
    protected RetirementStructureSummary(Parcel in) {
        this.name = in.readString();
        this.province = in.readString();
        this.municipality = in.readString();
        this.mapPosition = in.readParcelable(LatLng.class.getClassLoader());
        this.id = in.readString();
        this.symbol = in.readString();

        this.pictureURL = in.readString();
        this.availableSeat = in.readInt();
        this.occupiedSeat = in.readInt();
    }

    /**
     * For example, 30 available and 25 occupied give 5; with both left at -1 the result is 0.
     */
    public int getFreeSeats() {
        return availableSeat - occupiedSeat;
    }

    /**
     * Any missing key or wrong type is caught and turned into null, the same result as an inactive
     * entry, so callers must check for null.
     */
    public static RetirementStructureSummary fromJSON(JSONObject json) {
        try {
            boolean active = json.getBoolean("active");

            if (active) {
                RetirementStructureSummary summary = new RetirementStructureSummary();

                summary.name  = json.getString("nome");
                summary.province = json.getString("prov");
                summary.municipality = json.getString("comune");
                summary.mapPosition = new LatLng(
                        json.getJSONObject("mapPosition").getDouble("lat"),
                        json.getJSONObject("mapPosition").getDouble("lon")
                );
                summary.id = json.getString("id");
                summary.symbol = json.getString("symbol");
                summary.pictureURL = json.getString("picture");

                return summary;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static final Creator<RetirementStructureSummary> CREATOR = new Creator<RetirementStructureSummary>() {
        @Override
        public RetirementStructureSummary createFromParcel(Parcel in) {
            return new RetirementStructureSummary(in);
        }

        @Override
        public RetirementStructureSummary[] newArray(int size) {
            return new RetirementStructureSummary[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeString(this.province);
        parcel.writeString(this.municipality);
        // Read back with the LatLng class loader in the Parcel constructor.
        parcel.writeParcelable(this.mapPosition, i);
        parcel.writeString(this.id);
        parcel.writeString(this.symbol);

        parcel.writeString(this.pictureURL);
        parcel.writeInt(this.availableSeat);
        parcel.writeInt(this.occupiedSeat);
    }
}
