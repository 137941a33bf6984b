/*
 * Robolectric tests for the login screen. A valid number with permissions granted opens the OTP
 * screen with the number, country code "+91" and any forgotPassStatus flag. Empty or short numbers
 * bring up the invalid-number dialog. A missing READ_SMS grant defers the OTP screen until the
 * permission result arrives. The language switch asks before changing language and restarting.
 */
package com.selteza.swachhbharat.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import com.selteza.swachhbharat.AppTest;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.Prefrence;

import org.junit.Test;
public class LoginTest extends AppTest {

    @Test
    public void validNumberOpensTheOtpScreen() {
        // Both permissions granted up front, so the click goes straight to the OTP screen with no
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.number_et)).setText(REGISTERED);
        login.findViewById(R.id.otp).performClick();

        OtpActivity otp = next(login);
        assertEquals(REGISTERED, otp.number);
        assertEquals("+91", otp.countryCode);

        // The forgotPassStatus extra given to login must reach the intent it starts.
        LoginActivity forgot = open(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("forgotPassStatus", true));
        ((EditText) forgot.findViewById(R.id.number_et)).setText(REGISTERED);
        forgot.findViewById(R.id.otp).performClick();
        assertTrue(shadowOf(forgot).getNextStartedActivity().getBooleanExtra("forgotPassStatus", false));
    }

    @Test
    public void emptyOrShortNumbersAreRefused() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = open(LoginActivity.class);
        // First with an empty field, then with five digits; both show the same dialog, and nothing
        // is started.
        login.findViewById(R.id.otp).performClick();
        assertEquals(app.getString(R.string.inavlid_mob), dialogMessage());

        ((EditText) login.findViewById(R.id.number_et)).setText("98765");
        login.findViewById(R.id.otp).performClick();
        assertEquals(app.getString(R.string.inavlid_mob), dialogMessage());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void withoutSmsPermissionTheOtpScreenWaitsForTheGrant() {
        // Only READ_PHONE_STATE is granted, so the click starts a permission request instead of
        // the OTP screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.number_et)).setText(REGISTERED);
        login.findViewById(R.id.otp).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(login).getNextStartedActivity().getAction());

        // Request code 2 and result 0, which equals PackageManager.PERMISSION_GRANTED, stand for
        // the user granting READ_SMS; that result alone starts the OTP screen.
        login.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_SMS}, new int[]{0});
        assertEquals(OtpActivity.class, classOf(shadowOf(login).getNextStartedActivity()));
    }

    @Test
    public void languageSwitchAsksBeforeSwitching() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = open(LoginActivity.class);
        SwitchCompat languageSwitch = (SwitchCompat) login.findViewById(R.id.languageSwitch);

        // The switch starts checked with "en". Unchecking asks first; the negative button
        // re-checks it, keeps "en" and starts nothing.
        languageSwitch.setChecked(false);
        assertEquals(app.getString(R.string.change_language), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(true, languageSwitch.isChecked());
        assertEquals("en", Prefrence.getLanguage(app));
        assertNull(shadowOf(login).peekNextStartedActivity());

        languageSwitch.setChecked(false);
        // The positive button stores "hi" and restarts login, where the label is Hindi and the
        // switch is unchecked.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("hi", Prefrence.getLanguage(app));
        LoginActivity hindi = next(login);
        assertEquals("ओटीपी भेजें", text(hindi, R.id.otp));
        assertFalse(((SwitchCompat) hindi.findViewById(R.id.languageSwitch)).isChecked());
    }
}
