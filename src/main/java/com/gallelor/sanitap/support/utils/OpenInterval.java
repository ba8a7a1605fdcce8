/*
 * Parses opening-hour strings into a day type plus start and end hours stored as fractional
 * floats. It also tests whether a given day type and hour fall inside one interval.
 */
package com.gallelor.sanitap.support.utils;

import android.support.annotation.NonNull;

/**
 * Simple class to save the opening structures for some POI
 */
public class OpenInterval {

    /**
     * Expects "DAY:HHMM-HHMM"; for example "FES:0830-1945" gives HOLIDAY, startHour 8.5 and
     * endHour 19.75. Shorter time tokens, or a missing colon or dash, throw an index exception.
     */
    public static OpenInterval parse(@NonNull String intervalString) {
        OpenInterval ret = new OpenInterval();
        String[] tokens = intervalString.split(":");
        ret.dayType = DayType.fromString(tokens[0]);
        String[] hours = tokens[1].split("-");
        String hourElement = hours[0].substring(0, 2);
        String minuteElement = hours[0].substring(2, 4);
        ret.startHour = Float.parseFloat(hourElement) + Float.parseFloat(minuteElement) / 60;
        hourElement = hours[1].substring(0, 2);
        minuteElement = hours[1].substring(2, 4);
        ret.endHour = Float.parseFloat(hourElement) + Float.parseFloat(minuteElement) / 60;
        return ret;
    }

    /**
     * Splits on commas and parses each piece, so "FES:0830-1200,FES:1500-1900" yields two
     * intervals.
     */
    public static OpenInterval[] parseList(@NonNull String intervalList) {
        String[] intervals = intervalList.split(",");
        OpenInterval ret[] = new OpenInterval[intervals.length];
        for (int i = 0; i < intervals.length; i++)
            ret[i] = OpenInterval.parse(intervals[i]);

        return ret;
    }

    public DayType dayType;
    public float startHour;
    public float endHour;

    public boolean include(DayType dayType, float hour) {
        boolean ret = false;
        if (dayType == this.dayType) {
            // When start is not below end, the interval wraps past midnight: 22.0 to 6.0 includes
            // 23 and 5 but not 12. Equal start and end also take this branch and match every hour.
            if (this.startHour < this.endHour)
                ret = hour >= this.startHour && hour <= this.endHour;
            else
                ret = hour >= this.startHour || hour <= this.endHour;
        }
        return ret;
    }

    public enum DayType {
        WORKING, PREHOLIDAY, HOLIDAY, POSTHOLIDAY;

        static DayType fromString(String what) {
            // Matching ignores case, and any unrecognised code maps to WORKING.
            if ("PRE".equalsIgnoreCase(what)) return PREHOLIDAY;
            else if ("FES".equalsIgnoreCase(what)) return HOLIDAY;
            else if ("POS".equalsIgnoreCase(what)) return POSTHOLIDAY;
            else return WORKING;
        }
    }
}
