/*
 * Lets a caller receive the whole Volley NetworkResponse. parseNetworkResponse wraps it unchanged,
 * with cache entries taken from its headers, and deliverResponse, which Volley calls on the main
 * thread, passes it to the listener. Errors go to the error listener handed to the superclass.
 */
package com.selteza.swachhbharat.Utility;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A Volley request that hands the raw NetworkResponse, status code and body, to its listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // No body parsing happens here, so the listener must read response.data and statusCode
        // itself.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
