/*
 * Static helpers used across screens: switching the resource locale, showing a one-button alert,
 * turning HTML into styled text on both old and new platform levels, title-casing, and building
 * date strings in fixed English formats.
 */
package com.selteza.swachhbharat.Utility;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;

import com.selteza.swachhbharat.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class Util {

    /**
     * Switches the context's resources to the given language code, so later getString calls and
     * inflation use that locale's strings.
     */
    public static void changeLanguage(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        // Also sets the JVM default locale, so code that formats with the default locale follows
        // the chosen language.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // updateConfiguration changes the shared Resources, so it must run before views are
        // inflated if they are to use the new language.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void showAlert(Context context, String message) {
        // The OK button has no listener; tapping it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.Ok, null)
                .show();
    }

    public static Spanned fromHtml(String html) {
        // From API 24 the overload with flags is used; older levels only have the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * "MUMBAI SUBURBAN" becomes "Mumbai Suburban".
     */
    public static String getTitleCase(String text) {
        StringBuilder titleCase = new StringBuilder(text.length());
        boolean nextUpper = true;
        for (char c : text.toCharArray()) {
            titleCase.append(nextUpper ? Character.toUpperCase(c) : Character.toLowerCase(c));
            // Each character after whitespace is upper-cased and every other character
            // lower-cased, so in "NEW DELHI" the N and D stay upper case and the rest become lower
            // case. An empty string gives an empty result.
            nextUpper = Character.isWhitespace(c);
        }
        return titleCase.toString();
    }

    public static String getDateTime() {
        // Uses the device's current time zone, English digits and a 24-hour clock.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /**
     * Reformats a date from one pattern to another; "" when it does not match inPattern.
     */
    public static String formatDateFromTimeStamp(String inPattern, String outPattern, String value) {
        try {
            // parse may stop before the end of the text, so trailing characters after a matching
            // date are ignored instead of giving "".
            Date date = new SimpleDateFormat(inPattern, Locale.ENGLISH).parse(value);
            return new SimpleDateFormat(outPattern, Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
}
