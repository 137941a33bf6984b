/*
 * Robolectric test of the home screen. Picking the third of six company tiles stores company id 2
 * and opens the new complaint screen with that company's image. The nearby pumps, my complaints
 * and profile buttons each start their own screen.
 */
package com.selteza.swachhbharat.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selteza.swachhbharat.AppTest;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.Prefrence;

import org.junit.Test;

public class HomeTest extends AppTest {

    @Test
    public void homeReachesTheSearchOfAChosenCompanyAndTheOtherScreens() {
        loggedInAs(REGISTERED);
        HomeActivity home = open(HomeActivity.class);
        LinearLayout companies = (LinearLayout) home.findViewById(R.id.company_container);
        assertEquals(6, companies.getChildCount());

        // Index 2 is the third tile; its id 2 goes to Prefrence, and the started intent carries
        // the matching drawable as "imageId".
        companies.getChildAt(2).performClick();
        assertEquals(2, Prefrence.getOilCompanyId(app));
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(NewComplaintActivity.class, classOf(search));
        assertEquals(R.drawable.bharat_petroleum, search.getIntExtra("imageId", 0));
        // Opening the captured intent checks that the header image really comes from that drawable
        // resource.
        NewComplaintActivity newComplaint = open(NewComplaintActivity.class, search);
        assertEquals(R.drawable.bharat_petroleum,
                shadowOf(((ImageView) newComplaint.findViewById(R.id.header_image)).getDrawable()).getCreatedFromResId());

        // getNextStartedActivity removes the intent it returns, so each assertion below sees only
        // the start caused by the click just before it.
        home.findViewById(R.id.nearby_pumps).performClick();
        assertEquals(MapActivity.class, classOf(shadowOf(home).getNextStartedActivity()));
        home.findViewById(R.id.my_complaints).performClick();
        assertEquals(ComplaintListActivity.class, classOf(shadowOf(home).getNextStartedActivity()));
        home.findViewById(R.id.my_profile).performClick();
        assertEquals(UserProfileActiivity.class, classOf(shadowOf(home).getNextStartedActivity()));
    }
}
