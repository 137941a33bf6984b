/*
 * Shows a four-page introduction in a full-screen window, built by a PaperOnboardingEngine from
 * the pages assembled in getDataForOnboarding. Opening the screen clears the first-time flag in
 * preferences, so the flag stays cleared even if the user leaves early. There are two exits. The
 * skip control opens login only for a user who is not logged in and otherwise just closes. The
 * engine's right-out callback opens login or home, chosen by the same logged-in flag.
 */
package com.selteza.swachhbharat.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.selteza.swachhbharat.PaperOnBoard.PaperOnboardingEngine;
import com.selteza.swachhbharat.PaperOnBoard.PaperOnboardingOnChangeListener;
import com.selteza.swachhbharat.PaperOnBoard.PaperOnboardingOnRightOutListener;
import com.selteza.swachhbharat.PaperOnBoard.PaperOnboardingPage;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.Prefrence;
import com.selteza.swachhbharat.Utility.Util;

import java.util.ArrayList;

public class PaperOnboardingActivity extends AppCompatActivity {
    LinearLayout skip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen is set on the window before setContentView, so the layout is inflated into a
        // window without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Prefrence.setIsFirstTime(this,false);
        String lang = Prefrence.getLanguage(PaperOnboardingActivity.this);
        // The stored language is applied before the layout is inflated and the page strings are
        // read, so both use that locale.
        Util.changeLanguage(this, lang);
        setContentView(R.layout.onboarding_main_layout);
        skip=(LinearLayout)findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a logged-in user the intent stays null, so skip finishes without starting
                // anything and control returns to whatever lies beneath in the task.
                Intent intent = null;
                boolean isLogIn=Prefrence.getIsLoggedIn(PaperOnboardingActivity.this);
                if (!isLogIn)
                    intent = new Intent(PaperOnboardingActivity.this, LoginActivity.class);

                if(intent!=null) {
                    startActivity(intent);
                }
                finish();
            }
        });
        // The engine receives the root view of the inflated layout, the page list and the
        // application context. The page-change listener does nothing.
        PaperOnboardingEngine engine = new PaperOnboardingEngine(findViewById(R.id.onboardingRootView), getDataForOnboarding(), getApplicationContext());
        engine.setOnChangeListener(new PaperOnboardingOnChangeListener() {
            @Override
            public void onPageChanged(int oldElementIndex, int newElementIndex) {
            }
        });

        engine.setOnRightOutListener(new PaperOnboardingOnRightOutListener() {
            @Override
            public void onRightOut() {
                // Unlike skip, this exit always starts a screen: login when not logged in, home
                // otherwise.
                Intent intent;
                boolean isLogIn=Prefrence.getIsLoggedIn(PaperOnboardingActivity.this);
                if (!isLogIn)
                    intent = new Intent(PaperOnboardingActivity.this, LoginActivity.class);
                else

                    intent = new Intent(PaperOnboardingActivity.this, HomeActivity.class);
            startActivity(intent);
                finish();           }
        });

    }
    /**
     * Each page is built from two strings, three colors resolved from resources, and two drawable
     * ids. The list order is the order in which the pages reach the engine.
     */
    private ArrayList<PaperOnboardingPage> getDataForOnboarding()
    {

        PaperOnboardingPage scr1 = new PaperOnboardingPage(getString(R.string.app_name_short),
                ContextCompat.getColor(this,R.color.white),getString(R.string.app_short_desc),
                ContextCompat.getColor(this,R.color.white), ContextCompat.getColor(this,R.color.teal_1),
                R.drawable.onboarding_pump_image, R.drawable.onboarding_bottom_pump);

        PaperOnboardingPage scr2 = new PaperOnboardingPage(getString(R.string.search_petrol_pump),
                ContextCompat.getColor(this,R.color.white),getString(R.string.search_by_key_desc),
                ContextCompat.getColor(this,R.color.white), ContextCompat.getColor(this,R.color.md_blue_700),
                R.drawable.onboarding_search_image, R.drawable.onboarding_bottom_search);

        PaperOnboardingPage scr3 = new PaperOnboardingPage(getString(R.string.rate_petrol_pump),
                ContextCompat.getColor(this,R.color.white),getString(R.string.rate_petrol_pump_desc),
                ContextCompat.getColor(this,R.color.white), ContextCompat.getColor(this,R.color.reject),
                R.drawable.onboarding_feedback_image, R.drawable.onboarding_bottom_survey);

        PaperOnboardingPage scr4 = new PaperOnboardingPage(getString(R.string.track_complaints),
                ContextCompat.getColor(this,R.color.white),getString(R.string.track_complaint_list_desc),
                ContextCompat.getColor(this,R.color.white), ContextCompat.getColor(this,R.color.bgTitleLeft),
                R.drawable.onboarding_complaint_image, R.drawable.onboarding_bottom_feedback);

        // scr1 through scr4 are added in sequence, so the first page built is the first in the
        // list.
        ArrayList<PaperOnboardingPage> elements = new ArrayList<>();
        elements.add(scr1);
        elements.add(scr2);
        elements.add(scr3);
        elements.add(scr4);

        return elements;
    }
}
