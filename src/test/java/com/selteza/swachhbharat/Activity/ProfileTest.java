/*
 * Robolectric tests for the profile screen. They check the user's details and three complaint
 * counts with labels, and the tiles that open the complaint list. A user with counts of 1 and 0
 * gets the singular form of each label.
 */
package com.selteza.swachhbharat.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.selteza.swachhbharat.AppTest;
import com.selteza.swachhbharat.R;

import org.junit.Test;

public class ProfileTest extends AppTest {

    /**
     * Returns once the shown mobile number equals the logged-in one, so the profile has loaded.
     */
    private UserProfileActiivity profileOf(String phoneNumber) {
        loggedInAs(phoneNumber);
        UserProfileActiivity profile = open(UserProfileActiivity.class);
        waitFor(() -> text(profile, R.id.mobileNumber).equals(phoneNumber));
        return profile;
    }

    @Test
    public void profileShowsTheUserAndCountsAndItsTilesOpenTheList() {
        UserProfileActiivity profile = profileOf(REGISTERED);
        assertEquals("Asha Patil", text(profile, R.id.username));
        assertEquals("asha.patil@example.com", text(profile, R.id.email));
        assertEquals("Pune, Maharashtra", text(profile, R.id.address));
        // Counts 12, 3 and 4 all take the plural labels checked below.
        assertEquals("12", text(profile, R.id.registerdComplaint));
        assertEquals("3", text(profile, R.id.pendingComplaiint));
        assertEquals("4", text(profile, R.id.completedComplaint));
        assertEquals(app.getString(R.string.complaint_registered), text(profile, R.id.register_complaint_txt));
        assertEquals(app.getString(R.string.pending_complaint), text(profile, R.id.pending_complaint_txt));
        assertEquals(app.getString(R.string.complaint_completed), text(profile, R.id.closed_complaint_txt));

        // Pending and closed tiles pass "showPendingList" and "showClosedList" as listType. The
        // registered tile opens the list, which loads 10 rows and a total of 12.
        profile.findViewById(R.id.pendingView).performClick();
        assertEquals("showPendingList", shadowOf(profile).getNextStartedActivity().getStringExtra("listType"));
        profile.findViewById(R.id.closedView).performClick();
        assertEquals("showClosedList", shadowOf(profile).getNextStartedActivity().getStringExtra("listType"));
        profile.findViewById(R.id.registeredView).performClick();
        ComplaintListActivity all = next(profile);
        RecyclerView list = (RecyclerView) all.findViewById(R.id.recycler_view2);
        waitFor(() -> list.getAdapter().getItemCount() == 10 && text(all, R.id.total_complaint).equals("12"));
    }

    @Test
    public void countsOfOneOrNoneTakeTheSingularLabel() {
        UserProfileActiivity profile = profileOf("9123456780");
        // Counts of 1 and 0 both take the singular label; the closed label is singular too, though
        // its count isn't asserted.
        assertEquals("1", text(profile, R.id.registerdComplaint));
        assertEquals("0", text(profile, R.id.pendingComplaiint));
        assertEquals(app.getString(R.string.complaint_registered_singular), text(profile, R.id.register_complaint_txt));
        assertEquals(app.getString(R.string.pending_complaint_singular), text(profile, R.id.pending_complaint_txt));
        assertEquals(app.getString(R.string.complaint_completed_singular), text(profile, R.id.closed_complaint_txt));
    }
}
