/*
 * Copies the caller's parameters once, at construction, into the request's own map. Volley later
 * form-encodes that map as the body in UTF-8. The reply is decoded into a JSONObject, and a bad
 * charset or malformed JSON becomes a ParseError for the error listener.
 */
package com.evralix.qianghongbao.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that sends its parameter map as a UTF-8 form body
 * (application/x-www-form-urlencoded, a null value sent as "") and answers the body as a JSONObject.
 */
public class NiuniuJSONObjectRequest extends Request<JSONObject> {

    private static final String PROTOCOL_CHARSET = "UTF-8";

    private final Response.Listener<JSONObject> mListener;
    private final Map<String, String> mParams;

    public NiuniuJSONObjectRequest(int method, String url, Map<String, String> params,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        // Every call is a POST to a shared endpoint (cmd.jsp ...): an answer must not come from the cache.
        setShouldCache(false);
        // The private copy means later changes to the caller's map do not reach the body. Volley's
        // encoder cannot take a null key or value, so null keys are dropped and null values become
        // "": {"a": null} is sent as "a=".
        mParams = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null) {
                    mParams.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
        }
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected String getParamsEncoding() {
        return PROTOCOL_CHARSET;
    }

    @Override
    public String getBodyContentType() {
        // Must name the same charset that getParamsEncoding returns, because the body bytes are
        // encoded with that one.
        return "application/x-www-form-urlencoded; charset=" + PROTOCOL_CHARSET;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // A reply with no charset in its header is read as UTF-8 here, not as Volley's
            // ISO-8859-1 default.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // A top-level JSON array or bare value is not an object, so it throws JSONException
            // and ends as a ParseError.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
