/*
 * Keeps server-sent settings and user profile values in one lazily created instance. getInstance
 * builds it once and, when preferences are reachable, replays the stored JSON through update with
 * save false, so loading does not write back. update copies each present key into its public
 * field, deep-merges the whole input into mConfigJson, and with save true writes that merged JSON
 * to preferences. Because the merged JSON is what gets saved, a later partial update does not
 * erase keys saved earlier. getInstance locks on the class and update on the instance.
 */
package com.evralix.qianghongbao.util;

import android.content.SharedPreferences;

import com.evralix.qianghongbao.QianghongbaoApp;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's "config" object held in memory (singleton). update() reads the keys present in a
 * config JSON and leaves the other fields as they were; with save = true the merged config is also
 * kept in the app's preferences (key "lucky_money_config") and read back on the first getInstance().
 *
 * config.user_info is keyed by ResponseDictionaries: "1" balance (fen), "2" NB, "3" VIP level,
 * "4" VIP end (ms), "7" head image, "8" WeChat open id, "9" nick name, "10" gender, "11" province,
 * "12" city, "13" invite code, "19" merchant hongbao count, "20" task hongbao count. The other
 * fields are read from config keys of the same name as the field; config_categories from
 * config.categories (array of {"id": int}).
 */
public class Config {
    private static final String TAG = "[LM-CONFIG]";
    private static final String PREF_KEY_CONFIG = "lucky_money_config";

    private static Config INSTANCE;

    /**
     * Each field keeps its value until a config JSON carrying its key reaches update.
     */
    public int user_balance = 0;
    public int user_balance_nb = 0;
    public int user_vip_type = 0;
    public long user_vip_end_date = 0;
    public int user_mailbox = 0;
    public int user_shake_left = 0;
    public String user_wx_openid = "";
    public String user_invite_code = "";
    public String user_headimg = "";
    public String user_name = "";
    public int user_gender = 0;
    public int user_age = 0;
    public String user_province = "";
    public String user_city = "";
    public String user_signature = "";
    public String user_album_1s = "";
    public String user_album_2s = "";
    public String user_album_3s = "";
    public String user_album_4s = "";
    public int user_state = 0;
    public String notification_msg = "";
    public String notification_url = "";
    public int taskHongBaoCount = 0;
    public int merHongBaoCount = 0;
    public boolean qhbFunction = false;
    public boolean qrAccess = false;
    public String shareThumb = "";
    public String shareUrl = "";
    /**
     * Replaced as a whole list, not appended to, whenever a config carries categories; an empty
     * array yields an empty list.
     */
    public List<TaskCategory> config_categories = new ArrayList<TaskCategory>();

    /**
     * Union of every config passed to update, including the one restored at startup; this merged
     * JSON is what gets saved, not the individual fields.
     */
    private JSONObject mConfigJson = new JSONObject();

    private Config() {
    }

