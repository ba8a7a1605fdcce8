/*
 * Holds the result of a Lucky reservation request: always the result code, and the date, weekday,
 * hour and turn only when that code is 0.
 */
package com.gallelor.sanitap.wrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyReservationTurn {
    int resultCode;
    String date;
    String dayOfWeek;
    String hour;
    String turn;

    public LuckyReservationTurn() {
    }

    public static LuckyReservationTurn fromJSON(JSONObject json) throws JSONException {
        LuckyReservationTurn ret = new LuckyReservationTurn();
        ret.resultCode = json.getInt("resultcode");
        // On any non-zero code the other fields stay null.
        if (ret.resultCode == 0) {
            ret.date = json.getString("date");
            ret.dayOfWeek = json.getString("dow");
            ret.hour = json.getString("hour");
            // The turn gets a "U" prefix, e.g. "17" becomes "U17".
            ret.turn = "U" + json.getString("turn");
        }
        return ret;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getDate() {
        return date;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public String getHour() {
        return hour;
    }

    public String getTurn() {
        return turn;
    }
}
