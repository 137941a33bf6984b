/*
 * Robolectric tests for the language chooser and the four-page onboarding. Choosing Hindi stores
 * "hi", and the onboarding and login screens that follow show Hindi text. Swiping left through all
 * four pages opens login and clears the first-time flag. Swiping right goes back one page but not
 * before the first.
 */
package com.selteza.swachhbharat.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selteza.swachhbharat.AppTest;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.Prefrence;

import org.junit.Test;

public class LanguageAndOnboardingTest extends AppTest {

    @Test
    public void choosingHindiShowsHindiOnTheFollowingScreens() {
        LanguageSelectionActivity language = open(LanguageSelectionActivity.class);
        language.findViewById(R.id.radioBtn_hin).performClick();
        language.findViewById(R.id.linear_proceed).performClick();

        assertEquals("hi", Prefrence.getLanguage(app));
        // next() yields the screen just started, so the Hindi texts are read on the following
        // screens, not on the chooser.
        PaperOnboardingActivity onboarding = next(language);
        assertEquals("पंप शिकायत", text(onboarding, R.id.onboarding_title));
        // The skip control is a ViewGroup whose first child is the TextView holding the label.
        assertEquals("छोड़ें", ((TextView) ((ViewGroup) onboarding.findViewById(R.id.skip)).getChildAt(0)).getText().toString());
        onboarding.findViewById(R.id.skip).performClick();
        LoginActivity login = next(onboarding);
        assertEquals("ओटीपी भेजें", text(login, R.id.otp));
    }

    @Test
    public void swipingPastTheFourPagesOpensLogin() {
        PaperOnboardingActivity onboarding = open(PaperOnboardingActivity.class);
        View root = onboarding.findViewById(R.id.onboardingRootView);
        String[] titles = {"Pump Complaints", "Search Petrol Pump", "Rate Petrol Pump", "Track Complaints"};
        // Each pass checks the current title and that nothing has started yet, then swipes 400 px
        // left. After the fourth swipe login starts and first-time is false.
        for (String title : titles) {
            assertEquals(title, text(onboarding, R.id.onboarding_title));
            assertNull(shadowOf(onboarding).peekNextStartedActivity());
            swipe(root, -400);
        }
        assertEquals(LoginActivity.class, classOf(shadowOf(onboarding).getNextStartedActivity()));
        assertEquals(false, Prefrence.getIsFirstTime(app));
    }

    @Test
    public void swipingRightGoesBackAPage() {
        PaperOnboardingActivity onboarding = open(PaperOnboardingActivity.class);
        View root = onboarding.findViewById(R.id.onboardingRootView);
        // Left then right returns to page one; a further right swipe on page one leaves it there.
        swipe(root, -400);
        swipe(root, 400);
        assertEquals("Pump Complaints", text(onboarding, R.id.onboarding_title));
        swipe(root, 400);
        assertEquals("Pump Complaints", text(onboarding, R.id.onboarding_title));
    }

    /**
     * Only a down at (500,500) and an up 100 ms later, offset by distance on x with no move
     * events; a negative distance moves right to left.
     */
    private static void swipe(View view, float distance) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 500 + distance, 500, 0));
    }
}
