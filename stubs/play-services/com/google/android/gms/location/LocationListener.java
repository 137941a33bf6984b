// Stand-in for Google Play services (not available here): see stubs/README.md.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
