/*
 * Sends a complaint reopen request off the main thread. onPreExecute shows a progress dialog that
 * cannot be cancelled, doInBackground posts a form-encoded body with a fresh token header, and
 * onPostExecute dismisses the dialog and then either closes the activity or shows a retry alert.
 * params are read by position: first the URL, then the comment, then the complaint number.
 */
package com.selteza.swachhbharat.Async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.AESBase64Wrapper;
import com.selteza.swachhbharat.Utility.Prefrence;
import com.selteza.swachhbharat.Utility.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a reopen request: execute(url, comment, complaintNumber). On success it confirms and
 * closes the screen; on failure it asks the user to retry.
 */
public class ReopenAsync extends AsyncTask<String, Void, Boolean> {

    private final Activity activity;
    private ProgressDialog progressDialog;

    public ReopenAsync(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The current time in milliseconds as a string; it is sent as the salt header and also
        // used to encrypt the stored token, so each request carries a different token.
        String salt = String.valueOf(System.currentTimeMillis());
        String token = new AESBase64Wrapper().encryptAndEncode(Prefrence.getToken(activity), salt);
        // Uri.Builder percent-encodes both values, so a comment "a&b" goes out as "a%26b" and
        // cannot split the body into extra fields.
        String body = new Uri.Builder()
                .appendQueryParameter("complaintNumber", params[2])
                .appendQueryParameter("comment", params[1])
                .build().getEncodedQuery();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("token", token);
            connection.setRequestProperty("salt", salt);
            // try-with-resources closes the stream once the body is written, before the response
            // code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Only HTTP 200 counts as success. Any other status gives false, and so does any
            // IOException, such as a timeout after 30 seconds.
            int status = connection.getResponseCode();
            connection.disconnect();
            return status == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Dismissed on both outcomes; this runs on the main thread after doInBackground returns.
        progressDialog.dismiss();
        if (success) {
            Toast.makeText(activity, R.string.details_uploaded_successfully, Toast.LENGTH_LONG).show();
            activity.finish();
        } else {
            Util.showAlert(activity, activity.getString(R.string.error_occur_please_retry));
        }
    }
}
