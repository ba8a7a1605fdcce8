/*
 * Describes one Lucky service, read from JSON, with a display name, service family, letter and two
 * flags for visibility and available hours. fromJSON builds it and applies the same friendly-name
 * and hidden rules as LuckyLocation. The parcel form carries every field in an order that the
 * protected Parcel constructor mirrors.
 */
package com.gallelor.sanitap.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyService implements Parcelable {
    int id;
    int locationID;
    String name;
    String friendlyName;
    String description;
    String serviceFamily;
    String letter;
    /**
     * Keeps this default when hidden_in_app is missing, empty or "null".
     */
    boolean hide = false;
    /**
     * Keeps this default of true when the JSON has no has_available_hours key.
     */
    boolean hasAvailableHours = true;

    private LuckyService() {}

    protected LuckyService(Parcel in) {
        id = in.readInt();
        locationID = in.readInt();
        name = in.readString();
        friendlyName = in.readString();
        description = in.readString();
        serviceFamily = in.readString();
        letter = in.readString();
        hide = in.readByte() != 0;
        hasAvailableHours = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(locationID);
        dest.writeString(name);
        dest.writeString(friendlyName);
        dest.writeString(description);
        dest.writeString(serviceFamily);
        dest.writeString(letter);
        dest.writeByte((byte) (hide ? 1 : 0));
        dest.writeByte((byte) (hasAvailableHours ? 1 : 0));
    }

    public static final Creator<LuckyService> CREATOR = new Creator<LuckyService>() {
        @Override
        public LuckyService createFromParcel(Parcel in) {
            return new LuckyService(in);
        }

        @Override
        public LuckyService[] newArray(int size) {
            return new LuckyService[size];
        }
    };

    public static LuckyService fromJSON(JSONObject json) throws JSONException {
        LuckyService ret = new LuckyService();
        ret.id = json.getInt("id");
        ret.locationID = json.getInt("queue_room_id");
        ret.name = json.getString("name");
        // The name is used when app_friendly_name is absent, empty, or reads "null" in any case.
        if(!json.has("app_friendly_name") || json.getString("app_friendly_name") == null || json.getString("app_friendly_name").length() <= 0 || json.getString("app_friendly_name").equalsIgnoreCase("null")) {
            ret.friendlyName = ret. name;
        } else {
            ret.friendlyName = json.getString("app_friendly_name");
        }
        ret.description = json.getString("description");
        ret.serviceFamily = json.getString("service_family");
        ret.letter = json.getString("letter");
        if(json.has("hidden_in_app") && json.getString("hidden_in_app") != null && json.getString("hidden_in_app").length() > 0 && !json.getString("hidden_in_app").equalsIgnoreCase("null")){
            ret.hide = json.getBoolean("hidden_in_app");
        }
        // Only checks that the key exists; getBoolean throws JSONException for a value that is
        // neither a boolean nor "true"/"false".
        if (json.has("has_available_hours")) {
            ret.hasAvailableHours = json.getBoolean("has_available_hours");
        }

        return ret;
    }


    public int getId() {
        return id;
    }

    public int getLocationID() {
        return locationID;
    }

    public String getName() {
        return name;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getDescription() {
        return description;
    }

    public String getServiceFamily() {
        return serviceFamily;
    }

    public String getLetter() {
        return letter;
    }

    public boolean isHide() { return hide; }

    public boolean hasAvailableHours() {
        return hasAvailableHours;
    }
}
