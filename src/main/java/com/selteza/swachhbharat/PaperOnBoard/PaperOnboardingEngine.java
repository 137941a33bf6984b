/*
 * Drives an onboarding screen inside rootLayout. The constructor finds the icon, title,
 * description and bottom bar views, adds one bar icon per page and shows page 0. A touch listener
 * compares where each touch lifts with where it went down and moves one page forward or back.
 * changePage redraws through showPage and notifies the change listener, while a forward swipe on
 * the last page notifies the right-out listener instead. currentIndex is the state that all of
 * these steps share.
 */
package com.selteza.swachhbharat.PaperOnBoard;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selteza.swachhbharat.R;

import java.util.ArrayList;

/**
 * Shows the onboarding pages one at a time inside the root layout. A swipe to the left shows the
 * next page, a swipe to the right the previous one, and a swipe to the left on the last page
 * reports onRightOut.
 */
public class PaperOnboardingEngine {

    private final View rootLayout;
    private final ArrayList<PaperOnboardingPage> pages;
    private final ImageView contentIcon;
    private final TextView title;
    private final TextView description;
    private final LinearLayout bottomBar;
    /**
     * Twice the platform touch slop, in pixels; shorter horizontal moves count as taps and change
     * nothing.
     */
    private final int swipeDistance;
    private int currentIndex;
    /**
     * The X position of the last ACTION_DOWN, kept until the matching ACTION_UP.
     */
    private float downX;
    private PaperOnboardingOnChangeListener onChangeListener;
    private PaperOnboardingOnRightOutListener onRightOutListener;

    public PaperOnboardingEngine(View rootLayout, ArrayList<PaperOnboardingPage> pages, Context context) {
        this.rootLayout = rootLayout;
        this.pages = pages;
        contentIcon = (ImageView) rootLayout.findViewById(R.id.onboarding_icon);
        title = (TextView) rootLayout.findViewById(R.id.onboarding_title);
        description = (TextView) rootLayout.findViewById(R.id.onboarding_description);
        bottomBar = (LinearLayout) rootLayout.findViewById(R.id.onboarding_bottom_bar);
        // For example, a touch slop of 16 px gives swipeDistance 32, so the finger must travel
        // more than 32 px.
        swipeDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        // Bar icons are added in page order, so child i of bottomBar belongs to page i; showPage
        // relies on this when it sets the alphas.
        for (PaperOnboardingPage page : pages) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(page.bottomBarIconRes);
            icon.setPadding(8, 8, 8, 8);
            bottomBar.addView(icon);
        }
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Negative when the finger moved left. Down at 300 and up at 200 gives -100,
                    // which is past -swipeDistance, so the next page shows.
                    float distance = event.getX() - downX;
                    if (distance < -swipeDistance) {
                        toNextPage();
                    } else if (distance > swipeDistance) {
                        toPreviousPage();
                    }
                }
                // Returning true for every event, ACTION_DOWN included, keeps the following move
                // and up events coming to this listener.
                return true;
            }
        });
        // pages must not be empty, because get(0) throws on an empty list. No change listener is
        // set yet, so this first page is never reported.
        showPage(0);
    }

    public void setOnChangeListener(PaperOnboardingOnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void setOnRightOutListener(PaperOnboardingOnRightOutListener onRightOutListener) {
        this.onRightOutListener = onRightOutListener;
    }

    private void toNextPage() {
        // On the last page the index stays where it is and only onRightOut is called, if a
        // listener is set.
        if (currentIndex == pages.size() - 1) {
            if (onRightOutListener != null) {
                onRightOutListener.onRightOut();
            }
        } else {
            changePage(currentIndex + 1);
        }
    }

    private void toPreviousPage() {
        // On page 0 a right swipe does nothing and no listener is called.
        if (currentIndex > 0) {
            changePage(currentIndex - 1);
        }
    }

    private void changePage(int newIndex) {
        // Saved before showPage overwrites currentIndex, so the listener gets both the old and the
        // new index.
        int oldIndex = currentIndex;
        showPage(newIndex);
        if (onChangeListener != null) {
            onChangeListener.onPageChanged(oldIndex, newIndex);
        }
    }

    private void showPage(int index) {
        currentIndex = index;
        PaperOnboardingPage page = pages.get(index);
        rootLayout.setBackgroundColor(page.backgroundColor);
        contentIcon.setImageResource(page.contentIconRes);
        title.setText(page.title);
        title.setTextColor(page.titleColor);
        description.setText(page.description);
        description.setTextColor(page.descriptionColor);
        for (int i = 0; i < bottomBar.getChildCount(); i++) {
            // The current page's bar icon is fully opaque and the others are dimmed to 40%.
            bottomBar.getChildAt(i).setAlpha(i == index ? 1f : 0.4f);
        }
    }
}
