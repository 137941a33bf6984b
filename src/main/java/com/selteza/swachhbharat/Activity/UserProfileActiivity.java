/*
 * Shows the signed-in user's profile and complaint counts, fetched from a server, and opens the
 * complaint list filtered by the tile the user taps. onCreate builds the views, creates the
 * connection detector and database helper, sets a per-screen salt and reads the stored token, then
 * sends one GET request if the device is online. The request sends the token encrypted with that
 * salt as a header, and its success listener fills the name, contact, address and count views.
 * Each tile tap checks connectivity again before starting ComplaintListActivity with a list-type
 * extra. onDestroy closes the database helper.
 */
package com.selteza.swachhbharat.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteza.swachhbharat.Connection.ConnectionDetector;
import com.selteza.swachhbharat.Database.ComplainListDataBase;
import com.selteza.swachhbharat.NetworkRequest.MyVolley;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.AESBase64Wrapper;
import com.selteza.swachhbharat.Utility.Prefrence;
import com.selteza.swachhbharat.Utility.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActiivity extends AppCompatActivity {
    private ComplainListDataBase databaseWrapper;
    private SQLiteDatabase database;
    private ConnectionDetector detector;
    /**
     * Read from Prefrence in onCreate and encrypted with salt inside getHeaders each time Volley
     * asks for headers.
     */
    private String token;
    /**
     * Set once in onCreate to the current time in milliseconds as a decimal string, so every
     * request from this screen instance sends the same salt.
     */
    private String salt;
    TextView registerdComplaint;
    TextView completedComplaint;
    TextView pendingComplaint;

    TextView username, mobileNumber, address, email;
    Toolbar toolbar;
    LinearLayout complaintClosedView, complaintRegisteredView, complaintPendingdView;
    private String TAG = UserProfileActiivity.class.getSimpleName();
    /**
     * Extra key under which each tile handler passes "showAllList", "showPendingList" or
     * "showClosedList".
     */
    private String EXTRA_LIST_TYPE = "listType";
    TextView registerdComplaintTxt, pendingComplaintTxt, completedComplaintTxt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // Must run before the connectivity check below, because initViews is where detector is
        // created; reversing the order would dereference a null detector.
        initViews();
        setupToolbar();

        databaseWrapper = new ComplainListDataBase(this);
        database = databaseWrapper.getReadableDatabase();
        salt = System.currentTimeMillis() + "";
        token = Prefrence.getToken(this);
        // The request is sent only when online. Any exception thrown while building or queuing it
        // is swallowed, leaving the views with their layout defaults and no alert.
        if (detector.isConnectingToInternet()) {
            try {
                getProfileDetailsFromServer(getResources().getString(R.string.GET_PROFILE_DETAILS_API));
            } catch (Exception e) {
            }
        } else {
            Util.showAlert(this, getResources().getString(R.string.please_check_internet));

        }
        // The toolbar's Up arrow closes this screen in the same way as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        complaintRegisteredView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at tap time, not from the onCreate result, so a
                // connection lost or regained since then is honoured.
                if (detector.isConnectingToInternet()) {

                    Intent intent = new Intent(UserProfileActiivity.this, ComplaintListActivity.class);
                    intent.putExtra(EXTRA_LIST_TYPE, "showAllList");
                    startActivity(intent);
                } else {

                    Util.showAlert(UserProfileActiivity.this,getString(R.string.please_check_internet));
                }
            }
        });

        complaintPendingdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detector.isConnectingToInternet()) {

                    Intent intent = new Intent(UserProfileActiivity.this, ComplaintListActivity.class);
                    intent.putExtra(EXTRA_LIST_TYPE, "showPendingList");
                    startActivity(intent);
                } else {

                    Util.showAlert(UserProfileActiivity.this,getString(R.string.please_check_internet));
                }
            }
        });

        complaintClosedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detector.isConnectingToInternet()) {

                    Intent intent = new Intent(UserProfileActiivity.this, ComplaintListActivity.class);
                    intent.putExtra(EXTRA_LIST_TYPE, "showClosedList");
                    startActivity(intent);
                } else {

                    Util.showAlert(UserProfileActiivity.this,getString(R.string.please_check_internet));
                }
            }
        });
    }


    private void initViews() {
        registerdComplaint = (TextView) findViewById(R.id.registerdComplaint);
        completedComplaint = (TextView) findViewById(R.id.completedComplaint);
        pendingComplaint = (TextView) findViewById(R.id.pendingComplaiint);

        registerdComplaintTxt = (TextView) findViewById(R.id.register_complaint_txt);
        pendingComplaintTxt = (TextView) findViewById(R.id.pending_complaint_txt);
        completedComplaintTxt = (TextView) findViewById(R.id.closed_complaint_txt);


        username = (TextView) findViewById(R.id.username);
        mobileNumber = (TextView) findViewById(R.id.mobileNumber);
        address = (TextView) findViewById(R.id.address);
        email = (TextView) findViewById(R.id.email);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The application context is used so the detector does not hold a reference to this
        // activity.
        detector = new ConnectionDetector(getApplicationContext());
        complaintClosedView = (LinearLayout) findViewById(R.id.closedView);
        complaintRegisteredView = (LinearLayout) findViewById(R.id.registeredView);
        complaintPendingdView = (LinearLayout) findViewById(R.id.pendingView);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Enable Up button
        // Set Custom Title
        setTitle("");
        // The default title was blanked just above, so the screen name shows only in this custom
        // TextView.
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.my_profile);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper whose readable database onCreate opened.
        databaseWrapper.close();
    }

    /**
     * Fetches the profile and complaint counts with a GET request and fills the views. The dialog
     * blocks the screen until one of the two listeners hides it, or the user cancels it.
     */
    public void getProfileDetailsFromServer(String url) {

        // The dialog is cancelable. Cancelling it only dismisses the dialog: the queued request
        // keeps running, and its listeners still update the views and call hide.
        ProgressDialog pDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        pDialog.setMessage(getString(R.string.please_wait));
        pDialog.setCancelable(true);
        pDialog.show();
        StringRequest myJsonRequestObject = new StringRequest(
                Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Every key is read with getString, so a missing key throws JSONException and
                    // skips every setText call that follows it.
                    JSONObject jsonObject = new JSONObject(response);
                    String FullName = jsonObject.getString("FullName");
                    String Email = jsonObject.getString("Email");
                    String PhoneNumber = jsonObject.getString("PhoneNumber");
                    String ComplaintRegisterd = jsonObject.getString("ComplaintRegisterd");
                    String ComplaintCompleted = jsonObject.getString("ComplaintCompleted");
                    String CompaintPending = jsonObject.getString("ComplaintPending");
                    String state = jsonObject.getString("StateName");
                    String districtname = jsonObject.getString("DistrictName");
                    registerdComplaint.setText(ComplaintRegisterd);
                    completedComplaint.setText(ComplaintCompleted);
                    pendingComplaint.setText(CompaintPending);
                    username.setText(FullName);
                    mobileNumber.setText(PhoneNumber);
                    email.setText(Email);
                    // The district is title-cased and the state is used as sent, e.g. district
                    // "PUNE" and state "Maharashtra" give "Pune, Maharashtra" if getTitleCase
                    // capitalises word by word.
                    address.setText(Util.getTitleCase(districtname) + ", " + state);
                    // Only counts above 1 take the plural label, so "0" and "1" both get the
                    // singular text and "2" gets the plural. The same rule applies to the pending
                    // and completed labels below.
                    if (Integer.parseInt(ComplaintRegisterd) > 1) {
                        registerdComplaintTxt.setText(getString(R.string.complaint_registered));
                    } else {
                        registerdComplaintTxt.setText(getString(R.string.complaint_registered_singular));

                    }

                    if (Integer.parseInt(CompaintPending) > 1) {
                        pendingComplaintTxt.setText(getString(R.string.pending_complaint));
                    } else {
                        pendingComplaintTxt.setText(getString(R.string.pending_complaint_singular));

                    }

                    if (Integer.parseInt(ComplaintCompleted) > 1) {
                        completedComplaintTxt.setText(getString(R.string.complaint_completed));
                    } else {
                        completedComplaintTxt.setText(getString(R.string.complaint_completed_singular));

                    }


                } catch (JSONException e) {
                    // On a parse failure the views stay partly filled, e.g. the counts set but not
                    // the name, and no alert is shown.
                    e.printStackTrace();
                }
                // Reached after both a full and a failed parse, so the dialog never stays up after
                // a success response arrives.
                pDialog.hide();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                // Timeouts and connection failures carry no response body
                if (response != null && response.data != null) {
                    // The body is decoded with the platform default charset.
                    String errorMessage = new String(response.data);
                    try {
                        JSONObject jsonObject = new JSONObject(errorMessage);
                        // An alert appears only when the error body is JSON with a "Message" key.
                        // Any other body, or no body at all, just hides the dialog.
                        errorMessage = jsonObject.getString("Message");

                        Util.showAlert(UserProfileActiivity.this, errorMessage);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                pDialog.hide();
            }
        }

        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                AESBase64Wrapper aesBase64Wrapper = new AESBase64Wrapper();
                // Encrypt from the stored token on every attempt so retries send the same value
                String encryptedToken = aesBase64Wrapper.encryptAndEncode(token, salt);
                Map<String, String> headers = new HashMap<>();
                // Both header names and values must match what the server expects for
                // authentication.
                headers.put("token", encryptedToken);
                headers.put("salt", salt);
                return headers;
            }


        };
        // The timeout is in milliseconds, i.e. 30 seconds for the first attempt.
        int socketTimeout = 30000;
        // This allows up to 6 attempts: the first one plus 5 retries. DefaultRetryPolicy grows the
        // timeout by timeout times the backoff multiplier after each failure. With the default
        // multiplier of 1, the waits are 30, 60, 120, 240, 480 and 960 seconds, about 31.5 minutes
        // in the worst case while the dialog stays up, unless the user cancels it.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        myJsonRequestObject.setRetryPolicy(policy);
        // Volley delivers both listeners on the main thread, so they can update the views
        // directly.
        MyVolley.getInstance(UserProfileActiivity.this).addToRequestQueue(myJsonRequestObject);
    }

}
