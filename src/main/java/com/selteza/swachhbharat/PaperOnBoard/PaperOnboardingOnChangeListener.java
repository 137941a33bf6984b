/*
 * Receives the page index before and after each page change that a swipe causes.
 */
package com.selteza.swachhbharat.PaperOnBoard;

public interface PaperOnboardingOnChangeListener {

    void onPageChanged(int oldElementIndex, int newElementIndex);
}
