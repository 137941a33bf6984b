// Stand-in for Google Play services (not available here): see stubs/README.md.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Delivers the device's location as Android's LocationManager knows it: the last fix of the GPS
 * or network provider at once, then each new fix, until the client disconnects.
 */
public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        final LocationManager locationManager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        final android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (client.isConnected()) {
                    listener.onLocationChanged(location);
                }
            }
        };
        Location lastFix = null;
        for (String provider : PROVIDERS) {
            if (lastFix == null) {
                lastFix = locationManager.getLastKnownLocation(provider);
            }
            try {
                locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, forward, Looper.getMainLooper());
            } catch (IllegalArgumentException noSuchProvider) {
                // This device lacks the provider.
            }
        }
        client.onDisconnect(new Runnable() {
            @Override
            public void run() {
                locationManager.removeUpdates(forward);
            }
        });
        if (lastFix != null) {
            final Location fix = lastFix;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    forward.onLocationChanged(fix);
                }
            });
        }
    }
}
