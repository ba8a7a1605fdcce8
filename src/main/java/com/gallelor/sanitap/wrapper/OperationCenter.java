/*
 * Holds one operation centre record read from the JSON API: municipality, venue, phone, opening
 * hours text and coordinates.
 */
package com.gallelor.sanitap.wrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationCenter {

    public String municipality;
    public String venue;
    public String phoneNumber;
    public String openTime;
    public double latitude;
    public double longitude;

    public OperationCenter() {
    }

    /**
     * Every key is required; a missing one makes getString or getDouble throw JSONException.
     */
    public static OperationCenter fromJSON(JSONObject json) throws JSONException {
        OperationCenter ret = new OperationCenter();
        ret.municipality = json.getString("comune");
        ret.venue = json.getString("sede");
        ret.phoneNumber = json.getString("telefono");
        ret.openTime = json.getString("parsing");
        ret.latitude = json.getDouble("lat");
        ret.longitude = json.getDouble("lon");

        return ret;
    }
}
