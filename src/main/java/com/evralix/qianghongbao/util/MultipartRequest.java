/*
 * Owns one MultipartEntity that callers fill through getMultiPartEntity before the request is
 * queued. Volley then takes the body and its content type from that same entity, and decodes the
 * reply to a String for the listener.
 */
package com.evralix.qianghongbao.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Volley POST whose body is a multipart/form-data MultipartEntity; the answer is given as a String
 * (UTF-8 unless the response names another charset).
 */
public class MultipartRequest extends Request<String> {

    private final Response.Listener<String> mListener;
    private final MultipartEntity mMultiPartEntity = new MultipartEntity();

    public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        // Nothing is stored in or served from Volley's cache, so each POST reaches the server.
        setShouldCache(false);
    }

    public MultipartEntity getMultiPartEntity() {
        return mMultiPartEntity;
    }

    @Override
    public String getBodyContentType() {
        return mMultiPartEntity.getContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mMultiPartEntity.getBody();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset named in the reply's Content-Type when there is one; an unknown
            // name throws and is caught below.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Decodes with the platform default charset instead of failing the request.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
