/*
 * Runs NetUtil.parseConfig three times against the one Config object, then reads back the JSON
 * stored in shared preferences. Each step relies on the state the step before it left, so these
 * calls cannot be reordered or split into separate tests unless the values are set up again.
 */
package com.evralix.qianghongbao.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evralix.qianghongbao.QianghongbaoApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NetUtil.parseConfig -> Config: the user_info keys "1".."20", merging of a partial config, no config. */
@RunWith(RobolectricTestRunner.class)
public class ConfigParseTest {

    @Test
    public void parseConfigFillsMergesAndIgnoresMissingConfig() throws Exception {
        // The keys under user_info are numbers written as strings. Key 7 is sent but never
        // checked, and keys 5, 6 and 10 to 18 are left out.
        NetUtil.parseConfig(new JSONObject("{\"result\":0,\"config\":{"
                + "\"user_info\":{\"1\":1234,\"2\":56,\"3\":2,\"4\":1893456000000,\"7\":\"http://img/h.png\","
                + "\"8\":\"oWX123\",\"9\":\"小明\",\"13\":\"INV9\",\"19\":3,\"20\":4},"
                + "\"user_mailbox\":7,\"qhbFunction\":1}}"));
        // The later checks reuse c after further parses, so getInstance must keep returning the
        // same object that parseConfig writes into.
        Config c = Config.getInstance();
        assertEquals(1234, c.user_balance);
        assertEquals(56, c.user_balance_nb);
        assertEquals(2, c.user_vip_type);
        // This value is larger than the int range, so the expected value has to be a long literal.
        assertEquals(1893456000000L, c.user_vip_end_date);
        assertEquals("oWX123", c.user_wx_openid);
        assertEquals("小明", c.user_name);
        assertEquals("INV9", c.user_invite_code);
        assertEquals(3, c.merHongBaoCount);
        assertEquals(4, c.taskHongBaoCount);
        assertEquals(7, c.user_mailbox);
        assertTrue(c.qhbFunction);

        // A partial config changes only the keys it holds.
        NetUtil.parseConfig(new JSONObject("{\"config\":{\"user_info\":{\"2\":99},\"user_mailbox\":0}}"));
        assertEquals(99, c.user_balance_nb);
        assertEquals(0, c.user_mailbox);
        assertEquals(1234, c.user_balance);
        assertEquals(2, c.user_vip_type);
        assertEquals("oWX123", c.user_wx_openid);
        assertEquals("小明", c.user_name);
        assertTrue(c.qhbFunction);

        // An answer without config changes nothing.
        NetUtil.parseConfig(new JSONObject("{\"result\":0,\"user_info\":{\"1\":1}}"));
        assertEquals(1234, c.user_balance);
        assertEquals(99, c.user_balance_nb);

        // The merged config is kept for the next start.
        JSONObject saved = new JSONObject(QianghongbaoApp.getInstance().getSharedPreferences()
                .getString("lucky_money_config", "{}"));
        // The stored JSON is the merge of both parses: key 1 comes from the first one, and key 2
        // and user_mailbox come from the second.
        assertEquals(1234, saved.getJSONObject("user_info").getInt("1"));
        assertEquals(99, saved.getJSONObject("user_info").getInt("2"));
        assertEquals(0, saved.getInt("user_mailbox"));
    }
}
