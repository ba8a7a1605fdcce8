/*
 * Turns one animal record from the JSON API into an object, filling defaults for a missing
 * address, city, coordinates or image. fromJSON is the only way it is built. The parcel form
 * stores just the raw JSON kept in data and rebuilds the object through fromJSON, so both paths
 * apply the same rules. getPosition builds a LatLng from the coordinates once and caches it.
 */
package com.gallelor.sanitap.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.gallelor.sanitap.support.client.SaniTapClient;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Animal implements Parcelable {

    public int id;
    public int serviceID;
    public String species;
    public String race;
    public String size;
    public Date foundDate;
    public Date adoptableDate;
    public String gender;
    public String address;
    public String city;
    /**
     * Stays -1.0, together with longitude, when the record has no geo_veterinaria object.
     */
    public double latitude = -1.0;
    public double longitude = -1.0;
    public String imageURL;
    public JSONObject data;

    /**
     * Not written to the parcel, so a copy restored from a parcel starts back at -1.
     */
    public double distanceFromUserLocation = -1;

    private LatLng _position;

    private Animal() {}

    static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static Animal fromJSON(JSONObject json) throws JSONException {
        Animal ret = new Animal();
        ret.id = json.getInt("id");
        ret.serviceID = json.getInt("servizio");
        ret.species = json.getString("specie");
        ret.race = json.getString("razza");
        ret.size = json.getString("taglia");

        // Both dates share one try block, so a bad data_ingresso also leaves adoptableDate null. A
        // missing data_ingresso key still throws JSONException, which is not caught here.
        try {
            ret.foundDate = dateFormat.parse(json.getString("data_ingresso"));
            if (json.has("data_adottabile") && !json.isNull("data_adottabile")) {
                ret.adoptableDate = dateFormat.parse(json.getString("data_adottabile"));
            }
        } catch (ParseException e) {
            // can't parse dates - skip them
        }

        if (!json.isNull("sesso")) {
            ret.gender = json.getString("sesso");
        }

        // isNull is true both for a missing key and for a JSON null, so either case yields "--".
        if (json.isNull("indirizzo")) {
            ret.address = "--";
        } else {
            ret.address = json.getString("indirizzo");
        }

        if (json.isNull("comune")) {
            ret.city = "--";
        } else {
            ret.city = json.getString("comune");
        }

        if (json.has("geo_veterinaria") && !json.isNull("geo_veterinaria")) {
            ret.latitude = json.getJSONObject("geo_veterinaria").getDouble("lat");
            ret.longitude = json.getJSONObject("geo_veterinaria").getDouble("lng");
        }
        if (json.has("image_url") && !json.isNull("image_url")) {
            ret.imageURL = json.getString("image_url");
        } else {
            // Builds a fallback image link from the record id, e.g. id 42 gives END_POINT_BASE_URL
            // followed by apis/veterinaria_image?id=42.
            ret.imageURL = String.format("%sapis/veterinaria_image?id=%d", SaniTapClient.END_POINT_BASE_URL, ret.id);
        }

        ret.data = json;

        return ret;
    }

    /**
     * Built on the first call and reused afterwards, so later edits to latitude or longitude are
     * not reflected.
     */
    public LatLng getPosition() {
        if (_position == null) {
            _position = new LatLng(latitude, longitude);
        }
        return _position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the source JSON is written; createFromParcel parses it back through fromJSON.
        parcel.writeString(data.toString());
    }

    public static final Creator<Animal> CREATOR = new Creator<Animal>() {
        @Override
        public Animal createFromParcel(Parcel in) {
            Animal ret = null;
            try {
                JSONObject json = new JSONObject(in.readString());
                ret = Animal.fromJSON(json);
            } catch (Exception e) {
            }

            return ret;
        }

        @Override
        public Animal[] newArray(int i) {
            return new Animal[i];
        }
    };
}
