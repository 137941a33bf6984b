/*
 * Collects a user's name, email, state and district for the phone number passed in by the starting
 * Intent, and posts them as a registration form. State and district choices come from the local
 * SQLite database. getStateFromServer fills the state spinner once during onCreate, and each state
 * selection calls getDistrictFromServer to rebuild the district spinner; the chosen codes are held
 * in stateCode and districtCode, where "" means nothing is chosen. On submit the fields are
 * checked in a fixed order, and registerToServer sends them with a per-screen salt that is later
 * used to decrypt the returned token. Successful registration and back navigation both end on
 * LoginActivity.
 */
package com.selteza.swachhbharat.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteza.swachhbharat.Bean.DistrictBean;
import com.selteza.swachhbharat.Bean.StateBean;
import com.selteza.swachhbharat.Connection.ConnectionDetector;
import com.selteza.swachhbharat.Database.ComplainListDataBase;
import com.selteza.swachhbharat.Database.DbWapper;
import com.selteza.swachhbharat.NetworkRequest.MyVolley;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.AESBase64Wrapper;
import com.selteza.swachhbharat.Utility.Prefrence;
import com.selteza.swachhbharat.Utility.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity {
    EditText email, name, number;
    TextView submit;
    String stringName, stringEmail, phoneNumber, device_id;
    Spinner stateSpinner, districtSpinner;
    /**
     * Timestamp string set in onCreate. It is sent with the registration form and reused when
     * decrypting the server's reply, so the request and the decryption must both use the value
     * from the same onCreate.
     */
    public static String salt;
    /**
     * Each name list is kept index-aligned with its code list: spinner position p maps to the code
     * at index p, and index 0 is a placeholder whose code is "".
     */
    ArrayList<String> districtNameList = new ArrayList<String>();
    ArrayList<String> districtCodeList = new ArrayList<String>();
    ArrayList<String> stateNameList = new ArrayList<String>();
    ArrayList<String> stateCodeList = new ArrayList<String>();
    private ArrayList<StateBean> stateBeanArrayList;
    /**
     * Empty string means no state is chosen; the submit handler sends nothing while stateCode or
     * districtCode is "".
     */
    private String stateCode = "";
    private String districtCode = "";
    private String TAG = "RegistratioActivity";
    Toolbar toolbar;
    private ConnectionDetector detector;

    /*For db*/
    private SQLiteDatabase database;
    /**
     * Opened in onCreate and closed in onDestroy. The database handle taken from it is what the
     * spinner helpers query between those two calls.
     */
    private ComplainListDataBase databaseWrapper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // initViews must run first, because it binds the toolbar used on the next line and creates
        // the detector tested below.
        initViews();
        setSupportActionBar(toolbar);
        String lang = Prefrence.getLanguage(this);
        Util.changeLanguage(this, lang);
        // One salt per screen instance, so a recreated activity gets a new one.
        salt = String.valueOf(System.currentTimeMillis());
        databaseWrapper = new ComplainListDataBase(this);
        // Opened before getStateFromServer, which reads its states from this database.
        database = databaseWrapper.getReadableDatabase();
        // Shows only the district placeholder until a state is picked.
        districtSpinnerInitiliser();
        // The state list is loaded only when the device reports a connection. Otherwise an alert
        // is shown and the state spinner gets no adapter.
        if (detector.isConnectingToInternet()) {
            try {
                getStateFromServer(getResources().getString(R.string.GET_STATE_API), new JSONArray());
            } catch (Exception e) {

            }

        } else {
            Util.showAlert(RegistrationActivity.this, getResources().getString(R.string.please_check_internet));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.registration);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // The number field is pre-filled and made read-only by removing its key listener, so the
        // number sent is the one passed in.
        if (getIntent() != null) {
            //get phone number
            phoneNumber = getIntent().getStringExtra("PHONE_NUMBER");
            device_id = getIntent().getStringExtra("device_id");
            number.setText(phoneNumber);
            number.setKeyListener(null);
        }

        /*Send data to server*/
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces counts as empty.
                stringName = name.getText().toString().trim();
                stringEmail = email.getText().toString().trim();

                // Checks run in the order name, blank email, state, district, connection, then
                // email format; the first failure shows one alert and nothing is sent. For
                // example, a blank name with no state shows only the name alert.
                if (stringName.equals("")) {

                    Util.showAlert(RegistrationActivity.this, getResources().getString(R.string.valid_name));
                } else if (stringEmail.equals("")) {

                    Util.showAlert(RegistrationActivity.this, getResources().getString(R.string.blank_email));
                } else if (stateCode.equals("")) {
                    Util.showAlert(RegistrationActivity.this, getResources().getString(R.string.please_select_state));
                } else if (districtCode.equals("")) {
                    Util.showAlert(RegistrationActivity.this, getResources().getString(R.string.please_select_district));
                } else {
                    if (detector.isConnectingToInternet()) {
                        if (!isValidEmail(stringEmail)) {
                            Util.showAlert(RegistrationActivity.this, getResources().getString(R.string.wrong_email));
                        } else {
                            try {
                                registerToServer(getResources().getString(R.string.REGISTER_API));
                            } catch (Exception e) {

                            }
                        }

                    } else {
                        Util.showAlert(RegistrationActivity.this, getResources().getString(R.string.please_check_internet));
                    }
                }


            }
        });

    }

    /**
     * Only the name list gets the placeholder here. The district listener ignores position 0, so
     * no code is looked up for it.
     */
    private void districtSpinnerInitiliser() {
        districtNameList.clear();
        districtNameList.add(getString(R.string.select_dist));
        ArrayAdapter districtAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, districtNameList);
        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        districtSpinner.setAdapter(districtAdapter);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing here ends the database handle shared by the spinner helpers, so they cannot be
        // used after destroy.
        databaseWrapper.close();
    }

    /**
     * for validating the email id input
     */
    private boolean isValidEmail(String emailAddress) {
        String EMAIL_STRING = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_STRING);
        Matcher matcher = pattern.matcher(emailAddress);
        boolean check = matcher.matches();
        return check;
    }

    @Override
    public void onBackPressed() {
        // Back always goes to LoginActivity rather than the previous screen, and finish removes
        // this screen from the stack.
        Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();

    }


    /**
     * initialize all views
     */
    private void initViews() {
        name = (EditText) findViewById(R.id.nameEt);
        email = (EditText) findViewById(R.id.emailEt);
        number = (EditText) findViewById(R.id.numberEt);
        submit = (TextView) findViewById(R.id.submit);
        stateSpinner = (Spinner) findViewById(R.id.state);
        districtSpinner = (Spinner) findViewById(R.id.district);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Created here, before onCreate's connectivity check and before any spinner callback can
        // run.
        detector = new ConnectionDetector(getApplicationContext());

        /*on spinner state select item listner*/
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int position, long arg3) {
                parent.getItemAtPosition(position).toString();
                // Position 0 is the "select state" placeholder. Clearing both codes and resetting
                // the district list keeps a district from an earlier state from being sent with no
                // state chosen.
                if (position == 0) {
                    stateCode = "";
                    districtSpinnerInitiliser();
                    districtCode = "";
                } else if (position == stateCodeList.size()) {
                    if (detector.isConnectingToInternet()) {
                        stateCode = stateCodeList.get(position - 1);
                        getDistrictFromServer(getString(R.string.GET_DISTRICT_API) + stateCode, new JSONArray());
                    } else {
                        Util.showAlert(RegistrationActivity.this, getResources().getString(R.string.please_check_internet));
                    }
                } else {
                    if (detector.isConnectingToInternet()) {
                        // Because index 0 of stateCodeList is the placeholder, position p reads
                        // its code directly; for example, position 3 gives the third state's code.
                        stateCode = stateCodeList.get(position);
                        getDistrictFromServer(getString(R.string.GET_DISTRICT_API) + stateCode, new JSONArray());
                    } else {
                        Util.showAlert(RegistrationActivity.this, getResources().getString(R.string.please_check_internet));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /*District spinner item listner*/
        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int position, long arg3) {
                // Position 0 is the placeholder. Picking it leaves districtCode unchanged, but a
                // state change has already cleared districtCode in getDistrictFromServer.
                if (position != 0) {
                    districtCode = districtCodeList.get(position).toString();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Opens the district drop-down from code; the public void (View) signature matches a layout
     * onClick handler.
     */
    public void onDistrictSpinner(View view) {
        districtSpinner.performClick();
    }

    public void onStateSpinner(View view) {
        stateSpinner.performClick();
    }


    /**
     * Posts the form with Volley while a non-cancellable progress dialog blocks input. The dialog
     * is hidden in both the success listener and the error listener.
     */
    public void registerToServer(String url) {

        final ProgressDialog pDialog = new ProgressDialog(this, 5);
        pDialog.setMessage(getString(R.string.please_wait));
        pDialog.setCancelable(false);
        pDialog.show();
        // Request a string response from the provided URL.
        final StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The user is marked registered before decryption, so a failed decryption still
                // counts as registered but stores no token.
                Prefrence.setIsRegister(RegistrationActivity.this, true);
                AESBase64Wrapper aesBase64Wrapper = new AESBase64Wrapper();
                try {
                    // Double quotes are stripped from the reply body first, so a JSON string body
                    // "abc" becomes abc. It is then decrypted with the same salt that getParams
                    // sent.
                    String token = aesBase64Wrapper.decodeAndDecrypt(response.replace("\"", ""), salt);
                    Prefrence.setToken(RegistrationActivity.this, token);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pDialog.hide();
                showSuccessDialog(RegistrationActivity.this, "Registration successful. Please login to continue.");

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure shows the same generic retry alert, whatever the server returned.
                Util.showAlert(RegistrationActivity.this, getResources().getString(R.string.error_occur_please_retry));
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String errorString = new String(response.data);
                    try {
                        new JSONObject(errorString).getString("developerMessage");
                    } catch (Exception e) {

                    }
                }
                pDialog.hide();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("fullName", stringName.toString());
                params.put("emailId", stringEmail.toString());
                params.put("phoneNumber", phoneNumber.toString());
                // IMEI values are read from preferences rather than from the device here.
                params.put("Imei1", Prefrence.getIMEI1(RegistrationActivity.this));
                params.put("Imei2", Prefrence.getIMEI2(RegistrationActivity.this));
                params.put("stateCode", stateCode.toString());
                params.put("districtCode", districtCode.toString());
                params.put("salt", salt);
                return params;
            }
        };
        // One attempt with a 30 s timeout and no retry, so a slow server never gets the same
        // registration twice and the dialog goes after 30 s at most.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        // Add the request to the RequestQueue.
        MyVolley.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * for filling the district spinner from the local database
     *
     * @param url                   - end point (unused)
     * @param districtRequestParams - request parameters (unused)
     */
    public void getDistrictFromServer(String url, JSONArray districtRequestParams) {
        // Rebuilds the district lists for the current stateCode field, not for the url argument,
        // and clears the previous state's district code. Index 0 is again a placeholder with code "".
        districtCode = "";
        districtCodeList.clear();
        districtNameList.clear();
        String dist_name, dist_code;
        /*Get district list accordingly state code*/
        ArrayList<DistrictBean> distStateBeanArrayList = DbWapper.getDistrict(database, stateCode);
        districtCodeList.add("");
        districtNameList.add(getString(R.string.select_dist_optional));
        // Each bean adds its name and its code at the same index, so districtCodeList.get(p) is
        // the code for spinner position p.
        for (int i = 0; i < distStateBeanArrayList.size(); i++) {
            dist_name = distStateBeanArrayList.get(i).getDistrictName();
            dist_code = distStateBeanArrayList.get(i).getDistrictCode();
            districtCodeList.add(dist_code);
            districtNameList.add(dist_name);
        }
        ArrayAdapter districtAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, districtNameList);//selected item will look like a spinner set from XML
        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        districtSpinner.setAdapter(districtAdapter);
    }


    /**
     * for filling the state spinner from the local database
     *
     * @param url                - end point (unused)
     * @param stateRequestParams - request parameters (unused)
     */
    public void getStateFromServer(String url, JSONArray stateRequestParams) {
        // Clearing first makes repeated calls rebuild the lists rather than append to them.
        stateCodeList.clear();
        stateNameList.clear();
        String stateName, stateId;
        /*Get state list from database*/
        stateBeanArrayList = DbWapper.getState(database);
        // Placeholder at index 0 with code "". A state at spinner position p therefore has its
        // code at stateCodeList index p; with two states, for example, position 2 is the second
        // state.
        stateCodeList.add("");
        stateNameList.add(getString(R.string.select_state));
        for (int i = 0; i < stateBeanArrayList.size(); i++) {
            stateName = stateBeanArrayList.get(i).getStateName();
            stateId = stateBeanArrayList.get(i).getStateCode();
            stateCodeList.add(stateId);
            stateNameList.add(stateName);
        }
        ArrayAdapter stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stateNameList);//selected item will look like a spinner set from XML
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(stateAdapter);
    }


    /**
     * for showing the dialog after successful registration to server
     *
     * @param context - current context
     * @param msg     - message
     */
    void showSuccessDialog(Context context, String msg) {
        // The dialog is not cancellable, so it can be left only through OK, which sends the user
        // to the login screen.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(context.getResources().getString(R.string.Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the user as logged out before LoginActivity opens.
                        Prefrence.setIsLoggedIn(RegistrationActivity.this, false);
                        Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        dialog.dismiss();

                    }
                });

        alertDialog.show();
    }
}
