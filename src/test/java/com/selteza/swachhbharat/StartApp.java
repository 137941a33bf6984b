package com.selteza.swachhbharat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: runs the app from its launcher activity against the backend
 * stand-in, lets the intro video end, and prints each screen the app opens with the texts it
 * shows, until the app waits for the user. Kept out of the ordinary test run.
 */
public class StartApp extends AppTest {

    @Test
    public void run() {
        Activity screen = launch();
        print(screen);
        while (shadowOf(screen).peekNextStartedActivity() != null) {
            screen = next(screen);
            waitFor(() -> true);
            print(screen);
        }
        System.out.println("The app now waits for the user on " + screen.getClass().getSimpleName() + ".");
    }

    private static void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "  texts: " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
