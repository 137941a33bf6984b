/*
 * Drives the three pump search pages of the new complaint screen, opened for HP by a logged-in
 * user. The pages search by GPS range, by DocKey or dealer code, and by state, district and
 * taluka. Each test sets page inputs, taps submit and checks the warning dialog, the listed pump
 * names, the request query the backend recorded, or the rows of the detail screen started for a
 * pump. Further tests check that destroying the screen with searches in flight removes location
 * listeners and starts no screen, and that a recycled pump row clears an absent dealer code.
 */
package com.selteza.swachhbharat.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selteza.swachhbharat.Activity.NewComplaintActivity;
import com.selteza.swachhbharat.Activity.PetrolPumpDetailActivity;
import com.selteza.swachhbharat.Adapter.PetrolPumpListAdapter;
import com.selteza.swachhbharat.AppTest;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.Prefrence;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PumpSearchTest extends AppTest {

    /**
     * These coordinates appear verbatim in the GPS request query.
     */
    private static final double PUNE_LATITUDE = 18.5204;
    private static final double PUNE_LONGITUDE = 73.8567;

    /** The new complaint screen as home opens it after the user chose HP. */
    private NewComplaintActivity searchHp() {
        loggedInAs(REGISTERED);
        // Company id 0 together with the HP image makes every request carry oilCompanyName=hp.
        Prefrence.setOilCompanyId(app, 0);
        return open(NewComplaintActivity.class, new Intent(app, NewComplaintActivity.class).putExtra("imageId", R.drawable.hp));
    }

    private static List<String> listedPumps(View page) {
        // The list becomes visible only once results arrive, and the names are read from the
        // adapter's data in the order the backend returned them.
        waitFor(() -> page.findViewById(R.id.petrolListView).getVisibility() == View.VISIBLE);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        for (HashMap<String, String> pump : ((PetrolPumpListAdapter) list.getAdapter()).list) {
            names.add(pump.get("petrolPumpName"));
        }
        return names;
    }

    @Test
    public void gpsRangeListsThePumpsNearTheFix() {
        // The location is set before the screen opens so the GPS page receives a fix. The page
        // treats a latitude of 0 as no fix yet.
        deviceAt(PUNE_LATITUDE, PUNE_LONGITUDE);
        GpsFragment gps = fragment(searchHp(), GpsFragment.class);
        waitFor(() -> gps.cLatitude != 0);
        // Range position 6 is sent as range=2000.
        select((Spinner) gps.getView().findViewById(R.id.range), 6);
        gps.getView().findViewById(R.id.submit).performClick();

        assertEquals(List.of("Shivaji Nagar HP Service Station", "Deccan HP Petrol Pump"), listedPumps(gps.getView()));
        // The search is the first request the backend recorded.
        assertTrue(backend.requests().get(0).contains("range=2000&latitude=18.5204&longitude=73.8567&oilCompanyName=hp"));
    }

    @Test
    public void gpsSearchNeedsARangeAFixAndAPumpInRange() {
        // No location is simulated here, so the page has no fix.
        GpsFragment gps = fragment(searchHp(), GpsFragment.class);
        View page = gps.getView();
        page.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.select_range), dialogMessage());

        // A range is now chosen, so the missing fix is reported next, which shows the range is
        // checked before the location.
        select((Spinner) page.findViewById(R.id.range), 1);
        page.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.can_not_get_location), dialogMessage());

        // Setting the fix fields directly skips location updates. Range position 1 finds no pump
        // around Pune, and the search view stays visible.
        gps.cLatitude = PUNE_LATITUDE;
        gps.cLongitude = PUNE_LONGITUDE;
        page.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.no_petrol_pump_found), dialogMessage());
        assertEquals(View.VISIBLE, page.findViewById(R.id.gpsView).getVisibility());
    }

    @Test
    public void docKeyOpensThePumpDetail() {
        NewComplaintActivity screen = searchHp();
        View page = fragment(screen, DocKeyFragment.class).getView();
        ((EditText) page.findViewById(R.id.key_detail)).setText(" hpd1001 ");
        page.findViewById(R.id.submit).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        PetrolPumpDetailActivity detail = next(screen);
        // The detail rows come in this fixed order, with the district name in upper case.
        assertEquals(List.of("Petrol pump: Shivaji Nagar HP Service Station", "License number: PESO/MH/1001",
                "License name: Shivaji Nagar Fuels", "State: Maharashtra", "District: PUNE", "Taluka: Haveli",
                "DocKey: HPD1001", "Dealer code: HPC2001", "State code: 27", "District code: 521"), details(detail));
    }

    @Test
    public void docKeyAndDealerCodeChecks() {
        NewComplaintActivity screen = searchHp();
        View page = fragment(screen, DocKeyFragment.class).getView();
        EditText key = (EditText) page.findViewById(R.id.key_detail);
        page.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.error_doc_key), dialogMessage());

        key.setText("IOD1001");
        page.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.no_petrol_pump_found), dialogMessage());

        // The dealer key control switches the same field to dealer code entry, and a blank-only
        // entry is rejected.
        page.findViewById(R.id.dealerKey).performClick();
        assertEquals(app.getString(R.string.dealercode_hint), key.getHint().toString());
        key.setText("  ");
        page.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.error_dealer_code), dialogMessage());

        key.setText("HPC2002");
        page.findViewById(R.id.submit).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // This is request 1 because the IOD1001 lookup was request 0. The empty and blank entries
        // sent nothing.
        assertTrue(backend.requests().get(1).contains("?DealerCode=HPC2002&oilCompanyName=hp"));
        assertTrue(details(next(screen)).contains("Petrol pump: Deccan HP Petrol Pump"));
    }

    @Test
    public void stateDistrictAndTalukaListPumpsAndARowOpensItsDetail() {
        loadLookupTables();
        NewComplaintActivity screen = searchHp();
        View page = fragment(screen, NoDetailFragment.class).getView();
        // State 1 is Maharashtra (27) and district 1 is Pune (521), which makes Haveli the first
        // taluka.
        select((Spinner) page.findViewById(R.id.state), 1);
        select((Spinner) page.findViewById(R.id.district), 1);
        Spinner taluka = (Spinner) page.findViewById(R.id.taluka);
        assertEquals("Haveli", taluka.getAdapter().getItem(1));
        select(taluka, 1);
        page.findViewById(R.id.submit).performClick();

        assertEquals(List.of("Shivaji Nagar HP Service Station", "Deccan HP Petrol Pump"), listedPumps(page));
        // State and district are sent as codes, but the taluka is sent by name.
        assertTrue(backend.requests().get(0).endsWith("?StateCode=27&DistrictCode=521&TalukaName=Haveli&oilCompanyName=hp"));

        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        // The rows must be laid out as children before one can be clicked.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Deccan HP Petrol Pump", ((TextView) list.getChildAt(1).findViewById(R.id.pumpName)).getText().toString());
        list.getChildAt(1).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(details(next(screen)).contains("Petrol pump: Deccan HP Petrol Pump"));
    }

    @Test
    public void localitySearchNeedsAStateAndAPumpThere() {
        loadLookupTables();
        View page = fragment(searchHp(), NoDetailFragment.class).getView();
        // With no state chosen nothing is sent, so the later search is request 0.
        page.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.state_warning), dialogMessage());

        select((Spinner) page.findViewById(R.id.state), 1);
        // District 3 is Nagpur (505). No taluka is chosen, so TalukaName is sent empty.
        select((Spinner) page.findViewById(R.id.district), 3);
        page.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.no_petrol_pump_found), dialogMessage());
        assertTrue(backend.requests().get(0).endsWith("?StateCode=27&DistrictCode=505&TalukaName=&oilCompanyName=hp"));
    }

    /**
     * The detail screen shows each field as its own TextView inside detail_container.
     */
    private static List<String> details(PetrolPumpDetailActivity detail) {
        LinearLayout container = (LinearLayout) detail.findViewById(R.id.detail_container);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            rows.add(((TextView) container.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    @Test
    public void leavingWithSearchesPendingEndsLocationUpdatesAndDropsTheReplies() {
        loadLookupTables();
        loggedInAs(REGISTERED);
        Prefrence.setOilCompanyId(app, 0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ActivityController<NewComplaintActivity> controller = Robolectric.buildActivity(NewComplaintActivity.class,
                new Intent(app, NewComplaintActivity.class).putExtra("imageId", R.drawable.hp)).setup();
        NewComplaintActivity screen = controller.get();
        // The screen has registered for location updates before the searches start.
        waitFor(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());

        GpsFragment gps = fragment(screen, GpsFragment.class);
        select((Spinner) gps.getView().findViewById(R.id.range), 1);
        gps.cLatitude = PUNE_LATITUDE;
        gps.cLongitude = PUNE_LONGITUDE;
        View docKey = fragment(screen, DocKeyFragment.class).getView();
        ((EditText) docKey.findViewById(R.id.key_detail)).setText("HPD1001");
        View locality = fragment(screen, NoDetailFragment.class).getView();
        select((Spinner) locality.findViewById(R.id.state), 1);
        select((Spinner) locality.findViewById(R.id.district), 3);
        // All three submits happen with no looper run between them, so every reply is still
        // pending when the screen is destroyed.
        gps.getView().findViewById(R.id.submit).performClick();
        docKey.findViewById(R.id.submit).performClick();
        locality.findViewById(R.id.submit).performClick();

        // Destroying the screen removes its location listeners.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // The looper runs for two seconds so that any reply could arrive, yet none of them starts
        // a detail screen.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            waitFor(() -> true);
        }
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void aRecycledRowShowsNoKeyThatItsPumpLacks() {
        NewComplaintActivity screen = searchHp();
        HashMap<String, String> full = new HashMap<>();
        full.put("petrolPumpName", "Deccan HP Petrol Pump");
        full.put("docKey", "HPD1002");
        full.put("dealerKey", "HPC2002");
        // The second pump matches the first except for an empty dealer key.
        HashMap<String, String> noDealerCode = new HashMap<>(full);
        noDealerCode.put("dealerKey", "");
        PetrolPumpListAdapter adapter = new PetrolPumpListAdapter(screen, new ArrayList<>(List.of(full, noDealerCode)), "hp");
        PetrolPumpListAdapter.MyViewHolder row = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        adapter.onBindViewHolder(row, 0);
        // Binding the second pump into the holder that showed the first must clear the dealer code
        // text.
        adapter.onBindViewHolder(row, 1);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.dealerKey)).getText().toString());
    }
}
