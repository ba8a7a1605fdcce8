/*
 * Parses a payment response into its grand total, its track id, and a bar code, access code and
 * reservation code for each payment item.
 */
package com.gallelor.sanitap.wrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentData {

    public double grandTotal;
    public String trackID;
    public ArrayList<String> barCodes = new ArrayList<>();
    public ArrayList<String> accessCodes = new ArrayList<>();
    public ArrayList<String> reservationCodes = new ArrayList<>();

    PaymentData() {
    }

    public static PaymentData fromJSON(JSONObject json) throws JSONException {
        PaymentData ret = new PaymentData();
        ret.grandTotal = json.getDouble("grandTotal");
        ret.trackID = json.getString("trackID");

        // The three lists are filled in step, so index i in each refers to the same item. An empty
        // array leaves all three lists empty, and a missing key in any item throws.
        JSONArray paymentItems = json.getJSONArray("webCacutItemList");
        for (int i = 0; i < paymentItems.length(); i++) {
            JSONObject paymentItem = paymentItems.getJSONObject(i);
            ret.barCodes.add(paymentItem.getString("codiceBarre"));
            ret.accessCodes.add(paymentItem.getString("codiceaccesso"));
            ret.reservationCodes.add(paymentItem.getString("codicePrenotazione"));
        }

        return ret;
    }
}
