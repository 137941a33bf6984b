// Stand-in for Google Play services (not available here): see stubs/README.md.
package com.google.android.gms.maps.model;

import android.view.View;

/**
 * A marker on the map, shown by its view in the map fragment.
 */
public final class Marker {

    private final MarkerOptions options;
    private final View view;
    private Object tag;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, View view) {
        this.options = options;
        this.view = view;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    /** The view that shows this marker on the map; a tap on it is a tap on the marker. */
    public View getView() {
        return view;
    }

    public void setAnchor(float anchorU, float anchorV) {
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
