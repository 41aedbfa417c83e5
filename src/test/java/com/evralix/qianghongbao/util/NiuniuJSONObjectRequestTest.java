/*
 * Checks both sides of a Volley exchange for NiuniuJSONObjectRequest. The first test covers the
 * URL-encoded form body built from the parameter map. The second covers parseNetworkResponse,
 * which turns raw bytes and headers into either a JSONObject or a failed Response holding a
 * ParseError.
 */
package com.evralix.qianghongbao.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/** The form body NiuniuJSONObjectRequest sends and how it reads the JSON answer. */
@RunWith(RobolectricTestRunner.class)
public class NiuniuJSONObjectRequestTest {

    /**
     * The listeners are null because these tests only call getBody and parseNetworkResponse
     * directly, and no response is ever delivered.
     */
    private static NiuniuJSONObjectRequest request(Map<String, String> params) {
        return new NiuniuJSONObjectRequest(Request.Method.POST, "https://user.backend.example/cmd.jsp", params,
                null, null);
    }

    @Test
    public void sendsUtf8FormBody() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cmd", "login");
        params.put("nick", "红包 王");
        params.put("q", "a&b=c");
        params.put("昵称", "x");
        // A null value must still be sent, as a key followed by an empty value.
        params.put("token", null);
        NiuniuJSONObjectRequest req = request(params);

        assertEquals(Request.Method.POST, req.getMethod());
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", req.getBodyContentType());
        assertFalse(req.shouldCache());
        // The body is decoded as US-ASCII because form encoding leaves only ASCII bytes. Any raw
        // UTF-8 byte would turn into a replacement character and break the match.
        String body = new String(req.getBody(), "US-ASCII");
        // The parts are compared as sets because HashMap iteration order is unspecified. A space
        // becomes +, & and = become %26 and %3D, and non-ASCII keys and values become
        // percent-escaped UTF-8 bytes.
        assertEquals(new HashSet<String>(Arrays.asList("cmd=login", "nick=%E7%BA%A2%E5%8C%85+%E7%8E%8B",
                        "q=a%26b%3Dc", "%E6%98%B5%E7%A7%B0=x", "token=")),
                new HashSet<String>(Arrays.asList(body.split("&"))));
    }

    @Test
    public void parsesJsonAnswer() throws Exception {
        Map<String, String> utf8 = new HashMap<String, String>();
        utf8.put("Content-Type", "application/json; charset=UTF-8");
        Response<JSONObject> ok = request(null).parseNetworkResponse(
                new NetworkResponse("{\"result\":0,\"msg\":\"成功\"}".getBytes("UTF-8"), utf8));
        assertTrue(ok.isSuccess());
        assertEquals(0, ok.result.getInt("result"));
        assertEquals("成功", ok.result.getString("msg"));

        // No charset in the answer: read as UTF-8.
        Response<JSONObject> noCharset = request(null).parseNetworkResponse(
                new NetworkResponse("{\"msg\":\"红包\"}".getBytes("UTF-8"), new HashMap<String, String>()));
        // There is no Content-Type header here, so this text comes back intact only if the bytes
        // are decoded as UTF-8, not as HTTP's ISO-8859-1 default.
        assertEquals("红包", noCharset.result.getString("msg"));

        // A body that is not JSON, such as an HTML error page, must give a failed Response
        // carrying a ParseError instead of throwing.
        Response<JSONObject> bad = request(null).parseNetworkResponse(
                new NetworkResponse("<html>502</html>".getBytes("UTF-8"), utf8));
        assertFalse(bad.isSuccess());
        assertTrue(bad.error instanceof ParseError);
    }
}
