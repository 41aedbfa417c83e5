package com.evralix.qianghongbao.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe reads from org.json objects. A null object or a missing / null key gives 0, "", an empty
 * array or list; the getJSON methods give null.
 */
public class JSONUtil {

    public static int getInt(JSONObject obj, String key) {
        return getInt(obj, key, 0);
    }

    public static int getInt(JSONObject obj, String key, int defValue) {
        if (obj == null || key == null || obj.isNull(key)) {
            return defValue;
        }
        return obj.optInt(key, defValue);
    }

    public static long getLong(JSONObject obj, String key) {
        if (obj == null || key == null || obj.isNull(key)) {
            return 0L;
        }
        return obj.optLong(key, 0L);
    }

    public static double getDouble(JSONObject obj, String key) {
        if (obj == null || key == null || obj.isNull(key)) {
            return 0d;
        }
        double value = obj.optDouble(key, 0d);
        return Double.isNaN(value) ? 0d : value;
    }

    public static String getString(JSONObject obj, String key) {
        if (obj == null || key == null || obj.isNull(key)) {
            return "";
        }
        return obj.optString(key, "");
    }

    /** Parses a JSON object text; null when the text is null, empty or not a JSON object. */
    public static JSONObject getJSON(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The child object under the key (an object, or a text holding one); null when missing. */
    public static JSONObject getJSON(JSONObject obj, String key) {
        if (obj == null || key == null || obj.isNull(key)) {
            return null;
        }
        Object value = obj.opt(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            return getJSON((String) value);
        }
        return null;
    }

    /** The array under the key as JSONObject[] (non-object items skipped); empty when missing. */
    public static JSONObject[] getJSONArray(JSONObject obj, String key) {
        JSONArray array = getJSONArray1(obj, key);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(item);
            }
        }
        return list.toArray(new JSONObject[list.size()]);
    }

    /** Same as getJSONArray: never null. */
    public static JSONObject[] getJSONArray2(JSONObject obj, String key) {
        return getJSONArray(obj, key);
    }

    /** The JSONArray under the key; an empty JSONArray when missing. */
    public static JSONArray getJSONArray1(JSONObject obj, String key) {
        if (obj == null || key == null || obj.isNull(key)) {
            return new JSONArray();
        }
        Object value = obj.opt(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof String) {
            try {
                return new JSONArray((String) value);
            } catch (JSONException e) {
                return new JSONArray();
            }
        }
        return new JSONArray();
    }

    /** The object at the index; null when out of range or not an object. */
    public static JSONObject getJSONByIndex(JSONArray array, int index) {
        if (array == null) {
            return null;
        }
        return array.optJSONObject(index);
    }

    /** The array under the key as strings; empty when missing. */
    public static List<String> getStringList(JSONObject obj, String key) {
        JSONArray array = getJSONArray1(obj, key);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            if (!array.isNull(i)) {
                list.add(array.optString(i, ""));
            }
        }
        return list;
    }
}
