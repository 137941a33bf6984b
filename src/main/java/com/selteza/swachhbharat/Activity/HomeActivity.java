/*
 * Builds the home screen of a signed-in user. It applies the stored language before inflating the
 * layout, then adds one tappable logo to a container for each entry of COMPANY_LOGOS. Tapping a
 * logo stores its index as the oil company id in Prefrence and opens NewComplaintActivity, passing
 * the logo's drawable as the "imageId" extra. The three other buttons each open a fixed screen
 * through openOnClick.
 */
package com.selteza.swachhbharat.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.Prefrence;
import com.selteza.swachhbharat.Utility.Util;

/**
 * Home of a logged-in user: choose an oil company to search its pumps, or open the nearby pumps
 * map, the complaint list or the profile.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Logos in the order of R.array.oilCompanynameArray.
     */
    private static final int[] COMPANY_LOGOS = {R.drawable.hp, R.drawable.indian_oil, R.drawable.bharat_petroleum,
            R.drawable.essar, R.drawable.shell, R.drawable.reliance};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, so the inflated layout and the toolbar title use the
        // stored language's strings.
        Util.changeLanguage(this, Prefrence.getLanguage(this));
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the default action bar title so only the text set in toolbar_title shows.
        setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.app_name);

        // Read in step with COMPANY_LOGOS, so this array needs at least six entries or the loop
        // throws ArrayIndexOutOfBoundsException.
        String[] companyNames = getResources().getStringArray(R.array.oilCompanynameArray);
        LinearLayout companyContainer = (LinearLayout) findViewById(R.id.company_container);
        for (int i = 0; i < COMPANY_LOGOS.length; i++) {
            // A final copy of the loop index for the click listener: the logo at position 2 stores
            // id 2 and sends R.drawable.bharat_petroleum.
            final int oilCompanyId = i;
            ImageView logo = new ImageView(this);
            logo.setImageResource(COMPANY_LOGOS[i]);
            logo.setContentDescription(companyNames[i]);
            logo.setPadding(0, 8, 0, 8);
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the next screen starts, because NewComplaintPagerAdapter reads
                    // this id back from Prefrence when it builds its pages.
                    Prefrence.setOilCompanyId(HomeActivity.this, oilCompanyId);
                    Intent intent = new Intent(HomeActivity.this, NewComplaintActivity.class);
                    intent.putExtra("imageId", COMPANY_LOGOS[oilCompanyId]);
                    startActivity(intent);
                }
            });
            companyContainer.addView(logo);
        }

        openOnClick(R.id.nearby_pumps, MapActivity.class);
        openOnClick(R.id.my_complaints, ComplaintListActivity.class);
        openOnClick(R.id.my_profile, UserProfileActiivity.class);
    }

    /**
     * Starts the given activity each time the view with viewId is tapped; the view must exist in
     * activity_home, or findViewById returns null and this line throws.
     */
    private void openOnClick(int viewId, final Class<?> screen) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, screen));
            }
        });
    }
}
