package com.gallelor.sanitap.support.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple utility class to safely access JSON keys
 */
public class JSONUtils {

    /**
     * Returns defaultValue when the key is missing, when it holds JSON null, or when getString
     * throws a JSONException; otherwise returns the stored value as a String.
     */
    public static String getSafeString(JSONObject object, String key, String defaultValue) {
        try {
            if (!object.isNull(key))
                return object.getString(key);
            else
                return defaultValue;
        } catch (JSONException ignored) {
            return defaultValue;
        }
    }
}
