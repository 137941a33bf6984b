/*
 * Lets the user find fuel pumps by place rather than by pump details, using three cascading
 * spinners (state, district, taluka) filled from a local SQLite database. Picking a state loads
 * its districts, and picking a district loads its talukas; each list begins with a placeholder at
 * index 0, and picking a placeholder clears the levels below it. Submit sends a GET request with
 * the chosen codes and the fuel company's name. A successful JSON array of pumps fills the
 * RecyclerView and swaps the form for the list view; the back arrow swaps them back.
 */
package com.selteza.swachhbharat.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.selteza.swachhbharat.Activity.NewComplaintActivity;
import com.selteza.swachhbharat.Adapter.PetrolPumpListAdapter;
import com.selteza.swachhbharat.Bean.DistrictBean;
import com.selteza.swachhbharat.Bean.StateBean;
import com.selteza.swachhbharat.Bean.TalukaBean;
import com.selteza.swachhbharat.Connection.ConnectionDetector;
import com.selteza.swachhbharat.Database.ComplainListDataBase;
import com.selteza.swachhbharat.Database.DbWapper;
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

public class NoDetailFragment extends Fragment {
    private final String TAG = "NoDetailfragment";
    private View petroleumListView;
    private LinearLayout layoutContainer;
    /**
     * The spinners are bound in onCreateView and their adapters are replaced each time a parent
     * level changes, so a selection index is only meaningful against the list that is current at
     * that moment.
     */
    Spinner stateSpinner, districtSpinner, talukaSpinner;
    RecyclerView recyclerView;
    /**
     * Read from the fragment arguments in onCreate. The submit handler picks the company name
     * using the stored preference id, not this field.
     */
    int oilCompanyId;
    private ConnectionDetector detector;

    private SQLiteDatabase database;
    private ComplainListDataBase databaseWrapper;
    /**
     * Name lists and code lists are filled in parallel: index 0 holds a placeholder name with an
     * empty code, and index i of a name list matches index i of its code list, which is what lets
     * a spinner position be used directly as a code index.
     */
    private ArrayList<StateBean> stateBeanArrayList;
    ArrayList<String> stateNameList = new ArrayList<>();
    ArrayList<String> stateCodeList = new ArrayList<>();
    ArrayList<String> districtNameList = new ArrayList<>();
    ArrayList<String> districtCodeList = new ArrayList<>();
    ArrayList<String> talukaNameList = new ArrayList<>();
    ArrayList<String> talukaCodeList = new ArrayList<>();

    /**
     * Zero means the placeholder is selected. Submit checks only statePosition, so district and
     * taluka may be left unchosen.
     */
    int statePosition, districtPosition, talukaPosition;
    private String stateCode = "";
    /**
     * The district is sent by code but the taluka by its displayed name; talukaCode is never
     * filled by the shown listeners.
     */
    String districtCode = "", talukaCode = "", talukaName = "", oilCompanyName;

