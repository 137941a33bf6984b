/*
 * Hosts a three-page pager for filing a complaint, under a collapsing toolbar whose header image
 * can come from the launching intent. A segmented radio group drives the pager: its registered
 * listener maps each of the three buttons to page 0, 1 or 2. updateTabs lets other code check a
 * button and so move the pager. The tab layout is bound to the same pager.
 */
package com.selteza.swachhbharat.Activity;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.selteza.swachhbharat.Adapter.NewComplaintPagerAdapter;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.SegmentedGroup;

public class NewComplaintActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    Toolbar toolbar;
    /*Tabs to move between pages*/
    TabLayout tabLayout;
    /*pager to show different tabs*/
    public ViewPager viewPager;
    CollapsingToolbarLayout collapsingToolbar;
    /*Show header image*/
    ImageView headerImage;
    /*Header image resource passed by the opening page, 0 when none*/
    int imageId;
    public SegmentedGroup segmentedGroup;
    int tabStatus;
    private String TAG = "NewComplaint";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_complaint);
        initViews();

        // This anonymous listener is the one registered on the group, not the activity's own
        // onCheckedChanged. It maps GPS to page 0, the key option to page 1 and the no-details
        // option to page 2.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {

                switch (i) {
                    case R.id.search_by_gps_rb:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.doc_key_dealer_key_rb:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.dont_have_details_rb:
                        viewPager.setCurrentItem(2);
                        break;
                }
            }
        });


        // Checking the first option fires the listener above while the pager has no adapter yet.
        segmentedGroup.check(R.id.search_by_gps_rb);


        setSupportActionBar(toolbar);

        // An empty title keeps the default activity title out of the toolbar.
        getSupportActionBar().setTitle("");

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /*Get intent from other page*/
        if (getIntent() != null) {
            imageId = getIntent().getIntExtra("imageId", 0);
            // 0 means the launching page passed no image, so the header keeps the image set in the
            // layout.
            if (imageId != 0) {
                headerImage.setImageResource(imageId);
            }

        }

        collapsingToolbar.setTitle("");
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.Expandable);

        final NewComplaintPagerAdapter pagerAdapter = new NewComplaintPagerAdapter(getSupportFragmentManager(), NewComplaintActivity.this);
        viewPager.setAdapter(pagerAdapter);

        // With exactly three pages, a limit of 3 keeps the fragments of every page created rather
        // than destroyed when the user switches pages.
        viewPager.setOffscreenPageLimit(3);

        tabLayout.setupWithViewPager(viewPager);

    }

    /*initialize all views*/
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.pager);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        headerImage = (ImageView) findViewById(R.id.header_image);
        segmentedGroup = (SegmentedGroup) findViewById(R.id.segment_group);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedRadioButtonId) {

        switch (checkedRadioButtonId) {

            case R.id.search_by_gps_rb:
                viewPager.setCurrentItem(1);
                break;
            case R.id.doc_key_dealer_key_rb:
                viewPager.setCurrentItem(0);
                break;
            case R.id.dont_have_details_rb:
                viewPager.setCurrentItem(2);
                break;


            default:
                break;
        }
    }

    /**
     * i must be a radio button view id, not a page index. Checking the button fires the registered
     * listener, which moves the pager.
     */
    public void updateTabs(int i)
    {
        segmentedGroup.check(i);
    }
}
