/*
 * Lets the user pick English or Hindi and then moves on to onboarding. Each radio handler stores a
 * language code in Prefrence as soon as it is tapped. onProceed opens PaperOnboardingActivity and
 * finishes this screen, so back does not return here. Proceeding without a tap leaves the stored
 * language unchanged.
 */
package com.selteza.swachhbharat.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.Prefrence;

public class LanguageSelectionActivity extends AppCompatActivity {

    RadioButton radioButtonEng, radioButtonHin;
    LinearLayout linearLayoutProceed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);
        inItView();
    }

    private void inItView() {
        radioButtonEng = (RadioButton) findViewById(R.id.radioBtn_eng);
        radioButtonHin = (RadioButton) findViewById(R.id.radioBtn_hin);
        linearLayoutProceed = (LinearLayout) findViewById(R.id.linear_proceed);
    }

    public void onProceed(View view) {
        startActivity(new Intent(this,PaperOnboardingActivity.class));
        finish();
    }

    /**
     * The codes "en" and "hi" are only stored here; nothing in this class applies them to the
     * current screen.
     */
    public void onEnglish(View view) {
        Prefrence.setLanguage(this,"en");
    }

    public void onHindi(View view) {
        Prefrence.setLanguage(this,"hi");
    }
}
