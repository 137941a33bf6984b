/*
 * Holds one Volley RequestQueue for the whole process, created on the first getInstance call.
 */
package com.selteza.swachhbharat.NetworkRequest;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app-wide Volley request queue.
 */
public class MyVolley {

    private static MyVolley instance;
    private final RequestQueue requestQueue;

    private MyVolley(Context context) {
        // Uses the application context so the queue does not keep an activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * synchronized so that two threads calling at the same time still create only one instance;
     * calls after the first ignore their context.
     */
    public static synchronized MyVolley getInstance(Context context) {
        if (instance == null) {
            instance = new MyVolley(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
