/*
 * An immutable value for one page. Its fields are package-private so the engine reads them
 * directly: contentIconRes is the main icon and bottomBarIconRes the bar icon, both drawable
 * resource ids.
 */
package com.selteza.swachhbharat.PaperOnBoard;

/**
 * One onboarding page: its texts and their colours, its background and its two icons.
 */
public class PaperOnboardingPage {

    final String title;
    final int titleColor;
    final String description;
    final int descriptionColor;
    final int backgroundColor;
    final int contentIconRes;
    final int bottomBarIconRes;

    public PaperOnboardingPage(String title, int titleColor, String description, int descriptionColor,
                               int backgroundColor, int contentIconRes, int bottomBarIconRes) {
        this.title = title;
        this.titleColor = titleColor;
        this.description = description;
        this.descriptionColor = descriptionColor;
        this.backgroundColor = backgroundColor;
        this.contentIconRes = contentIconRes;
        this.bottomBarIconRes = bottomBarIconRes;
    }
}
