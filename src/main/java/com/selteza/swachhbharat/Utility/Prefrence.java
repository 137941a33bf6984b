/*
 * Wraps one private SharedPreferences file with static accessors for each stored value. Every
 * setter saves with apply, which updates the in-memory values at once and writes to disk in the
 * background, so a getter called right after a setter already sees the new value. When nothing is
 * stored, getters return fixed defaults: false, true for first time, "en", an empty string, or 0.
 */
package com.selteza.swachhbharat.Utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and session values, kept in one SharedPreferences file.
 */
public class Prefrence {

    private static final String PREF_NAME = "swachh_bharat_pref";
    private static final String IS_LOGGED_IN = "isLoggedIn";
    private static final String IS_FIRST_TIME = "isFirstTime";
    private static final String LANGUAGE = "language";
    private static final String IMEI1 = "imei1";
    private static final String IMEI2 = "imei2";
    private static final String PHONE_NUMBER = "phoneNumber";
    private static final String IS_REGISTER = "isRegister";
    private static final String TOKEN = "token";
    private static final String SYN_TIME = "synTime";
    private static final String OIL_COMPANY_ID = "oilCompanyId";

    /**
     * Looked up on every call; the platform keeps one instance per file name, so repeated calls
     * share one in-memory map.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getIsLoggedIn(Context context) {
        return get(context).getBoolean(IS_LOGGED_IN, false);
    }

    public static void setIsLoggedIn(Context context, boolean isLoggedIn) {
        get(context).edit().putBoolean(IS_LOGGED_IN, isLoggedIn).apply();
    }

    /**
     * A new install counts as first time until onboarding clears it.
     */
    public static boolean getIsFirstTime(Context context) {
        return get(context).getBoolean(IS_FIRST_TIME, true);
    }

    public static void setIsFirstTime(Context context, boolean isFirstTime) {
        get(context).edit().putBoolean(IS_FIRST_TIME, isFirstTime).apply();
    }

    /**
     * Never null: nothing stored means English.
     */
    public static String getLanguage(Context context) {
        return get(context).getString(LANGUAGE, "en");
    }

    public static void setLanguage(Context context, String language) {
        get(context).edit().putString(LANGUAGE, language).apply();
    }

    /**
     * Both numbers are written in one edit and saved together.
     */
    public static void setIMEI(Context context, String imei1, String imei2) {
        get(context).edit().putString(IMEI1, imei1).putString(IMEI2, imei2).apply();
    }

    public static String getIMEI1(Context context) {
        // Returns an empty string, not null, when never set.
        return get(context).getString(IMEI1, "");
    }

    public static String getIMEI2(Context context) {
        return get(context).getString(IMEI2, "");
    }

    public static void setPhoneNumber(Context context, String phoneNumber) {
        get(context).edit().putString(PHONE_NUMBER, phoneNumber).apply();
    }

    public static void setIsRegister(Context context, boolean isRegister) {
        get(context).edit().putBoolean(IS_REGISTER, isRegister).apply();
    }

    public static String getToken(Context context) {
        // Empty until setToken runs; ReopenAsync encrypts whatever this returns, even when it is
        // empty.
        return get(context).getString(TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        get(context).edit().putString(TOKEN, token).apply();
    }

    public static String getSynTime(Context context) {
        // Kept in whatever string form the caller stored, with no parsing here; empty before the
        // first setSynTime.
        return get(context).getString(SYN_TIME, "");
    }

    public static void setSynTime(Context context, String synTime) {
        get(context).edit().putString(SYN_TIME, synTime).apply();
    }

    /**
     * Index into R.array.oilCompanynameArray; 0 when no company was chosen yet.
     */
    public static int getOilCompanyId(Context context) {
        return get(context).getInt(OIL_COMPANY_ID, 0);
    }

    /**
     * Any int is stored as given; HomeActivity writes indexes 0 to 5 of its logo array.
     */
    public static void setOilCompanyId(Context context, int oilCompanyId) {
        get(context).edit().putInt(OIL_COMPANY_ID, oilCompanyId).apply();
    }
}
