package com.selteza.swachhbharat.PaperOnBoard;

/**
 * Called when the user swipes on past the last page.
 */
public interface PaperOnboardingOnRightOutListener {

    void onRightOut();
}
