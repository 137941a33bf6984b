/*
 * Robolectric tests for the OTP screen, opened with a number and "+91". The right pin logs a
 * registered user in and stores the backend's token. A wrong pin is refused, and a new number then
 * goes on to registration. The wrong-number link leads back to login, and resend turns on after
 * the timer. An SMS from the sender fills the pin. The PDU for that SMS is built by hand:
 * deliverPdu lays out the fields and pack packs the characters seven bits apiece.
 */
package com.selteza.swachhbharat.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selteza.swachhbharat.AppTest;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.Prefrence;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

public class OtpTest extends AppTest {

    /**
     * Waits until otp is set, so the tests can read the code the screen expects.
     */
    private OtpActivity otpScreenFor(String number) {
        Intent intent = new Intent(app, OtpActivity.class).putExtra("number", number).putExtra("COUNTRY_CODE", "+91");
        OtpActivity otp = open(OtpActivity.class, intent);
        waitFor(() -> otp.otp != null);
        return otp;
    }

    /**
     * Clearing first means the text changes even when the same pin is entered again; the wait ends
     * when the screen's localOTP equals it.
     */
    private static void enterPin(OtpActivity otp, String pin) {
        EditText pinEntry = (EditText) otp.findViewById(R.id.otp_et);
        pinEntry.setText("");
        pinEntry.setText(pin);
        waitFor(() -> otp.localOTP.equals(pin));
    }

    @Test
    public void rightPinLogsARegisteredUserIn() {
        OtpActivity otp = otpScreenFor(REGISTERED);
        enterPin(otp, otp.otp);

        assertEquals(HomeActivity.class, classOf(shadowOf(otp).getNextStartedActivity()));
        assertTrue(Prefrence.getIsLoggedIn(app));
        // The stored token must equal element 2 of the backend's record for this user.
        assertEquals(backend.user(REGISTERED)[2], Prefrence.getToken(app));
    }

    @Test
    public void wrongPinIsRefusedAndANewNumberGoesToRegistration() {
        OtpActivity otp = otpScreenFor("9111111111");
        // Picks a pin that cannot equal the real one: "1111" if the code is "0000", else "0000".
        String wrong = otp.otp.equals("0000") ? "1111" : "0000";
        enterPin(otp, wrong);
        assertEquals(app.getString(R.string.please_check_otp), dialogMessage());
        assertNull(shadowOf(otp).peekNextStartedActivity());

        // After the refusal, the right pin for this unregistered number starts registration with
        // the number as "PHONE_NUMBER".
        enterPin(otp, otp.otp);
        Intent registration = shadowOf(otp).getNextStartedActivity();
        assertEquals(RegistrationActivity.class, classOf(registration));
        assertEquals("9111111111", registration.getStringExtra("PHONE_NUMBER"));
    }

    @Test
    public void wrongNumberLinkReturnsToLogin() {
        OtpActivity otp = otpScreenFor(REGISTERED);
        TextView text = (TextView) otp.findViewById(R.id.text);
        // The text holds exactly one URLSpan, and clicking it starts login.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(text);
        assertEquals(LoginActivity.class, classOf(shadowOf(otp).getNextStartedActivity()));
    }

    @Test
    public void resendIsOfferedWhenTheTimerEnds() {
        OtpActivity otp = otpScreenFor(REGISTERED);
        View resend = otp.findViewById(R.id.resend_sms);
        assertEquals(View.VISIBLE, otp.findViewById(R.id.timer_resend).getVisibility());
        assertFalse(resend.isEnabled());

        // Idling the main looper for 3 minutes runs the countdown out; then the timer hides and
        // resend is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(View.GONE, otp.findViewById(R.id.timer_resend).getVisibility());
        assertTrue(resend.isEnabled());
        // A single ACTION_UP at (0,0) with no preceding down; success is a second backend request.
        resend.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> backend.requests().size() == 2);
    }

    @Test
    public void smsFromTheSenderFillsThePin() {
        OtpActivity otp = otpScreenFor(REGISTERED);
        // One PDU, sent as an ordered broadcast in "3gpp" format with sender "PESOHQ" and a body
        // containing the code; success shows as the pin filled and home started.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu("PESOHQ", "Your OTP is " + otp.otp)})
                .putExtra("format", "3gpp");
        app.sendOrderedBroadcast(sms, null);
        waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null);

        assertEquals(otp.otp, ((EditText) otp.findViewById(R.id.otp_et)).getText().toString());
        assertEquals(HomeActivity.class, classOf(shadowOf(otp).getNextStartedActivity()));
    }

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender, in the default 7-bit alphabet. */
    private static byte[] deliverPdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // Address length in semi-octets of packed sender: "PESOHQ" is 6 chars, 42 bits, so (42 +
        // 3) / 4 = 11.
        pdu.write((sender.length() * 7 + 3) / 4);
        pdu.write(0xD0);
        pdu.writeBytes(pack(sender));
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x71, 0x51, 0x30, 0x00, 0x00});
        // The length is the character count, one septet per character, not the packed byte count.
        pdu.write(body.length());
        pdu.writeBytes(pack(body));
        return pdu.toByteArray();
    }

    /**
     * Character i takes bits i*7 to i*7+6, low bits first. Six chars need (42 + 7) / 8 = 6 bytes.
     * For i = 2, bit = 14: byte 1 gets septet << 6 and byte 2 gets septet >> 2. When bit % 8 is 0
     * or 1 the septet fits in one byte. The length check keeps the spill inside the array.
     */
    private static byte[] pack(String text) {
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            int septet = text.charAt(i) & 0x7F;
            packed[bit / 8] |= (byte) (septet << (bit % 8));
            if (bit % 8 > 1 && bit / 8 + 1 < packed.length) {
                packed[bit / 8 + 1] |= (byte) (septet >> (8 - bit % 8));
            }
        }
        return packed;
    }
}
