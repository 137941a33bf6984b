/*
 * Robolectric tests for the splash screen. On first launch it loads the state, district and taluka
 * lookup tables, writes the database file under external files, shows one intro video and goes to
 * language selection. Later launches go to login, or to home once logged in, play another video
 * under the configured screen size, and leave the lookup row counts unchanged.
 */
package com.selteza.swachhbharat.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.VideoView;

import com.selteza.swachhbharat.AppTest;
import com.selteza.swachhbharat.Database.ComplainListDataBase;
import com.selteza.swachhbharat.Database.DbWapper;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.Prefrence;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;

public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchLoadsLookupTablesThenAsksForLanguage() {
        // One launch leaves 3 states, 3 districts under "27" and 3 talukas under "521".
        Activity splash = launch();

        SQLiteDatabase db = new ComplainListDataBase(app).getReadableDatabase();
        assertEquals(3, DbWapper.getState(db).size());
        assertEquals(3, DbWapper.getDistrict(db, "27").size());
        assertEquals(3, DbWapper.getTaluka(db, "521").size());
        assertTrue(new File(app.getExternalFilesDir(null), ComplainListDataBase.DATABASE_NAME).exists());
        assertEquals(LanguageSelectionActivity.class, classOf(shadowOf(splash).getNextStartedActivity()));
        // The video URI ends with "/" plus the raw resource id, so only the resource chosen is
        // compared.
        assertTrue(introVideo(splash).endsWith("/" + R.raw.a320p_2minutes));
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void laterLaunchesOpenLoginOrHomeAndDoNotDuplicateLookupRows() {
        Prefrence.setIsFirstTime(app, false);
        Activity splash = launch();
        assertEquals(LoginActivity.class, classOf(shadowOf(splash).getNextStartedActivity()));
        assertTrue(introVideo(splash).endsWith("/" + R.raw.admin_video));

        Prefrence.setIsLoggedIn(app, true);
        assertEquals(HomeActivity.class, classOf(shadowOf(launch()).getNextStartedActivity()));

        // After two more launches there are still 3 states, so loading again adds no duplicate
        // rows.
        assertEquals(3, DbWapper.getState(new ComplainListDataBase(app).getReadableDatabase()).size());
    }

    private static String introVideo(Activity splash) {
        return shadowOf((VideoView) splash.findViewById(R.id.splashVideoView)).getVideoURIString();
    }
}
