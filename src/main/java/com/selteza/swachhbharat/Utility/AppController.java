package com.selteza.swachhbharat.Utility;

import android.app.Application;

import com.android.volley.Request;
import com.selteza.swachhbharat.NetworkRequest.MyVolley;

/**
 * The app's Application. Requests given to it go to the same queue as MyVolley's.
 */
public class AppController extends Application {

    private static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        MyVolley.getInstance(this).addToRequestQueue(request);
    }
}
