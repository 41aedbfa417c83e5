package com.evralix.qianghongbao.util;

import org.json.JSONObject;

/**
 * Helpers for server responses.
 */
public class NetUtil {
    private static final String TAG = "[LM-NET]";

    /** Takes response.config (if there is one) into Config and keeps it in the preferences. */
    public static void parseConfig(JSONObject response) {
        JSONObject config = JSONUtil.getJSON(response, "config");
        if (config == null) {
            L.i(TAG, "parseConfig: no config in response");
            return;
        }
        Config.getInstance().update(config.toString(), true);
    }
}
