// Stand-in for Google Play services (not available here): see stubs/README.md.
package com.google.android.gms.maps.model;

/**
 * A marker icon, taken from a drawable or mipmap resource.
 */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
