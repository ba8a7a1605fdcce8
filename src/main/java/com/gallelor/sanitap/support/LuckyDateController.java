/*
 * Holds bookable dates and their hours, parsed from a JSON array whose elements give a weekday
 * ("dow"), a "date" and a "time" array of hour strings. Dates keep the array's order in a list.
 * Each date maps to its hours through a label joining weekday and date with a space, so an index
 * lookup goes through the list and then the map. It is Parcelable so it can pass between Android
 * components.
 */
package com.gallelor.sanitap.support;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuckyDateController implements Parcelable{
    private ArrayList<String> availableDate;
    private HashMap<String, ArrayList<String>> dateToAvailableHours;

    /**
     * Reads the fields in the same order writeToParcel writes them, so changing one side without
     * the other breaks restoration.
     */
    protected LuckyDateController(Parcel in) {
        availableDate = in.createStringArrayList();
        dateToAvailableHours = (HashMap<String, ArrayList<String>>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringList(availableDate);
        parcel.writeSerializable(dateToAvailableHours);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LuckyDateController> CREATOR = new Creator<LuckyDateController>() {
        @Override
        public LuckyDateController createFromParcel(Parcel in) {
            return new LuckyDateController(in);
        }

        @Override
        public LuckyDateController[] newArray(int size) {
            return new LuckyDateController[size];
        }
    };

    public LuckyDateController(JSONArray dateData) throws JSONException {
        availableDate = new ArrayList<>(dateData.length());
        dateToAvailableHours = new HashMap<>(dateData.length());
        for (int i = 0; i<dateData.length(); i++) {
            JSONObject dateJSON = dateData.getJSONObject(i);
            // For example {"dow":"Mon","date":"D1"} gives the label "Mon D1". Two elements with
            // the same label both stay in the list, but the map keeps only the later hours, so
            // both indexes return those.
            String date = dateJSON.getString("dow")+" "+dateJSON.getString("date");
            JSONArray hoursJSON = dateJSON.getJSONArray("time");
            ArrayList<String> hours = new ArrayList<>(hoursJSON.length());
            for (int j=0; j<hoursJSON.length(); j++) {
                hours.add(j, hoursJSON.getString(j));
            }
            availableDate.add(i, date);
            dateToAvailableHours.put(date, hours);
        }
    }

    public int getAvailableDateCount() {
        return availableDate.size();
    }

    public String getAvailableDate(int i) {
        return availableDate.get(i);
    }

    public ArrayList<String> getHoursForDateIndex(int index) {
        String date = availableDate.get(index);
        return dateToAvailableHours.get(date);
    }
}
