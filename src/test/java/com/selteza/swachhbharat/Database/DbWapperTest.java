/*
 * Checks the static DbWapper reads over the app's SQLite database. The first test covers the
 * state, district and taluka tables that a launch fills from the shipped assets, including name
 * lookups by code. The second covers the offline complaint cache, whose rows are stored per page.
 */
package com.selteza.swachhbharat.Database;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.selteza.swachhbharat.AppTest;
import com.selteza.swachhbharat.Bean.DistrictBean;
import com.selteza.swachhbharat.Bean.StateBean;
import com.selteza.swachhbharat.Bean.TalukaBean;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DbWapperTest extends AppTest {

    @Test
    public void lookupsOfTheShippedAssets() {
        // The launch step fills the tables before anything is read.
        loadLookupTables();
        SQLiteDatabase db = new ComplainListDataBase(app).getReadableDatabase();

        List<String> states = new ArrayList<>();
        for (StateBean state : DbWapper.getState(db)) {
            states.add(state.getStateCode() + " " + state.getStateName());
        }
        // The exact list order is asserted, and Maharashtra, Gujarat, Karnataka is not
        // alphabetical.
        assertEquals(List.of("27 Maharashtra", "24 Gujarat", "29 Karnataka"), states);

        List<String> districts = new ArrayList<>();
        for (DistrictBean district : DbWapper.getDistrict(db, "27")) {
            districts.add(district.getDistrictCode() + " " + district.getDistrictName());
        }
        assertEquals(List.of("521 Pune", "519 Mumbai Suburban", "505 Nagpur"), districts);

        List<String> talukas = new ArrayList<>();
        for (TalukaBean taluka : DbWapper.getTaluka(db, "519")) {
            talukas.add(taluka.getTalukaCode() + " " + taluka.getTalukaName());
        }
        // Taluka codes keep their leading zero, so codes are compared as strings.
        assertEquals(List.of("04193 Andheri", "04194 Borivali", "04192 Kurla"), talukas);

        assertEquals("Gujarat", DbWapper.getStateName(db, "24"));
        // An unknown code yields an empty string, not null.
        assertEquals("", DbWapper.getStateName(db, "99"));
        // District names come back upper-cased, and the lookup needs the matching state code: 519
        // under 24 gives "".
        assertEquals("MUMBAI SUBURBAN", DbWapper.getDistrictName(db, "519", "27"));
        assertEquals("", DbWapper.getDistrictName(db, "519", "24"));
    }

    @Test
    public void offlineComplaintsAreReadForTheAskedPageOnly() throws Exception {
        SQLiteDatabase db = new ComplainListDataBase(app).getWritableDatabase();
        // Each call stores one JSON array under a page number.
        DbWapper.insertComplainListData(db, new JSONArray("[{\"ComplaintNumber\":\"CMP-1001\"}]"), "1");
        DbWapper.insertComplainListData(db, new JSONArray("[{\"ComplaintNumber\":\"CMP-1011\"}]"), "2");
        // Asking for page "2" returns only the array stored for that page, as its JSON text.
        assertEquals(List.of("[{\"ComplaintNumber\":\"CMP-1011\"}]"), DbWapper.getOfflineComplainListData(db, "2"));
    }
}
