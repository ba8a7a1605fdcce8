/*
 * Describes one location of the Lucky service, read from JSON, with a display name that falls back
 * to the plain name and a hidden flag. fromJSON builds it from JSON. The parcel form writes every
 * field, including distanceFromUser, in the order the Parcel constructor reads it back. Getters
 * expose the fields; distanceFromUser is the only one with a setter, for a value set after
 * parsing.
 */
package com.gallelor.sanitap.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyLocation implements Parcelable {
    int id;
    String name;
    String friendlyName;
    String address;
    String friendlyAddress;
    String description;
    double latitude;
    double longitude;
    boolean hide;

    /**
     * Stays -1 until setDistanceFromUser is called. Unlike the other wrappers, it is carried
     * through the parcel.
     */
    double distanceFromUser = -1;

    protected LuckyLocation(Parcel in) {
        id = in.readInt();
        name = in.readString();
        friendlyName = in.readString();
        address = in.readString();
        friendlyAddress = in.readString();
        description = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        distanceFromUser = in.readDouble();
        hide = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(friendlyName);
        dest.writeString(address);
        dest.writeString(friendlyAddress);
        dest.writeString(description);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(distanceFromUser);
        dest.writeByte((byte) (hide ? 1 : 0));
    }

    public static final Creator<LuckyLocation> CREATOR = new Creator<LuckyLocation>() {
        @Override
        public LuckyLocation createFromParcel(Parcel in) {
            return new LuckyLocation(in);
        }

        @Override
        public LuckyLocation[] newArray(int size) {
            return new LuckyLocation[size];
        }
    };

    public LuckyLocation() {
    }

    public static LuckyLocation fromJSON(JSONObject json) throws JSONException {
        LuckyLocation ret = new LuckyLocation();
        ret.id = json.getInt("id");
        ret.name = json.getString("name");
        // Falls back to name when app_friendly_name is absent, empty, or the text "null" in any
        // case, which is how getString renders a JSON null.
        if(!json.has("app_friendly_name") || json.getString("app_friendly_name") == null || json.getString("app_friendly_name").length() <= 0 || json.getString("app_friendly_name").equalsIgnoreCase("null")){
            ret.friendlyName = ret.name;
        } else {
            ret.friendlyName = json.getString("app_friendly_name");
        }
        // description, address and friendly_address are required; any missing key throws
        // JSONException.
        ret.description = json.getString("description");
        ret.address = json.getString("address");
        ret.friendlyAddress = json.getString("friendly_address");
        ret.latitude = json.getDouble("latitude");
        ret.longitude = json.getDouble("longitude");
        ret.hide = false;
        // hide stays false unless hidden_in_app is present and neither empty nor "null".
        // getBoolean then accepts true/false or the strings "true"/"false"; anything else throws
        // JSONException.
        if(json.has("hidden_in_app") && json.getString("hidden_in_app") != null && json.getString("hidden_in_app").length() > 0 && !json.getString("hidden_in_app").equalsIgnoreCase("null")){
            ret.hide = json.getBoolean("hidden_in_app");
        }
        return ret;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getAddress() {
        return address;
    }

    public String getFriendlyAddress() {
        return friendlyAddress;
    }

    public String getDescription() {
        return description;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getDistanceFromUser() { return distanceFromUser; }

    public void setDistanceFromUser(double distanceFromUser) { this.distanceFromUser = distanceFromUser; }

    public boolean isHide() {
        return hide;
    }
}
