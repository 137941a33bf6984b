/*
 * Finds petrol pumps within a chosen distance of the device and lists them. onCreateView builds a
 * fused-location client that connects at once. onConnected then requests high-accuracy updates,
 * and onLocationChanged stores the first fix in cLatitude and cLongitude and disconnects. The
 * range spinner fills range and rangePosition. The submit handler checks the connection, the range
 * and the fix before building the URL and calling setPumpList. On a 200 JSON array, setPumpList
 * fills the recycler view and swaps the search form for the list, and the back button swaps them
 * back.
 */
package com.selteza.swachhbharat.Fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.selteza.swachhbharat.Activity.NewComplaintActivity;
import com.selteza.swachhbharat.Adapter.PetrolPumpListAdapter;
import com.selteza.swachhbharat.Connection.ConnectionDetector;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.AESBase64Wrapper;
import com.selteza.swachhbharat.Utility.AppController;
import com.selteza.swachhbharat.Utility.Prefrence;
import com.selteza.swachhbharat.Utility.Util;
import com.selteza.swachhbharat.Utility.VolleyMultipartRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own connection, failure and location callback, so connecting the client in
 * onCreateView leads to onConnected here and then to onLocationChanged.
 */
public class GpsFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * The fused provider is asked for updates about every 30 000 ms and accepts them no faster
     * than every 5 000 ms. The first fix disconnects the client, so these rates only matter until
     * that fix arrives.
     */
    private static final long INTERVAL = 1000 * 30;
    private static final long FASTEST_INTERVAL = 1000 * 5;
    private static final float MINIMUM_ACCURACY = 50.0f;
    private static final long REFRESH_TIME = 5 * 1000 * 60;
    private static final long ONE_MIN = 1000 * 60;
    String TAG = "GpsFragment";
    /**
     * Both stay 0.0 until the first fix arrives. The submit handler treats 0.0 in either one as no
     * location yet.
     */
    double cLatitude, cLongitude;
    /**
     * Set by the submit handler just before the request. The response listener reads it later when
     * it builds the list adapter.
     */
    String oilCompanyName;
    ConnectionDetector detector;
    RecyclerView recyclerView;
    private View petroleumListView;
    private LinearLayout gpsView;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    int oilCompanyId;
    /**
     * Text of the chosen spinner item with "meters" removed.
     */
    String range;
    /**
     * Index of the chosen spinner item. Index 0 is the prompt entry and blocks submit.
     */
    int rangePosition;

    public static GpsFragment newInstance(int oilCompanyId) {
        Bundle args = new Bundle();
        GpsFragment fragment = new GpsFragment();
        args.putInt("oilCompanyId", oilCompanyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            oilCompanyId = getArguments().getInt("oilCompanyId");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && (NewComplaintActivity) getActivity() != null) {
            ((NewComplaintActivity) getActivity()).updateTabs(R.id.search_by_gps_rb);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_gps, container, false);
        detector = new ConnectionDetector(getActivity());

        // A new request and a new client are built for every view; onDestroyView disconnects the
        // client of the old view.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);

        // connect() returns at once. Location updates start only in onConnected, once the
        // connection is up.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        if (googleApiClient != null) {
            googleApiClient.connect();
        }
        final Spinner rangeSpinner = (Spinner) rootView.findViewById(R.id.range);
        TextView submit = (TextView) rootView.findViewById(R.id.submit);
        petroleumListView = rootView.findViewById(R.id.petrolListView);
        gpsView = (LinearLayout) rootView.findViewById(R.id.gpsView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        if (rootView != null) {
            // This hides any open keyboard when the GPS tab's view is created. The new view is not
            // attached yet, so the token is the activity window's.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
        // Entry 0 is the prompt, so positions 1 to 6 map to 50 to 2000 meters.
        ArrayList<String> rangeList = new ArrayList<>();
        rangeList.add(getString(R.string.select_range_from_list));
        rangeList.add("50 meters");
        rangeList.add("100 meters");
        rangeList.add("200 meters");
        rangeList.add("500 meters");
        rangeList.add("1000 meters");
        rangeList.add("2000 meters");
        ArrayAdapter<String> rangeAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, rangeList);
        rangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rangeSpinner.setAdapter(rangeAdapter);

        // A Spinner also reports its initial selection, position 0, so rangePosition stays 0 until
        // the user picks a real range.
        rangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                rangePosition = position;
                range = (String) adapterView.getItemAtPosition(position);
                // "500 meters" becomes "500 ", and the trailing space is removed by trim() when
                // the URL is built.
                range = range.replace("meters", "");

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        ImageView back = (ImageView) rootView.findViewById(R.id.back);
        // Returns from the result list to the search form. The adapter stays set until the next
        // successful search replaces it.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsView.setVisibility(View.VISIBLE);
                petroleumListView.setVisibility(View.GONE);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: connection, then a chosen range, then a location fix. Each
                // failure shows its own alert and sends nothing.
                if (detector.isConnectingToInternet()) {
                    if (rangePosition != 0) {
                        if (cLatitude != 0.0 && cLongitude != 0.0) {
                            String[] oilCompanyNameArray = getResources().getStringArray(R.array.oilCompanynameArray);
                            // Stored in the field rather than a local so the response listener can
                            // pass it to the list adapter.
                            oilCompanyName = oilCompanyNameArray[Prefrence.getOilCompanyId(getActivity())];
                            // Range and coordinates go in unencoded. For example, range 500 at
                            // 19.07, 72.87 gives ?range=500&latitude=19.07&longitude=72.87. Only
                            // the company name is percent-encoded.
                            String url = getString(R.string.petrolpumbyrangeAPI) + "?range=" + range.trim() + "&latitude=" + cLatitude + "&longitude=" + cLongitude + "&oilCompanyName=" + Uri.encode(oilCompanyName);
                            setPumpList(url);

                        } else {
                            Util.showAlert(getActivity(), getString(R.string.can_not_get_location));
                            return;
                        }


                    } else {
                        Util.showAlert(getActivity(), getString(R.string.select_range));
                        return;
                    }
                } else {
                    Util.showAlert(getActivity(), getString(R.string.please_check_internet));
                }

            }
        });

        // Tapping the arrow opens the dropdown, just as tapping the spinner does.
        ImageView spinnerArrow = (ImageView) rootView.findViewById(R.id.stateSpinnerArrow);
        spinnerArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rangeSpinner.performClick();
            }
        });


        return rootView;
    }

    /**
     * The client of this view ends with it, whether or not a fix arrived; the next view builds a
     * new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        googleApiClient.disconnect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Either fine or coarse permission is enough. If neither is granted, no updates are
        // requested and none is asked for here, so submit keeps reporting that the location cannot
        // be found.
        if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

        }
    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    // Keeps the first fix only; location updates stop after it
    @Override
    public void onLocationChanged(Location location) {

        cLatitude = location.getLatitude();
        cLongitude = location.getLongitude();
        googleApiClient.disconnect();


    }

    /**
     * Shows a cancelable wait dialog and queues an authenticated GET for the range URL. A 200
     * reply holding a JSON array fills the recycler view; error replies become alerts.
     */
    public void setPumpList(String url) {

        // Every listener path below must hide the dialog; the user may also cancel it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);

        progressDialog.show();

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.GET, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Decodes the body with the platform's default charset.
                        String resultResponse = new String(response.data);

                        if (response.statusCode == 200) {
                            ArrayList<HashMap<String, String>> pumpList = new ArrayList<HashMap<String, String>>();
                            try {
                                // The body must be a JSON array of objects, and each one needs
                                // PetrolPumpName, DocKey and DealerKey, since getString throws on
                                // a missing key. One bad element drops the whole list and leaves
                                // the search form showing.
                                JSONArray responseArray = new JSONArray(resultResponse);
                                // An empty array still switches to the list view, with no rows.
                                for (int i = 0; i < responseArray.length(); i++) {
                                    HashMap<String, String> pumpMap = new HashMap<String, String>();
                                    JSONObject jsonObject = responseArray.getJSONObject(i);
                                    pumpMap.put("petrolPumpName", jsonObject.getString("PetrolPumpName"));
                                    pumpMap.put("docKey", jsonObject.getString("DocKey"));
                                    pumpMap.put("dealerKey", jsonObject.getString("DealerKey"));
                                    pumpList.add(pumpMap);


                                }

                                // A new layout manager and adapter are set on each successful
                                // search, replacing the previous results.
                                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                recyclerView.setAdapter(new PetrolPumpListAdapter(getActivity(), pumpList, oilCompanyName));
                                gpsView.setVisibility(View.GONE);
                                petroleumListView.setVisibility(View.VISIBLE);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // Hides the dialog for every outcome of this listener, including a non-200
                        // status and a parse failure.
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
                        // Null when no HTTP reply arrived at all, which leads to the generic
                        // connection alert.
                        NetworkResponse response = error.networkResponse;

                        if (response != null) {
                            // A 400 is read as no pumps in range. This branch hides the dialog
                            // itself before it returns.
                            if (response.statusCode == 400) {
                                Util.showAlert(getActivity(), getString(R.string.no_petrol_pump_found));
                                progressDialog.hide();
                                return;
                            }
                            // Shows the Message field of a JSON error body, or the raw body if it
                            // is not JSON or has no Message.
                            String errorMessage = new String(response.data);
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
                // The stored token is encrypted with the current time in milliseconds as salt, and
                // both go out as headers, as in the DocKey lookup.
                Map<String, String> params = new HashMap<>();
                String token = Prefrence.getToken(getActivity());
                String salt = String.valueOf(System.currentTimeMillis());
                AESBase64Wrapper aesBase64Wrapper = new AESBase64Wrapper();
                String encyptedToken = aesBase64Wrapper.encryptAndEncode(token, salt);
                params.put("token", encyptedToken);
                params.put("salt", salt);


                return params;
            }
        };

        // This is the same retry policy as the DocKey lookup: timeouts of 30 s doubling over 5
        // retries, about 31 minutes in the worst case, so the user may cancel the dialog.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the application-wide queue held by AppController.
        AppController.getInstance().addToRequestQueue(multipartRequest);
    }
}
