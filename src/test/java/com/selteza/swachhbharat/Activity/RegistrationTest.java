/*
 * Drives the registration screen against the backend that AppTest starts before each test,
 * reaching the form through an intent that carries a number the backend does not yet know. Each
 * test fills the name, email, state and district fields, taps submit, and then checks the dialog
 * that appears and what the backend recorded. The first test follows a successful registration
 * through the stored token, the login screen and the OTP screen. The second pins down the order of
 * the form checks. The third replaces the backend with a socket that accepts connections but never
 * answers.
 */
package com.selteza.swachhbharat.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.selteza.swachhbharat.AppTest;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.Prefrence;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends AppTest {

    /**
     * The backend has no user for this number until a test registers it, which the assertNull in
     * the validation test confirms.
     */
    private static final String NEW_NUMBER = "9111111111";

    /**
     * The lookup tables must be filled before the screen opens, or the state and district spinners
     * have nothing to offer.
     */
    private RegistrationActivity registration() {
        loadLookupTables();
        return open(RegistrationActivity.class,
                new Intent(app, RegistrationActivity.class).putExtra("PHONE_NUMBER", NEW_NUMBER));
    }

    /**
     * State and district are spinner positions, not codes, and position 0 counts as no choice. The
     * state is selected first because the district entries follow the chosen state: under state 1,
     * district position 2 reads Mumbai Suburban.
     */
    private static void fill(RegistrationActivity screen, String name, String email, int state, int district) {
        ((EditText) screen.findViewById(R.id.nameEt)).setText(name);
        ((EditText) screen.findViewById(R.id.emailEt)).setText(email);
        select((Spinner) screen.findViewById(R.id.state), state);
        select((Spinner) screen.findViewById(R.id.district), district);
    }

    @Test
    public void newUserRegistersAndIsThenKnownToTheServer() {
        RegistrationActivity screen = registration();
        Spinner state = (Spinner) screen.findViewById(R.id.state);
        assertEquals("Maharashtra", state.getAdapter().getItem(1));
        // Positions 1 and 2 resolve to state code 27 and district code 519, which the backend's
        // record shows below.
        fill(screen, "Kiran Desai", "kiran.desai@example.com", 1, 2);
        assertEquals("Mumbai Suburban", ((Spinner) screen.findViewById(R.id.district)).getSelectedItem());
        screen.findViewById(R.id.submit).performClick();

        assertEquals("Registration successful. Please login to continue.", dialogMessage());
        // In the backend's user record, index 2 holds the token, 3 the name, 5 the state code and
        // 6 the district code.
        String[] user = backend.user(NEW_NUMBER);
        assertEquals("Kiran Desai", user[3]);
        assertEquals("27", user[5]);
        assertEquals("519", user[6]);
        assertEquals(user[2], Prefrence.getToken(app));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class, classOf(shadowOf(screen).getNextStartedActivity()));

        // Once its OTP has loaded, the OTP screen reports this number as registered, so the
        // backend now treats it as a known user.
        OtpActivity otp = open(OtpActivity.class, new Intent(app, OtpActivity.class).putExtra("number", NEW_NUMBER));
        waitFor(() -> otp.otp != null);
        assertTrue(otp.isRegisterd);
    }

    @Test
    public void checksComeInOrderBeforeAnythingIsSent() {
        RegistrationActivity screen = registration();
        // A name made of a single space is rejected even though every other field is valid.
        fill(screen, " ", "kiran.desai@example.com", 1, 2);
        screen.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.valid_name), dialogMessage());

        fill(screen, "Kiran Desai", "", 0, 0);
        screen.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.blank_email), dialogMessage());

        // "kiran" is not a valid email, yet the missing state is reported first, so the state
        // check runs before the email format check.
        fill(screen, "Kiran Desai", "kiran", 0, 0);
        screen.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.please_select_state), dialogMessage());

        fill(screen, "Kiran Desai", "kiran", 1, 2);
        screen.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.wrong_email), dialogMessage());

        // The email is still invalid here, but the missing district wins. The checks therefore run
        // in this order: name, blank email, state, district, email format.
        fill(screen, "Kiran Desai", "kiran", 2, 0);
        screen.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.please_select_district), dialogMessage());

        // None of the failed submits reached the backend.
        assertNull(backend.user(NEW_NUMBER));
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void aServerThatNeverAnswersGetsTheRegistrationOnce() throws Exception {
        RegistrationActivity screen = registration();
        fill(screen, "Kiran Desai", "kiran.desai@example.com", 1, 2);
        // The backend is stopped so that its port is free for the silent socket to bind.
        backend.stop();
        List<Socket> connections = new CopyOnWriteArrayList<>();
        Thread acceptor;
        try (ServerSocket silent = new ServerSocket(BackendServer.DEFAULT_PORT, 50, InetAddress.getLoopbackAddress())) {
            // Every accepted connection is kept so the number of attempts can be counted. accept
            // throws once the socket is closed, which ends the loop.
            acceptor = new Thread(() -> {
                try {
                    while (true) {
                        connections.add(silent.accept());
                    }
                } catch (IOException closed) {
                    // The test is over.
                }
            });
            acceptor.start();
            screen.findViewById(R.id.submit).performClick();
            // This allows up to 45 seconds, longer than a single waitFor, for the client to give
            // up while its progress dialog is still showing.
            long end = System.currentTimeMillis() + 45000;
            while (System.currentTimeMillis() < end && (ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
                waitFor(() -> true);
            }
            assertEquals(app.getString(R.string.error_occur_please_retry), dialogMessage());
            // Exactly one connection means the registration was not sent a second time.
            assertEquals(1, connections.size());
        }
        // The port is free again only once the blocked accept has returned, and its connections
        // are reset, not closed, so it keeps no TIME_WAIT.
        acceptor.join();
        for (Socket connection : connections) {
            connection.setSoLinger(true, 0);
            connection.close();
        }
        // A new backend is started on the same port so that the stopBackend step after the test
        // has a running server to stop.
        backend = BackendServer.start(BackendServer.DEFAULT_PORT, BackendServer.DEFAULT_DATA);
    }
}
