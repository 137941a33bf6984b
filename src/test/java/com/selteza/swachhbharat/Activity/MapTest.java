/*
 * Robolectric tests for the nearby pumps map around a device placed in Pune. They check the 2000
 * radius circle at the device, the "You are here" marker, the pump markers with icons and tags,
 * the info dialog a marker opens, and its review and navigation actions. They also check
 * recentring on my location, and that a location fix given before the map is ready is used once it
 * is.
 */
package com.selteza.swachhbharat.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.selteza.swachhbharat.AppTest;
import com.selteza.swachhbharat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class MapTest extends AppTest {

    /**
     * Five markers means the device's own marker plus four pump markers.
     */
    private MapActivity mapNearPune() {
        loggedInAs(REGISTERED);
        deviceAt(18.5204, 73.8567);
        MapActivity map = open(MapActivity.class);
        waitFor(() -> map.googleMap != null && map.googleMap.getMarkers().size() == 5);
        return map;
    }

    /**
     * Finds a marker by exact title, failing the test with the title named if none matches.
     */
    private static Marker marker(MapActivity map, String title) {
        for (Marker marker : map.googleMap.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    @Test
    public void nearbyPumpsAreMarkedAndAMarkerOpensItsReview() {
        MapActivity map = mapNearPune();
        Circle circle = map.googleMap.getCircles().get(0);
        // Circle radius 2000 with no tolerance, centred on the device latitude to within 1e-6.
        assertEquals(2000, circle.getRadius(), 0);
        assertEquals(18.5204, circle.getCenter().latitude, 1e-6);
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.googleMap.getMarkers()) {
            titles.add(marker.getTitle());
        }
        // Order matters: the device marker first, then the pumps.
        assertEquals(List.of("You are here", "Shivaji Nagar HP Service Station", "Deccan HP Petrol Pump",
                "Swargate Indian Oil", "Camp Bharat Petroleum"), titles);
        assertEquals(R.mipmap.ic_marker_ii, marker(map, "Swargate Indian Oil").getIcon().getResourceId());
        // A pump of a company without an icon is listed but gets no marker, and takes no tag.
        assertEquals(5, map.pumpList.size());
        // The tag is two comma-separated values, held only by markers that have an icon.
        assertEquals("IOD1001,ii", marker(map, "Swargate Indian Oil").getTag());

        marker(map, "Swargate Indian Oil").getView().performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Swargate Indian Oil", ((TextView) info.findViewById(R.id.pumpName)).getText().toString());
        // The dialog's dealer key "IOC2001" differs from the first part of the marker's tag
        // "IOD1001,ii".
        assertEquals("IOC2001", ((TextView) info.findViewById(R.id.dealerKey)).getText().toString());

        info.findViewById(R.id.cardview_review).performClick();
        // Waits for the start, since it doesn't happen at once on the click; the pump details
        // travel as a serializable HashMap under "pumpDetailMap".
        waitFor(() -> shadowOf(map).peekNextStartedActivity() != null);
        Intent detail = shadowOf(map).getNextStartedActivity();
        assertEquals(PetrolPumpDetailActivity.class, classOf(detail));
        assertEquals("PESO/MH/1101", ((java.util.HashMap<?, ?>) detail.getSerializableExtra("pumpDetailMap")).get("licenseNumber"));
    }

    @Test
    public void navigationHandsTheRouteToMapsAndMyLocationRecentres() {
        MapActivity map = mapNearPune();
        // Clicking the marker centres the camera on the pump at latitude 18.515.
        marker(map, "Camp Bharat Petroleum").getView().performClick();
        assertEquals(18.515, map.googleMap.getCameraTarget().latitude, 1e-6);
        ShadowDialog.getLatestDialog().findViewById(R.id.cardview_navigation).performClick();

        Intent route = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertEquals("com.google.android.apps.maps", route.getComponent().getPackageName());
        // The navigation intent targets the Google Maps package with the pump 18.515,73.87 as
        // daddr.
        assertEquals("http://maps.google.com/maps?f=d&daddr=18.515,73.87&dirflg=d&layer=t", route.getDataString());

        // My location recentres on the device at 18.5204 with zoom 13.
        map.findViewById(R.id.my_location).performClick();
        assertEquals(18.5204, map.googleMap.getCameraTarget().latitude, 1e-6);
        assertEquals(13f, map.googleMap.getZoom(), 0);
    }

    @Test
    public void aFixBeforeTheMapIsReadyIsShownOnceItIs() {
        loggedInAs(REGISTERED);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).create();
        MapActivity map = controller.get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.5204);
        fix.setLongitude(73.8567);
        map.onLocationChanged(fix);
        map.findViewById(R.id.my_location).performClick();

        controller.start().resume().visible();
        waitFor(() -> map.googleMap != null && map.googleMap.getMarkers().size() == 5);
        assertEquals(18.5204, map.googleMap.getCircles().get(0).getCenter().latitude, 1e-6);
    }
}
