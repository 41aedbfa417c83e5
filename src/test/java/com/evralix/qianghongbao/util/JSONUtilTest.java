/*
 * Checks that JSONUtil's getters return defaults instead of throwing. One test runs every getter
 * over a null object, a missing key and a key holding JSON null. The other test checks getJSON on
 * plain strings and on string values that may or may not parse as JSON.
 */
package com.evralix.qianghongbao.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JSONUtil on missing keys, JSON nulls and null objects: defaults, never a throw. */
@RunWith(RobolectricTestRunner.class)
public class JSONUtilTest {

    @Test
    public void missingKeysAndNullObjectsGiveDefaults() throws Exception {
        // The value of bad only starts like JSON, so the test below can check the parse-failure
        // case. The key s is never read.
        JSONObject obj = new JSONObject("{\"n\":null,\"s\":\"x\",\"bad\":\"{oops\"}");
        for (JSONObject o : new JSONObject[]{null, obj}) {
            // A key holding JSON null must act like an absent key: numbers come back as 0, strings
            // as empty, arrays as empty but not null, and getJSON as null.
            for (String key : new String[]{"missing", "n"}) {
                assertEquals(0, JSONUtil.getInt(o, key));
                assertEquals(0L, JSONUtil.getLong(o, key));
                assertEquals(0d, JSONUtil.getDouble(o, key), 0d);
                assertEquals("", JSONUtil.getString(o, key));
                // getJSONArray returns a Java array, which has a length field, while getJSONArray1
                // returns a JSONArray, which has length(). Neither may be null.
                assertEquals(0, JSONUtil.getJSONArray(o, key).length);
                assertEquals(0, JSONUtil.getJSONArray1(o, key).length());
                assertTrue(JSONUtil.getStringList(o, key).isEmpty());
                assertNull(JSONUtil.getJSON(o, key));
            }
        }
        assertNull(JSONUtil.getJSONByIndex(null, 0));
    }

    @Test
    public void getJSONIsNullWhenUnparsable() throws Exception {
        assertNull(JSONUtil.getJSON((String) null));
        assertNull(JSONUtil.getJSON(""));
        assertNull(JSONUtil.getJSON("not json"));
        assertNull(JSONUtil.getJSON(new JSONObject("{\"bad\":\"{oops\"}"), "bad"));
        assertEquals(1, JSONUtil.getJSON("{\"a\":1}").getInt("a"));
        // A string value that holds escaped JSON is parsed into an object, so nested JSON sent as
        // text can be read in one call.
        assertEquals(2, JSONUtil.getJSON(new JSONObject("{\"c\":\"{\\\"b\\\":2}\"}"), "c").getInt("b"));
    }
}
