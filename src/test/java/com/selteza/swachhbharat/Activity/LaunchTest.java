package com.selteza.swachhbharat.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.selteza.swachhbharat.AppTest;
import com.selteza.swachhbharat.Database.ComplainListDataBase;
import com.selteza.swachhbharat.Database.DbWapper;
import com.selteza.swachhbharat.Utility.Prefrence;

import org.junit.Test;

import java.io.File;

public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchLoadsLookupTablesThenAsksForLanguage() {
        Activity splash = launch();

        SQLiteDatabase db = new ComplainListDataBase(app).getReadableDatabase();
        assertEquals(3, DbWapper.getState(db).size());
        assertEquals(3, DbWapper.getDistrict(db, "27").size());
        assertEquals(3, DbWapper.getTaluka(db, "521").size());
        assertTrue(new File(app.getExternalFilesDir(null), ComplainListDataBase.DATABASE_NAME).exists());
        assertEquals(LanguageSelectionActivity.class, classOf(shadowOf(splash).getNextStartedActivity()));
    }

    @Test
    public void laterLaunchesOpenLoginOrHomeAndDoNotDuplicateLookupRows() {
        Prefrence.setIsFirstTime(app, false);
        assertEquals(LoginActivity.class, classOf(shadowOf(launch()).getNextStartedActivity()));

        Prefrence.setIsLoggedIn(app, true);
        assertEquals(HomeActivity.class, classOf(shadowOf(launch()).getNextStartedActivity()));

        assertEquals(3, DbWapper.getState(new ComplainListDataBase(app).getReadableDatabase()).size());
    }
}
