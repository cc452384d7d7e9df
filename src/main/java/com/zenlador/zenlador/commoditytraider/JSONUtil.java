/*
 * Wraps org.json reads and writes so callers need no try/catch. Each getter returns the caller's
 * default when the key is missing or its value cannot be read as the requested type, and each
 * safePut logs an error instead of throwing. Dates are read from integer arrays rather than
 * strings.
 */
package com.zenlador.zenlador.commoditytraider;

import android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONUtil {
    /**
     * Returns the default only when getString throws, for instance when the key is absent.
     */
    public static String safeGetString(JSONObject object,
                                       String key,
                                       String defaultValue) {
        try {
            return object.getString(key);
        } catch (JSONException ex) {
            return defaultValue;
        }
    }

    public static JSONArray safeGetArray(JSONObject object,
                                         String key,
                                         JSONArray defaultValue) {
        try {
            return object.getJSONArray(key);
        } catch (JSONException ex) {
            return defaultValue;
        }
    }

    public static JSONArray safeGetArray(JSONObject object,
                                         String key) {
        // A fresh empty array is made on each call, so callers can loop over the result without a
        // null check, and changes to it do not carry over between calls.
        return safeGetArray(object, key, new JSONArray());
    }

    // Accepts [year, month, day] or [year, month, day, hour, minute] with a 1-based month
    public static Calendar safeGetDateTime(JSONObject object,
                                           String key,
                                           Calendar defaultValue) {
        try {
            // Calendar.getInstance starts at the current time, so fields that set does not touch
            // keep their current values. In the five-part form these are seconds and milliseconds;
            // in the three-part form, hour and minute as well.
            Calendar calendar = Calendar.getInstance();
            JSONArray dateArray = object.getJSONArray(key);
            // Subtracting one maps to Calendar's 0-based months, so [y, 3, 15] sets month index 2.
            // Any length other than 3 or 5, including an empty array, returns the default.
            if (dateArray.length() == 5)
                calendar.set(dateArray.getInt(0),
                             dateArray.getInt(1) - 1,
                             dateArray.getInt(2),
                             dateArray.getInt(3),
                             dateArray.getInt(4));
            else if (dateArray.length() == 3)
                calendar.set(dateArray.getInt(0),
                             dateArray.getInt(1) - 1,
                             dateArray.getInt(2));
            else
                return defaultValue;
            return calendar;
        } catch (JSONException ex) {
            return defaultValue;
        }
    }

    public static Calendar safeGetDateTime(JSONObject object,
                                           String key) {
        // The default is the current time, created per call, so a missing or malformed date reads
        // as now.
        return safeGetDateTime(object, key, Calendar.getInstance());
    }

    public static Double safeGetDouble(JSONObject object,
                                       String key,
                                       Double defaultValue) {
        try {
            // A missing key, or a value that cannot be read as a number, yields defaultValue,
            // which may be null.
            return object.getDouble(key);
        } catch (JSONException ex) {
            return defaultValue;
        }
    }

    public static void safePut(JSONObject object,
                               String name,
                               String value) {
        try {
            // JSONObject.put throws for a null name or, for Float values, a NaN or infinite
            // number; those cases are logged under LOG_TAG and the object is left unchanged.
            object.put(name, value);
        } catch (JSONException ex) {
            Log.e(LOG_TAG, "Unable to put value - it's a BUG!");
        }
    }

    public static void safePut(JSONObject object,
                               String name,
                               Boolean value) {
        try {
            object.put(name, value);
        } catch (JSONException ex) {
            Log.e(LOG_TAG, "Unable to put value - it's a BUG!");
        }
    }

    public static void safePut(JSONObject object,
                               String name,
                               Float value) {
        try {
            object.put(name, value);
        } catch (JSONException ex) {
            Log.e(LOG_TAG, "Unable to put value - it's a BUG!");
        }
    }

    public static void safePut(JSONObject object,
                               String name,
                               Integer value) {
        try {
            object.put(name, value);
        } catch (JSONException ex) {
            Log.e(LOG_TAG, "Unable to put value - it's a BUG!");
        }
    }

    public static void safePut(JSONObject object,
                               String name,
                               JSONArray value) {
        try {
            object.put(name, value);
        } catch (JSONException ex) {
            Log.e(LOG_TAG, "Unable to put value - it's a BUG!");
        }
    }

    private static String LOG_TAG = "JSONUtil";
}
