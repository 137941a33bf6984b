/*
 * Lets the user look up one petrol pump by either its DocKey or its dealer code, then opens that
 * pump's detail screen. A radio group sets the shared docKeyEnable flag and changes the input
 * hint. The submit handler reads that flag to pick the query parameter, checks the connection and
 * the input, and passes the finished URL to setPumpDetails. setPumpDetails sends a GET with
 * encrypted token headers. On a 200 reply it copies the non-null JSON fields into a HashMap and
 * hands the map to PetrolPumpDetailActivity; error replies become alerts instead.
 */
package com.selteza.swachhbharat.Fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selteza.swachhbharat.Activity.NewComplaintActivity;
import com.selteza.swachhbharat.Activity.PetrolPumpDetailActivity;
import com.selteza.swachhbharat.Connection.ConnectionDetector;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.AESBase64Wrapper;
import com.selteza.swachhbharat.Utility.AppController;
import com.selteza.swachhbharat.Utility.Prefrence;
import com.selteza.swachhbharat.Utility.Util;
import com.selteza.swachhbharat.Utility.VolleyMultipartRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DocKeyFragment extends Fragment {
    private String TAG = "DockeyFragment";
    private EditText detail;
    ConnectionDetector connectionDetector;
    int oilCompanyId;
    /**
     * Starts true, so the DocKey parameter is sent until the dealer key button is checked. The
     * radio listener writes this flag and the submit handler reads it.
     */
    boolean docKeyEnable = true;

    /**
     * The id goes into the argument bundle, so it is still there when the system recreates the
     * fragment and runs onCreate again.
     */
    public static DocKeyFragment newInstance(int oilCompanyId) {
        Bundle args = new Bundle();
        DocKeyFragment fragment = new DocKeyFragment();
        args.putInt("oilCompanyId", oilCompanyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the id keeps its default of 0.
            oilCompanyId = getArguments().getInt("oilCompanyId");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is attached, when getActivity() is null, and the
        // tab update is skipped then. The host must be a NewComplaintActivity or the cast throws.
        if (isVisibleToUser && (NewComplaintActivity) getActivity() != null) {
            ((NewComplaintActivity) getActivity()).updateTabs(R.id.doc_key_dealer_key_rb);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_doc_key, container, false);
        connectionDetector = new ConnectionDetector(getActivity());
        rootView.findViewById(R.id.view);
        detail = (EditText) rootView.findViewById(R.id.key_detail);
        TextView submit = (TextView) rootView.findViewById(R.id.submit);
        RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any other id, including the -1 sent when the check is cleared, leaves the flag
                // and the hint unchanged.
                switch (checkedId) {
                    case R.id.docKey:
                        docKeyEnable = true;
                        detail.setHint(R.string.dockey_hint);
                        break;
                    case R.id.dealerKey:
                        docKeyEnable = false;
                        detail.setHint(R.string.dealercode_hint);
                        break;

                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionDetector.isConnectingToInternet()) {
                    // The company name comes from the id stored in preferences, used as an index:
                    // a stored id of 2 selects the third entry, and an id outside the array
                    // throws.
                    String[] oilCompanyNameArray = getResources().getStringArray(R.array.oilCompanynameArray);
                    String oilCompanyName = oilCompanyNameArray[Prefrence.getOilCompanyId(getActivity())];

                    String url;
                    if (docKeyEnable) {
                        // Text that is empty or only spaces counts as missing, so an alert is
                        // shown and the handler returns before any dialog or request.
                        if (detail.getText() != null && !detail.getText().toString().trim().isEmpty()) {
                            // The value is trimmed and percent-encoded, so an input of " AB 12 "
                            // is sent as DocKey=AB%2012. The company name is encoded the same way.
                            url = getString(R.string.petrolPumpDetailAPI) + "?DocKey=" + Uri.encode(detail.getText().toString().trim()) + "&oilCompanyName=" + Uri.encode(oilCompanyName);
                        } else {
                            Util.showAlert(getActivity(), getString(R.string.error_doc_key));
                            return;
                        }
                    } else {
                        // Same blank check as the DocKey branch, with the dealer-code message.
                        if (detail.getText() != null && !detail.getText().toString().trim().isEmpty()) {
                            url = getString(R.string.petrolPumpDetailAPI) + "?DealerCode=" + Uri.encode(detail.getText().toString().trim()) + "&oilCompanyName=" + Uri.encode(oilCompanyName);
                        } else {
                            Util.showAlert(getActivity(), getString(R.string.error_dealer_code));
                            return;
                        }
                    }
                    // Only reached with a non-blank value, so each call sends exactly one of the
                    // two key parameters.
                    setPumpDetails(url);


                } else {
                    // Without a connection only the alert is shown and no request is made.
                    Util.showAlert(getActivity(), getString(R.string.please_check_internet));
                }
            }
        });


        return rootView;
    }

    /**
     * Shows a cancelable wait dialog, then queues an authenticated GET for the given URL. The two
     * listeners below either open the detail screen or show an alert.
     */
    public void setPumpDetails(String url) {
        // Every path through both listeners must hide the dialog, or the screen stays blocked
        // until the user cancels it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);

        progressDialog.show();
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.GET, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // No detail screen opens once the user has left this one.
                        if (!isAdded()) {
                            return;
                        }
                        // Decodes the body with the platform's default charset.
                        String resultResponse = new String(response.data);
                        // Only status 200 is parsed. Any other code that reaches this listener
                        // just hides the dialog.
                        if (response.statusCode == 200) {
                            HashMap<String, String> pumpDetailHashmap = new HashMap<>();
                            try {
                                JSONObject jsonObject = new JSONObject(resultResponse);

                                // isNull is true both for a missing key and for a JSON null, so
                                // such fields are left out of the map rather than stored as null.
                                // The server's capitalised names become lower camel-case keys, so
                                // PetrolPumpName becomes petrolPumpName.
                                if (!jsonObject.isNull("PetrolPumpName"))
                                    pumpDetailHashmap.put("petrolPumpName", jsonObject.getString("PetrolPumpName"));
                                if (!jsonObject.isNull("LicenseNumber"))
                                    pumpDetailHashmap.put("licenseNumber", jsonObject.getString("LicenseNumber"));
                                if (!jsonObject.isNull("LicenseName"))
                                    pumpDetailHashmap.put("licenseName", jsonObject.getString("LicenseName"));
                                if (!jsonObject.isNull("State"))
                                    pumpDetailHashmap.put("state", jsonObject.getString("State"));
                                if (!jsonObject.isNull("District"))
                                    pumpDetailHashmap.put("district", jsonObject.getString("District"));
                                if (!jsonObject.isNull("Taluka"))
                                    pumpDetailHashmap.put("taluka", jsonObject.getString("Taluka"));
                                if (!jsonObject.isNull("DocKey"))
                                    pumpDetailHashmap.put("docKey", jsonObject.getString("DocKey"));
                                if (!jsonObject.isNull("DealerKey"))
                                    pumpDetailHashmap.put("dealerKey", jsonObject.getString("DealerKey"));
                                if (!jsonObject.isNull("StateCode"))
                                    pumpDetailHashmap.put("stateCode", jsonObject.getString("StateCode"));
                                if (!jsonObject.isNull("DistrictCode"))
                                    pumpDetailHashmap.put("districtCode", jsonObject.getString("DistrictCode"));


                                // The activity is started inside the try, so a malformed body
                                // opens nothing and the exception is only printed.
                                Intent intent = new Intent(getActivity(), PetrolPumpDetailActivity.class);
                                // HashMap is Serializable, so the whole map travels in the intent
                                // as one Serializable extra.
                                intent.putExtra("pumpDetailMap", pumpDetailHashmap);
                                startActivity(intent);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        progressDialog.hide();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Nothing is shown once the user has left the screen.
                        if (!isAdded()) {
                            return;
                        }
                        // networkResponse is null when no HTTP reply came back at all, such as
                        // after the last timeout or with no connection. That case falls to the
                        // generic connection alert.
                        NetworkResponse response = error.networkResponse;


                        if (response != null) {
                            // A 400 is read as no matching pump. This branch hides the dialog
                            // itself because it returns early.
                            if (response.statusCode == 400) {
                                Util.showAlert(getActivity(), getString(R.string.no_petrol_pump_found));
                                progressDialog.hide();
                                return;
                            }
                            String errorMessage = new String(response.data);
                            // A body like {"Message":"Invalid key"} shows "Invalid key". A body
                            // that is not JSON, or has no Message, throws here, and the raw body
                            // text is shown instead.
                            try {
                                JSONObject errorJsonObject = new JSONObject(errorMessage);
                                errorMessage = errorJsonObject.getString("Message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Util.showAlert(getActivity(), errorMessage);

                        } else {
                            Util.showAlert(getActivity(), getString(R.string.connection_error));
                        }
                        progressDialog.hide();

                    }
                }) {
            // Sends the stored token encrypted with a timestamp salt
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String token = Prefrence.getToken(getActivity());
                // The salt is the current epoch time in milliseconds, written as digits. It goes
                // out in its own header beside the token it encrypted.
                String salt = String.valueOf(System.currentTimeMillis());
                AESBase64Wrapper aesBase64Wrapper = new AESBase64Wrapper();
                String encyptedToken = aesBase64Wrapper.encryptAndEncode(token, salt);
                params.put("token", encyptedToken);
                params.put("salt", salt);


                return params;
            }
        };

        // Volley retries only on timeouts. It starts with a 30 s timeout and allows up to 5
        // retries. The default multiplier is 1, so each retry doubles the timeout: 30, 60, 120,
        // 240, 480 and 960 s. That adds up to about 31 minutes before the error listener can run,
        // so the user may cancel the dialog.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request runs on the application-wide queue held by AppController, not on a queue
        // owned by this fragment.
        AppController.getInstance().addToRequestQueue(multipartRequest);
    }
}