    /**
     * Only the first call creates and restores the instance; if the app instance is not yet
     * available, the config starts from defaults and is not restored on later calls.
     */
    public static synchronized Config getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Config();
            SharedPreferences pref = getPreferences();
            if (pref != null) {
                String saved = pref.getString(PREF_KEY_CONFIG, "");
                if (!saved.equals("")) {
                    // The text came from preferences, so it is not written back, but mergeInto
                    // still seeds mConfigJson so the next saving update keeps these keys.
                    INSTANCE.update(saved, false);
                }
            }
        }
        return INSTANCE;
    }

    /** Takes the keys present in the config JSON; save = true also stores the merged config. */
    public synchronized void update(String configJson, boolean save) {
        // Empty or invalid text returns before any field or the merged JSON is touched.
        JSONObject config = JSONUtil.getJSON(configJson);
        if (config == null) {
            L.w(TAG, "update: not a config object");
            return;
        }

        // user_info may be a nested object or a string holding one, since this JSONUtil.getJSON
        // overload parses string values.
        JSONObject userInfo = JSONUtil.getJSON(config, "user_info");
        if (userInfo != null) {
            // has() is true even for a key holding JSON null, and JSONUtil then returns 0 or "",
            // so an explicit null resets the field.
            if (userInfo.has(ResponseDictionaries.EXT_BALANCE_JF)) user_balance = JSONUtil.getInt(userInfo, ResponseDictionaries.EXT_BALANCE_JF);
            if (userInfo.has(ResponseDictionaries.EXT_BALANCE_NB)) user_balance_nb = JSONUtil.getInt(userInfo, ResponseDictionaries.EXT_BALANCE_NB);
            if (userInfo.has(ResponseDictionaries.EXT_VIP_LEVEL)) user_vip_type = JSONUtil.getInt(userInfo, ResponseDictionaries.EXT_VIP_LEVEL);
            if (userInfo.has(ResponseDictionaries.EXT_VIP_END_TIME)) user_vip_end_date = JSONUtil.getLong(userInfo, ResponseDictionaries.EXT_VIP_END_TIME);
            if (userInfo.has(ResponseDictionaries.EXT_HEADIMG_URL_SMALL)) user_headimg = JSONUtil.getString(userInfo, ResponseDictionaries.EXT_HEADIMG_URL_SMALL);
            if (userInfo.has(ResponseDictionaries.EXT_WX_OPEN_ID)) user_wx_openid = JSONUtil.getString(userInfo, ResponseDictionaries.EXT_WX_OPEN_ID);
            if (userInfo.has(ResponseDictionaries.EXT_WX_NICK_NAME)) user_name = JSONUtil.getString(userInfo, ResponseDictionaries.EXT_WX_NICK_NAME);
            if (userInfo.has(ResponseDictionaries.EXT_WX_GENDER)) user_gender = JSONUtil.getInt(userInfo, ResponseDictionaries.EXT_WX_GENDER);
            if (userInfo.has(ResponseDictionaries.EXT_WX_PROVINCE)) user_province = JSONUtil.getString(userInfo, ResponseDictionaries.EXT_WX_PROVINCE);
            if (userInfo.has(ResponseDictionaries.EXT_WX_CITY)) user_city = JSONUtil.getString(userInfo, ResponseDictionaries.EXT_WX_CITY);
            if (userInfo.has(ResponseDictionaries.EXT_INVITE_CODE)) user_invite_code = JSONUtil.getString(userInfo, ResponseDictionaries.EXT_INVITE_CODE);
            if (userInfo.has(ResponseDictionaries.EXT_COUNT_MERCHANT_HONGBAO)) merHongBaoCount = JSONUtil.getInt(userInfo, ResponseDictionaries.EXT_COUNT_MERCHANT_HONGBAO);
            if (userInfo.has(ResponseDictionaries.EXT_COUNT_TASK_HONGBAO)) taskHongBaoCount = JSONUtil.getInt(userInfo, ResponseDictionaries.EXT_COUNT_TASK_HONGBAO);
        }

        if (config.has("user_mailbox")) user_mailbox = JSONUtil.getInt(config, "user_mailbox");
        if (config.has("user_shake_left")) user_shake_left = JSONUtil.getInt(config, "user_shake_left");
        if (config.has("user_age")) user_age = JSONUtil.getInt(config, "user_age");
        if (config.has("user_signature")) user_signature = JSONUtil.getString(config, "user_signature");
        if (config.has("user_album_1s")) user_album_1s = JSONUtil.getString(config, "user_album_1s");
        if (config.has("user_album_2s")) user_album_2s = JSONUtil.getString(config, "user_album_2s");
        if (config.has("user_album_3s")) user_album_3s = JSONUtil.getString(config, "user_album_3s");
        if (config.has("user_album_4s")) user_album_4s = JSONUtil.getString(config, "user_album_4s");
        if (config.has("user_state")) user_state = JSONUtil.getInt(config, "user_state");
        if (config.has("notification_msg")) notification_msg = JSONUtil.getString(config, "notification_msg");
        if (config.has("notification_url")) notification_url = JSONUtil.getString(config, "notification_url");
        // getBoolean accepts JSON booleans, numbers and numeric text, so "1" turns the flag on and
        // "0" turns it off.
        if (config.has("qhbFunction")) qhbFunction = getBoolean(config, "qhbFunction");
        if (config.has("qrAccess")) qrAccess = getBoolean(config, "qrAccess");
        if (config.has("shareThumb")) shareThumb = JSONUtil.getString(config, "shareThumb");
        if (config.has("shareUrl")) shareUrl = JSONUtil.getString(config, "shareUrl");
        // Entries that are not objects are dropped by getJSONArray; an entry without id becomes
        // category 0.
        if (config.has("categories")) {
            List<TaskCategory> categories = new ArrayList<TaskCategory>();
            for (JSONObject category : JSONUtil.getJSONArray(config, "categories")) {
                categories.add(new TaskCategory(JSONUtil.getInt(category, "id")));
            }
            config_categories = categories;
        }

        // The merge runs whether or not save is set, so keys from unsaved updates are included in
        // the next save.
        mergeInto(mConfigJson, config);
        if (save) {
            SharedPreferences pref = getPreferences();
            if (pref != null) {
                // commit() writes synchronously, so the preferences hold the merged JSON before
                // update returns.
                pref.edit().putString(PREF_KEY_CONFIG, mConfigJson.toString()).commit();
            }
        }
    }

    /**
     * Nested objects on both sides are merged key by key; any other value, arrays included,
     * replaces the target's. E.g. {user_info:{1:5,2:3}} merged with {user_info:{1:9}} gives
     * {user_info:{1:9,2:3}}.
     */
    private static void mergeInto(JSONObject target, JSONObject source) {
        java.util.Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = source.opt(key);
            try {
                Object old = target.opt(key);
                if (value instanceof JSONObject && old instanceof JSONObject) {
                    mergeInto((JSONObject) old, (JSONObject) value);
                } else {
                    target.put(key, value);
                }
            } catch (org.json.JSONException e) {
                L.e(TAG, e.getMessage());
            }
        }
    }

    /** true for a JSON true, a non-zero number, or the text "true" / a non-zero number. */
    private static boolean getBoolean(JSONObject obj, String key) {
        Object value = obj.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // intValue truncates, so 0.5 becomes 0 and yields false.
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.equalsIgnoreCase("true")) {
                return true;
            }
            try {
                // Text that is neither "true" nor an integer, such as "yes", gives false.
                return Integer.parseInt(s) != 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        // null, JSON null, objects and arrays all give false.
        return false;
    }

    private static SharedPreferences getPreferences() {
        QianghongbaoApp app = QianghongbaoApp.getInstance();
        // null before the application instance exists; both callers then skip reading or writing
        // preferences.
        return app == null ? null : app.getSharedPreferences();
    }
}
