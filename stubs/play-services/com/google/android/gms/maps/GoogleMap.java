// Stand-in for Google Play services (not available here): see stubs/README.md.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what is put on the map (markers, circles, camera target and zoom, map type). Each marker
 * shows in the map view as a tappable row with its icon and title: a tap reaches the marker click
 * listener and, unless that consumes it, opens the info window; a tap on a marker whose info window
 * is open reaches the info-window click listener.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final ViewGroup mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float zoom = 2f;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap(ViewGroup mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        final TextView markerView = new TextView(mapView.getContext());
        final Marker marker = new Marker(options, markerView);
        markerView.setText(options.getTitle() == null ? "" : options.getTitle());
        if (options.getIcon() != null) {
            markerView.setCompoundDrawablesWithIntrinsicBounds(options.getIcon().getResourceId(), 0, 0, 0);
        }
        markerView.setPadding(8, 8, 8, 8);
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a marker whose info window is open goes to the info-window listener
                // here, while Google Maps fires that listener on a tap on the info window itself.
                if (marker.isInfoWindowShown()) {
                    if (onInfoWindowClickListener != null) {
                        onInfoWindowClickListener.onInfoWindowClick(marker);
                    }
                } else if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    cameraTarget = marker.getPosition();
                    marker.showInfoWindow();
                }
            }
        });
        mapView.addView(markerView);
        markers.add(marker);
        return marker;
    }

    /**
     * The circle is only stored and nothing is drawn, unlike Google Maps.
     */
    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    /** Removes every marker and circle. */
    public void clear() {
        mapView.removeAllViews();
        markers.clear();
        circles.clear();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
    }

    /**
     * Moves at once with no animation, unlike Google Maps.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The visible region: the camera target with a span that halves at each zoom level. */
    public Projection getProjection() {
        // A square span rather than a projection of the view's size: zoom 2 gives 90 degrees, 45
        // on each side of the target.
        double span = 360 / Math.pow(2, zoom);
        LatLngBounds bounds = new LatLngBounds(
                new LatLng(cameraTarget.latitude - span / 2, cameraTarget.longitude - span / 2),
                new LatLng(cameraTarget.latitude + span / 2, cameraTarget.longitude + span / 2));
        return new Projection(new VisibleRegion(bounds));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /**
     * Ignored in this stub, while Google Maps builds info windows from the adapter.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setIndoorEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getZoom() {
        return zoom;
    }
}
