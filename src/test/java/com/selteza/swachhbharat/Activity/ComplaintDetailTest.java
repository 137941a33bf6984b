/*
 * Robolectric tests for the complaint detail screen, opened with a complaint number from the local
 * backend. They check the pump name, the status and feedback text, how many images the pager
 * holds, the pump marker, and the satellite toggle. A third test clicks the satellite button
 * before the map exists. It also counts "Timer-" threads around the screen's lifetime.
 */
package com.selteza.swachhbharat.Activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.selteza.swachhbharat.AppTest;
import com.selteza.swachhbharat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ComplaintDetailTest extends AppTest {

    /**
     * Returns only once the toolbar title shows the requested number, so later reads see the
     * loaded complaint rather than an empty layout.
     */
    private ComplaintDetailActivity detail(String complaintNumber) {
        ComplaintDetailActivity screen = open(ComplaintDetailActivity.class,
                new Intent(app, ComplaintDetailActivity.class).putExtra("complaintNumber", complaintNumber));
        waitFor(() -> text(screen, R.id.toolbar_title).equals(complaintNumber));
        return screen;
    }

    @Test
    public void detailShowsStatusPumpImagesAndMap() {
        loggedInAs(REGISTERED);
        ComplaintDetailActivity screen = detail("CMP-1005");
        assertEquals("Koregaon Park Shell", text(screen, R.id.petrol_pump_Tv));
        assertEquals("Pending", text(screen, R.id.comlaint_status_tv));
        assertEquals("NA", text(screen, R.id.feedback_tv));
        assertEquals(3, ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount());

        waitFor(() -> screen.googleMap != null);
        Marker pump = screen.googleMap.getMarkers().get(0);
        assertEquals(18.5362, pump.getPosition().latitude, 1e-6);
        assertEquals(R.mipmap.ic_marker_shell, pump.getIcon().getResourceId());
        // The same button toggles: the first click gives satellite, the second gives normal again.
        screen.findViewById(R.id.satellite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, screen.googleMap.getMapType());
        screen.findViewById(R.id.satellite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, screen.googleMap.getMapType());
        assertEquals(1, ((ViewPager) detail("CMP-1010").findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void statusLettersAndFeedbackAreShownAsText() {
        loggedInAs(REGISTERED);
        String[][] cases = {{"CMP-1008", "Acknowledged"}, {"CMP-1010", "Under Process"},
                {"CMP-1002", "Closed"}, {"CMP-1012", "Discarded"}};
        for (String[] complaint : cases) {
            assertEquals(complaint[1], text(detail(complaint[0]), R.id.comlaint_status_tv));
        }
        assertEquals("Dissatisfied", text(detail("CMP-1002"), R.id.feedback_tv));
    }

    @Test
    public void satelliteBeforeTheMapHasLoadedAndLeavingTheScreen() {
        loggedInAs(REGISTERED);
        // Baseline taken before the screen exists, so the checks below compare counts and ignore
        // "Timer-" threads started elsewhere.
        long timers = slideTimers();
        ActivityController<ComplaintDetailActivity> controller = Robolectric.buildActivity(ComplaintDetailActivity.class,
                new Intent(app, ComplaintDetailActivity.class).putExtra("complaintNumber", "CMP-1005")).create();
        ComplaintDetailActivity screen = controller.get();
        // The click comes after create() but before start/resume, while googleMap is still unset,
        // and must not stop the screen from loading.
        screen.findViewById(R.id.satellite).performClick();
        controller.start().resume().visible();
        waitFor(() -> screen.googleMap != null);
        assertEquals(timers + 1, slideTimers());

        controller.pause().stop().destroy();
        waitFor(() -> slideTimers() == timers);
    }

    /**
     * Counts every live JVM thread whose name starts with "Timer-", whoever created it.
     */
    private static long slideTimers() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }
}
