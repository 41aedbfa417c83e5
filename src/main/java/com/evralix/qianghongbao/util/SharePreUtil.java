/*
 * saveList turns each map into a JSON object, collects them in a JSON array and writes that text
 * under the key. getList parses the text back into fresh HashMaps, so list order survives the
 * round trip but key order within a map does not.
 */
package com.evralix.qianghongbao.util;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stores a list of string maps under one key, as a JSON array of objects.
 */
public class SharePreUtil {

    public static void saveList(SharedPreferences pref, String key, List<Map<String, String>> list) {
        JSONArray array = new JSONArray();
        // A null or empty list is saved as "[]", which getList reads back as an empty list.
        if (list != null) {
            for (Map<String, String> map : list) {
                JSONObject obj = new JSONObject();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    try {
                        // A null value is stored as "", so it comes back from getList as an empty
                        // string rather than as null.
                        obj.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                array.put(obj);
            }
        }
        // commit writes synchronously on the calling thread and replaces whatever was stored under
        // the key.
        pref.edit().putString(key, array.toString()).commit();
    }

    /** The stored list, empty when nothing (or nothing readable) is stored under the key. */
    public static List<Map<String, String>> getList(SharedPreferences pref, String key) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        String strJson = pref.getString(key, "");
        if (strJson == null || strJson.equals("")) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(strJson);
            for (int i = 0; i < array.length(); i++) {
                // Elements that are not objects are skipped instead of failing the whole read.
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                Map<String, String> map = new HashMap<String, String>();
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    map.put(k, obj.optString(k, ""));
                }
                list.add(map);
            }
        } catch (JSONException e) {
            // Text that is not a JSON array leaves the list empty.
            e.printStackTrace();
        }
        return list;
    }
}
