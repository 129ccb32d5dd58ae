/*
 * A Volley JSON request whose parsing step decodes the raw response body as UTF-8 and builds a
 * JSONObject from it. Cache metadata still comes from the response headers. Any decoding or JSON
 * failure becomes a ParseError, which Volley routes to the error listener passed to the
 * constructor.
 */
package com.cyvolio.vip.swjsq;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@code JsonObjectRequest} that decodes the response body as UTF-8.
 */
class BandwidthJsonRequest extends JsonObjectRequest {

    final AccelerateManager owner;

    BandwidthJsonRequest(AccelerateManager manager, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
        owner = manager;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            // The charset is fixed, so a body sent in another charset is still read as UTF-8.
            jsonString = new String(response.data, "UTF-8");
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException is a checked exception, so it must be caught even
            // though every Java platform supports UTF-8.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