    /**
     * Carries the company id through the argument bundle so it survives the fragment being
     * recreated, where a constructor argument would be lost.
     */
    public static NoDetailFragment newInstance(int oilCompanyId) {
        Bundle args = new Bundle();
        NoDetailFragment fragment = new NoDetailFragment();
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
        // Tells the hosting complaint activity to mark the "don't have details" tab as active each
        // time this page becomes visible; the null check covers calls made before the fragment is
        // attached.
        if (isVisibleToUser && (NewComplaintActivity) getActivity() != null) {
            ((NewComplaintActivity) getActivity()).updateTabs(R.id.dont_have_details_rb);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the helper opened in onCreateView, so every new view gets its own helper and
        // readable database.
        databaseWrapper.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_no_detail, container, false);
        detector = new ConnectionDetector(getActivity());
        stateSpinner = (Spinner) rootView.findViewById(R.id.state);
        districtSpinner = (Spinner) rootView.findViewById(R.id.district);
        talukaSpinner = (Spinner) rootView.findViewById(R.id.taluka);
        databaseWrapper = new ComplainListDataBase(getActivity());
        // Every spinner loader reads from this handle, so it must be opened before
        // getStateFromServer runs below.
        database = databaseWrapper.getReadableDatabase();
        if (rootView != null) {
            // Hides any soft keyboard left open by the previous screen, since this form has no
            // text fields.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }


        // Fills the state spinner from the local database; the URL and JSON array are accepted but
        // not used for this. District and taluka start with only their placeholders.
        getStateFromServer(getResources().getString(R.string.GET_STATE_API), new JSONArray());
        initlizeDistrictSpinner();
        initlizeTalukaSpinner();


        petroleumListView = rootView.findViewById(R.id.petrolListView);
        layoutContainer = (LinearLayout) rootView.findViewById(R.id.layout_container);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        ImageView back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both views live in one layout; returning to the form just flips their
                // visibility, and the spinner selections are kept.
                layoutContainer.setVisibility(View.VISIBLE);
                petroleumListView.setVisibility(View.GONE);

            }
        });

        TextView submit = (TextView) rootView.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the state, so with no network the user sees the
                // internet alert even if no state is chosen.
                if (detector.isConnectingToInternet()) {
                    if (statePosition != 0) {
                        String[] oilCompanyNameArray = getResources().getStringArray(R.array.oilCompanynameArray);
                        // Throws ArrayIndexOutOfBoundsException if the stored id is outside the
                        // bounds of the resource array.
                        oilCompanyName = oilCompanyNameArray[Prefrence.getOilCompanyId(getActivity())];

                        // Unchosen levels go as empty values, for example
                        // "?StateCode=27&DistrictCode=&TalukaName=&oilCompanyName=…"; Uri.encode
                        // escapes spaces and reserved characters in each value.
                        String url = getString(R.string.petrolpumbyByLocalityAPI)+"?StateCode=" + Uri.encode(stateCode)+ "&DistrictCode=" + Uri.encode(districtCode) + "&TalukaName=" + Uri.encode(talukaName) + "&oilCompanyName=" + Uri.encode(oilCompanyName);
                        setPumpList(url);
                    } else {
                        Util.showAlert(getActivity(), getString(R.string.state_warning));
                    }
                } else {
                    Util.showAlert(getActivity(), getContext().getString(R.string.please_check_internet));
                }

            }
        });

        ImageView stateSpinnerArrow = (ImageView) rootView.findViewById(R.id.stateSpinnerArrow);
        ImageView districtSpinnerArrow = (ImageView) rootView.findViewById(R.id.districtSpinnerArrow);
        ImageView talukaSpinnerArrow = (ImageView) rootView.findViewById(R.id.talukaSpinnerArrow);

        stateSpinnerArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateSpinner.performClick();
            }
        });

        districtSpinnerArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                districtSpinner.performClick();
            }
        });

        talukaSpinnerArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                talukaSpinner.performClick();
            }
        });

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
                parent.getItemAtPosition(position).toString();
                statePosition = position;
                // Position 0 is the "select state" placeholder. Any other position indexes the
                // parallel code list, so the first real state at position 1 gives
                // stateCodeList.get(1).
                if (position != 0) {
                    if (position == stateCodeList.size()) {
                        stateCode = stateCodeList.get(position - 1);
                    } else {
                        stateCode = stateCodeList.get(position);
                    }
                    // Replaces the district adapter with that state's districts, which makes the
                    // district spinner fire its own selection at position 0 and reset the talukas.
                    getDistrictFromServer(stateCode);

                } else {
                    stateCode = "";
                    // Puts the district spinner back to only its placeholder, so districts from an
                    // earlier state cannot be submitted.
                    initlizeDistrictSpinner();
                }
                // Forces the district selection back to the placeholder after a state change, so
                // an old districtCode index cannot outlive the new list.
                if (districtSpinner != null && districtSpinner.getAdapter() != null) {
                    districtSpinner.setSelection(0);
                }
                talukaName = "";
                // Talukas are always cleared on a state change, even when a state was picked,
                // because they belong to the previous district.
                initlizeTalukaSpinner();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
                parent.getItemAtPosition(position).toString();
                districtPosition = position;
                if (position != 0) {
                    if (position == districtCodeList.size()) {
                        districtCode = districtCodeList.get(position - 1);
                    } else {
                        districtCode = districtCodeList.get(position);
                    }
                    // Loads that district's talukas into a new adapter, which resets the taluka
                    // selection to its placeholder.
                    getTalukaFromServer(districtCode);

                } else {
                    districtCode = "";
                    initlizeTalukaSpinner();
                    talukaName = "";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        talukaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
                talukaPosition = position;
                if (position != 0) {
                    // Stores the displayed text, not a code, because the request filters talukas
                    // by name.
                    talukaName = parent.getItemAtPosition(position).toString();

                } else {
                    talukaName = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return rootView;
    }

    private void initlizeDistrictSpinner() {
        districtNameList.clear();
        // The placeholder wording marks district as optional, in line with submit checking only
        // the state.
        districtNameList.add(getString(R.string.select_dist_optional));
        ArrayAdapter districtAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, districtNameList);
        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        districtSpinner.setAdapter(districtAdapter);
    }

    private void initlizeTalukaSpinner() {
        talukaNameList.clear();
        talukaNameList.add(getString(R.string.select_taluka));
        ArrayAdapter talukaAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, talukaNameList);
        talukaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        talukaSpinner.setAdapter(talukaAdapter);
    }

    public void getStateFromServer(String url, JSONArray requestParameters) {
        stateCodeList.clear();
        stateNameList.clear();
        // Reads the states from the local database through the wrapper; with an empty table the
        // spinner holds only the placeholder and submit stays blocked.
        stateBeanArrayList = DbWapper.getState(database);
        // The empty code at index 0 keeps the code list the same length as the name list, matching
        // the placeholder name added next.
        stateCodeList.add("");
        stateNameList.add(getString(R.string.select_state));
        for (int i = 0; i < stateBeanArrayList.size(); i++) {
            String stateName = stateBeanArrayList.get(i).getStateName();
            String stateCode = stateBeanArrayList.get(i).getStateCode();

            stateCodeList.add(stateCode);
            stateNameList.add(stateName);
        }

        ArrayAdapter stateAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, stateNameList);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(stateAdapter);
    }


    public void getDistrictFromServer(String stateCode) {
        districtCodeList.clear();
        districtNameList.clear();

        // Filters the districts by the selected state code, so each call rebuilds both lists from
        // scratch rather than adding to them.
        ArrayList<DistrictBean> distStateBeanArrayList = DbWapper.getDistrict(database, stateCode);
        districtCodeList.add("");
        districtNameList.add(getString(R.string.select_dist_optional));
        for (int i = 0; i < distStateBeanArrayList.size(); i++) {
            String distName = distStateBeanArrayList.get(i).getDistrictName();
            String distId = distStateBeanArrayList.get(i).getDistrictCode();
            districtCodeList.add(distId);
            districtNameList.add(distName);
        }

        ArrayAdapter districtAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, districtNameList);
        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        districtSpinner.setAdapter(districtAdapter);
    }

    public void getTalukaFromServer(String districtCode) {
        talukaCodeList.clear();
        talukaNameList.clear();


        // Same pattern as the districts: the lists are cleared, index 0 gets the placeholder, then
        // rows follow in the order the database returns them.
        ArrayList<TalukaBean> talukaBeanArrayList = DbWapper.getTaluka(database, districtCode);
        talukaCodeList.add("");
        talukaNameList.add(getString(R.string.select_taluka));
        for (int i = 0; i < talukaBeanArrayList.size(); i++) {
            String talukaName = talukaBeanArrayList.get(i).getTalukaName();
            String talukaId = talukaBeanArrayList.get(i).getTalukaCode();
            talukaCodeList.add(talukaId);
            talukaNameList.add(talukaName);
        }

        ArrayAdapter talukaAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, talukaNameList);
        talukaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        talukaSpinner.setAdapter(talukaAdapter);
    }


    /**
     * The user may cancel the dialog, and it is hidden on every path: success, a non-200 success
     * code, a JSON parse failure, or an error.
     */
    public void setPumpList(final String url) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        // Shown before the request is queued and hidden from the response and error listeners once
        // Volley delivers a result.
        progressDialog.show();

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.GET, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Decodes the body with the platform default charset, ignoring any charset
                        // named in the response headers.
                        String resultResponse = new String(response.data);

                        // Only status 200 is parsed; any other success code leaves the form
                        // showing with no message.
                        if (response.statusCode == 200) {
                            final ArrayList<HashMap<String, String>> pumpList = new ArrayList<>();
                            try {
                                JSONArray responseArray = new JSONArray(resultResponse);
                                for (int i = 0; i < responseArray.length(); i++) {
                                    HashMap<String, String> pumpMap = new HashMap<>();
                                    JSONObject jsonObject = responseArray.getJSONObject(i);
                                    // Each element must have PetrolPumpName, DocKey and DealerKey;
                                    // a missing key throws JSONException, which discards the whole
                                    // list, so nothing is shown even when other entries were
                                    // valid.
                                    pumpMap.put("petrolPumpName", jsonObject.getString("PetrolPumpName"));
                                    pumpMap.put("docKey", jsonObject.getString("DocKey"));
                                    pumpMap.put("dealerKey", jsonObject.getString("DealerKey"));
                                    pumpList.add(pumpMap);
                                }
                                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                // The adapter gets the company name chosen at submit time, so the
                                // list and any later screens use the same name that filtered the
                                // request.
                                recyclerView.setAdapter(new PetrolPumpListAdapter(getActivity(), pumpList, oilCompanyName));
                                // The form is swapped for the list only after parsing succeeds, so
                                // a bad body leaves the user on the form.
                                layoutContainer.setVisibility(View.GONE);
                                petroleumListView.setVisibility(View.VISIBLE);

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
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            // The server signals "no pumps here" with 400, so it gets its own
                            // message instead of the generic body handling below.
                            if (response.statusCode == 400) {
                                Util.showAlert(getActivity(), getString(R.string.no_petrol_pump_found));
                                progressDialog.hide();
                                return;
                            }

                            // Tries to read a JSON "Message" field from the error body; if the
                            // body is not JSON, or lacks that field, the raw body text is shown
                            // instead.
                            String errorMessage = new String(response.data);
                            try {
                                JSONObject errorResponse = new JSONObject(errorMessage);
                                errorMessage = errorResponse.getString("Message");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Util.showAlert(getActivity(), errorMessage);
                        } else {
                            // A null networkResponse means no HTTP reply arrived at all, such as a
                            // timeout or no connection, so there is no server message to show.
                            Util.showAlert(getActivity(), getString(R.string.connection_error));
                        }
                        progressDialog.hide();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Builds the headers fresh on each send, so every retry gets a new timestamp salt
                // and a newly encrypted token.
                String token = Prefrence.getToken(getActivity());
                String salt = String.valueOf(System.currentTimeMillis());
                AESBase64Wrapper aesBase64Wrapper = new AESBase64Wrapper();
                String encyptedToken = aesBase64Wrapper.encryptAndEncode(token, salt);
                params.put("token", encyptedToken);
                // The salt travels in its own header next to the token that was encrypted with it.
                params.put("salt", salt);
                return params;
            }

        };

        // Volley grows the timeout by timeout × multiplier on each retry, so 1.0 doubles it: 30,
        // 60, 120, 240, 480 and 960 seconds over up to six attempts, about 1890 seconds at worst
        // with the dialog still showing unless the user cancels it.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                5,
                1.0F));
        // Adds the request to the app's shared Volley queue; the listeners above run on the main
        // thread when Volley delivers the result.
        AppController.getInstance().addToRequestQueue(multipartRequest);


    }
}
