/*
 * Holds the status of one emergency department read from the JSON API: waiting and opened counts
 * per triage colour, service flags and the time of the last update. fromJSON reads every field,
 * uses the name when ALIAS is absent, turns "SI" strings into booleans and parses the update
 * timestamp. It throws on any missing key or unparseable date. Parceling writes the fields in a
 * fixed order that the private Parcel constructor reads back.
 */
package com.gallelor.sanitap.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyRoom implements Parcelable {

    public static final int ROOM_MISSING = 0;
    public static final int ROOM_ADDITIVE = 1;
    public static final int ROOM_EXCLUSIVE = 2;

    public String code;
    public String name;
    public String address;
    public String alias;
    public LatLng position;

    /**
     * Each colour has a waiting count and an opened count, read as plain ints from the matching
     * JSON keys.
     */
    public int whiteWaiting;
    public int whiteOpened;
    public int greenWaiting;
    public int greenOpened;
    public int yellowWaiting;
    public int yellowOpened;
    public int redWaiting;
    public int redOpened;

    public boolean inEmergency;
    public int pediatricRoom;
    public int gynecologicalRoom;
    public int firstReponderRoom;
    public boolean isActive;
    public Date updatedAt;

    /**
     * Not parcelled, so it returns to -1.0 after a parcel round trip.
     */
    public double distanceFromUserLocation = -1.0;

    private EmergencyRoom() {}

    static DateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");

    public static EmergencyRoom fromJSON(JSONObject json) throws JSONException, ParseException {
        EmergencyRoom ret = new EmergencyRoom();
        ret.code = json.getString("PRS_CODE");
        ret.name = json.getString("NOME_PS");
        // When the ALIAS key is absent the alias copies the name, so alias is set in either case.
        if (json.has("ALIAS")) {
            ret.alias = json.getString("ALIAS");
        } else {
            ret.alias = ret.name;
        }
        ret.address = json.getString("INDIRIZZO");
        double latitude = json.getDouble("LATITUDINE");
        double longitude = json.getDouble("LONGITUDINE");
        ret.position = new LatLng(latitude, longitude);

        ret.whiteWaiting = json.getInt("BIANCO_IN_ATTESA");
        ret.whiteOpened = json.getInt("BIANCO_APERTE");
        ret.greenWaiting = json.getInt("VERDE_IN_ATTESA");
        ret.greenOpened = json.getInt("VERDE_APERTE");
        ret.yellowWaiting = json.getInt("GIALLO_IN_ATTESA");
        ret.yellowOpened = json.getInt("GIALLO_APERTE");
        ret.redWaiting = json.getInt("ROSSO_IN_ATTESA");
        ret.redOpened = json.getInt("ROSSO_APERTE");

        String inEmergency = json.getString("PS_IN_EMERGENZA");
        // Case-insensitive match: "SI" or "si" gives true, while any other text, such as "NO",
        // gives false; a missing key throws.
        ret.inEmergency = "SI".equalsIgnoreCase(inEmergency);

        ret.pediatricRoom = json.getInt("PEDIATRICO");
        ret.gynecologicalRoom = json.getInt("GINECOLOGICO");
        ret.firstReponderRoom = json.getInt("PUNTO_PRIMO_INT");

        ret.isActive = json.getString("ATTIVO").equalsIgnoreCase("SI");

        // A timestamp that does not match dateFormat throws ParseException to the caller, unlike
        // Animal, which swallows date errors.
        ret.updatedAt = dateFormat.parse(json.getString("DATA_AGGIORNAMENTO"));

        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(code);
        out.writeString(name);
        out.writeString(alias);
        out.writeString(address);
        out.writeParcelable(position, 0);
        out.writeInt(whiteWaiting);
        out.writeInt(whiteOpened);
        out.writeInt(greenWaiting);
        out.writeInt(greenOpened);
        out.writeInt(yellowWaiting);
        out.writeInt(yellowOpened);
        out.writeInt(redWaiting);
        out.writeInt(redOpened);
        out.writeByte((byte) (inEmergency ? 1 : 0));
        out.writeInt(pediatricRoom);
        out.writeInt(gynecologicalRoom);
        out.writeInt(firstReponderRoom);
        out.writeByte((byte) (isActive ? 1 : 0));
        out.writeSerializable(updatedAt);
    }

    private EmergencyRoom(Parcel in) {
        code = in.readString();
        name = in.readString();
        alias = in.readString();
        address = in.readString();
        // The LatLng class loader is passed so the nested Parcelable can be rebuilt.
        position = in.readParcelable(LatLng.class.getClassLoader());
        whiteWaiting = in.readInt();
        whiteOpened = in.readInt();
        greenWaiting = in.readInt();
        greenOpened = in.readInt();
        yellowWaiting = in.readInt();
        yellowOpened = in.readInt();
        redWaiting = in.readInt();
        redOpened = in.readInt();
        inEmergency = in.readByte() != 0;
        pediatricRoom = in.readInt();
        gynecologicalRoom = in.readInt();
        firstReponderRoom = in.readInt();
        isActive = in.readByte() != 0;
        // Cast back from the serialized Date written last by writeToParcel.
        updatedAt = (Date) in.readSerializable();
    }

    public static final Parcelable.Creator<EmergencyRoom> CREATOR
            = new Parcelable.Creator<EmergencyRoom>() {
        public EmergencyRoom createFromParcel(Parcel in) {
            return new EmergencyRoom(in);
        }

        public EmergencyRoom[] newArray(int size) {
            return new EmergencyRoom[size];
        }
    };
}
