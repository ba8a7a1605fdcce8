/*
 * Flattened booking record holding display strings for date, hour, turn, service and location,
 * built either from wrapper objects or from a server JSON object and passed around as a
 * Parcelable. fromJSON parses the scheduled timestamp once and splits it into separate day and
 * time strings. The field order in writeToParcel and in the private Parcel constructor must match.
 */
package com.gallelor.sanitap.support.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallelor.sanitap.wrapper.LuckyLocation;
import com.gallelor.sanitap.wrapper.LuckyReservationTurn;
import com.gallelor.sanitap.wrapper.LuckyService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyReservation implements Parcelable {

    /**
     * SimpleDateFormat keeps mutable state, so these shared formatters assume fromJSON calls do
     * not overlap across threads; all three use the default time zone, so parsing and formatting
     * give back the same wall-clock time.
     */
    static SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    static SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");

    public String date;
    public String hour;
    public String locationAddress;
    public double locationLatitude;
    public double locationLongitude;
    public String locationName;
    public String serviceName;
    public int serviceID;
    public String turn;

    public LuckyReservation() {
    }

    /**
     * The turn is copied as given here, without the "U" prefix that fromJSON adds.
     */
    public LuckyReservation(LuckyService service, LuckyLocation location, LuckyReservationTurn reservationTurn) {
        this.date = reservationTurn.getDate();
        this.hour = reservationTurn.getHour();
        this.turn = reservationTurn.getTurn();
        this.serviceName = service.getFriendlyName();
        this.serviceID = service.getId();
        this.locationName = location.getFriendlyName();
        this.locationAddress = location.getFriendlyAddress();
        this.locationLatitude = location.getLatitude();
        this.locationLongitude = location.getLongitude();
    }

    /**
     * Used only by CREATOR; reads in the same order writeToParcel writes.
     */
    private LuckyReservation(Parcel parcel) {
        this.date = parcel.readString();
        this.hour = parcel.readString();
        this.locationAddress = parcel.readString();
        this.locationLatitude = parcel.readDouble();
        this.locationLongitude = parcel.readDouble();
        this.locationName = parcel.readString();
        this.serviceName = parcel.readString();
        this.serviceID = parcel.readInt();
        this.turn = parcel.readString();
    }

    public static LuckyReservation fromJSON(JSONObject source) throws JSONException, ParseException {
        LuckyReservation ret = new LuckyReservation();

        LuckyService service = LuckyService.fromJSON(source.getJSONObject("service"));
        // The location is taken from the queue_room object nested inside service, not from the top
        // level.
        LuckyLocation location = LuckyLocation.fromJSON(source.getJSONObject("service").getJSONObject("queue_room"));

        // Throws ParseException if the text does not start with the pattern; trailing text after
        // the seconds is ignored, e.g. "…T14:30:00.5" still parses.
        Date scheduled = fullDateFormat.parse(source.getString("time_scheduled"));

        // From "…T14:30:00" the hour becomes "14:30" and the date becomes dd/MM/yyyy.
        ret.date = dateFormat.format(scheduled);
        ret.hour = hourFormat.format(scheduled);
        ret.locationAddress = location.getFriendlyAddress();
        ret.locationLatitude = location.getLatitude();
        ret.locationLongitude = location.getLongitude();
        ret.locationName = location.getFriendlyName();
        ret.serviceName = service.getFriendlyName();
        ret.serviceID = service.getId();
        // A server turn "12" is stored as "U12".
        ret.turn = "U" + source.getString("turn");

        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.date);
        parcel.writeString(this.hour);
        parcel.writeString(this.locationAddress);
        parcel.writeDouble(this.locationLatitude);
        parcel.writeDouble(this.locationLongitude);
        parcel.writeString(this.locationName);
        parcel.writeString(this.serviceName);
        parcel.writeInt(this.serviceID);
        parcel.writeString(this.turn);
    }

    public static final Parcelable.Creator<LuckyReservation> CREATOR = new Parcelable.Creator<LuckyReservation>() {
        @Override
        public LuckyReservation createFromParcel(Parcel parcel) {
            return new LuckyReservation(parcel);
        }

        @Override
        public LuckyReservation[] newArray(int i) {
            return new LuckyReservation[i];
        }
    };
}
