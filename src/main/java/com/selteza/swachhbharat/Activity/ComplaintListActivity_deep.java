/*
 * Shows the user's complaints as a paged list fetched from the server with Volley, and falls back
 * to rows cached in SQLite when there is no connection. onCreate picks the starting status from
 * the "listType" extra and requests the first page. Swipe refresh, the status filter dialog and
 * the adapter's load-more callback all reuse getComplainListFromServer, which appends each page to
 * mComplaintList. Shared state (pageNumber, status, responseStatus, allDataLoadSuccessfully) ties
 * these paths together, so a caller must clear the list and reset pageNumber to 1 before asking
 * for a fresh first page. The database opened in onCreate stays open until onDestroy.
 */
package com.selteza.swachhbharat.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteza.swachhbharat.Adapter.ComplaintListAdapter;
import com.selteza.swachhbharat.Bean.ComplaintListBean;
import com.selteza.swachhbharat.Connection.ConnectionDetector;
import com.selteza.swachhbharat.Database.ComplainListDataBase;
import com.selteza.swachhbharat.Database.DbWapper;
import com.selteza.swachhbharat.NetworkRequest.MyVolley;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.AESBase64Wrapper;
import com.selteza.swachhbharat.Utility.Prefrence;
import com.selteza.swachhbharat.Utility.RecyclerViewDisabler;
import com.selteza.swachhbharat.Utility.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintListActivity_deep extends AppCompatActivity {

    public ConnectionDetector detector;
    public static boolean isCardClick = false;
    public FloatingActionButton filterFAB;
    public TextView totalComplaints;
    ComplaintListAdapter complaintListAdapter;
    LinearLayout syncTimeContainer;
    //Views
    private RecyclerView recyclerView;
    TextView textViewSynTime;
    private LinearLayout notFoundView;
    private ProgressBar progressBar;
    Toolbar toolbar;
    private Spinner statusSpinner;
    private SwipeRefreshLayout materialRefreshLayout;
    //Imageview and text for warning
    ImageView warningLogo;
    TextView warningText;
    //vars
    SQLiteDatabase database;
    /**
     * Backing list passed to the adapter; server pages and cached rows are appended here, and
     * refresh or filter clear it first.
     */
    ArrayList<ComplaintListBean> mComplaintList = new ArrayList<>();
    ComplaintListBean mComplaintListBean;
    private ArrayList<String> offlineData = new ArrayList<>();
    private String TAG = "ComplaintList";
    /**
     * End-of-data flag: set when a page returns fewer than 10 rows or a later page fails, and it
     * blocks load-more until a refresh or filter resets it.
     */
    private boolean allDataLoadSuccessfully = false;
    private String url;
    /**
     * False while a request is in flight and true after a successful response; load-more only
     * proceeds when it is true, and an error response leaves it false.
     */
    private boolean responseStatus;
    /**
     * True during a swipe refresh so the inline progress bar stays hidden while the swipe spinner
     * shows.
     */
    private boolean swipeRefreshBarStatus = false;
    private RecyclerViewDisabler recyclerViewDisabler;
    /**
     * Static, but reset to true in each onCreate, so the first successful response after each
     * onCreate replaces the offline cache.
     */
    private static boolean onlyOnceStoreData;
    /**
     * The first request shows a blocking ProgressDialog; later requests use the inline progress
     * bar instead.
     */
    private boolean isFirstTime = true;
    int pageNumber;
    /**
     * Index into the status_array shown in the filter dialog: 0 does nothing on OK, 1 means all
     * statuses (empty status), and higher values map to entries of status_array_for_api.
     */
    int selectedStatusPosition = 1;
    /**
     * Status query value sent to the server; refresh and load-more reuse it so they keep the
     * current filter.
     */
    String status = "";
    String showListType = "";
    private boolean filterEnable = false;
    AESBase64Wrapper aesBase64Wrapper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_list);
        initViews();


        //setting up toolbar
        setSupportActionBar(toolbar);
        showListType = getIntent().getStringExtra("listType");

        aesBase64Wrapper = new AESBase64Wrapper();

        // Lets the first successful response of this instance overwrite the cached rows.
        onlyOnceStoreData = true;


        ComplainListDataBase databaseWrapper = new ComplainListDataBase(this);
        // Must be opened before the offline read below; onDestroy closes it.
        database = databaseWrapper.getWritableDatabase();

        //getting complaint list offline data
        offlineData = DbWapper.getOfflineComplainListData(database, "1");

        //customise actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        //getting actionbar  layout and setting click listener
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.complaints_list);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));


        //Connection detector class
        detector = new ConnectionDetector(getApplicationContext());
        recyclerViewDisabler = new RecyclerViewDisabler();

        //filter button opens the status dialog
        filterFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStausDialog();
            }
        });
        // On a new instance this field is still null, so the else branch builds the adapter over
        // mComplaintList.
        if (complaintListAdapter != null) {
            recyclerView.setAdapter(complaintListAdapter);
        } else {
            complaintListAdapter = new ComplaintListAdapter(ComplaintListActivity_deep.this, mComplaintList, recyclerView);
            recyclerView.setAdapter(complaintListAdapter);

        }


        // Online path: the sync time is saved right away. Example: "showPendingList" requests page
        // 1 with "P", "showClosedList" page 1 with "C", "showAllList" page 0 with an empty status
        // while the field pageNumber stays 1, so the next load-more asks for page 2; any other or
        // missing extra requests page 1 with an empty status.
        if (detector.isConnectingToInternet()) {
            //setting current date and time
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String currentDateandTime = sdf.format(new Date());
            Prefrence.setSynTime(this, currentDateandTime);
            textViewSynTime.setText(getString(R.string.last_sync) + " " + currentDateandTime);
            pageNumber = 1;
            if (showListType != null) {
                if (showListType.equalsIgnoreCase("showPendingList")) {
                    status = "P";
                    getComplainListFromServer(1, status);
                } else if (showListType.equalsIgnoreCase("showClosedList")) {
                    status = "C";
                    getComplainListFromServer(1, status);
                } else if (showListType.equalsIgnoreCase("showAllList")) {
                    status = "";
                    getComplainListFromServer(0, status);
                } else {
                    getComplainListFromServer(pageNumber, status);

                }
            } else {
                getComplainListFromServer(pageNumber, status);
                Log.e(TAG, "onCreate: TimeStamp1: "+ Util.getDateTime());
            }

        } else {
            // The offline path reads every cached JSON array. As in the online path, a null
            // ComplaintStatus is read as "".
            if (offlineData.size() >= 1) {
                textViewSynTime.setText(getString(R.string.last_sync) + " " + Prefrence.getSynTime(this));
                syncTimeContainer.setVisibility(View.VISIBLE);
                // Each cached entry is the text of one JSON array of complaint objects.
                for (int k = 0; k < offlineData.size(); k++) {
                    String str = offlineData.get(k);
                    try {
                        JSONArray jsonArray = new JSONArray(str);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mComplaintListBean = new ComplaintListBean(jsonArray.getJSONObject(i).getString("ComplaintNumber"),
                                    jsonArray.getJSONObject(i).getString("TimeStamp"),
                                    jsonArray.getJSONObject(i).getString("PetrolPumpName"),
                                    jsonArray.getJSONObject(i).isNull("ComplaintStatus") ? "" : jsonArray.getJSONObject(i).getString("ComplaintStatus"),
                                    jsonArray.getJSONObject(i).getString("Reopened"),
                                    jsonArray.getJSONObject(i).isNull("Feedback") ? "" : jsonArray.getJSONObject(i).getString("Feedback"),
                                    jsonArray.getJSONObject(i).getString("OilCompanyName")
                            );
                            mComplaintList.add(mComplaintListBean);

                            if (mComplaintList.size() > 0) {
                                recyclerView.setAdapter(new ComplaintListAdapter(this, mComplaintList, recyclerView));

                            } else {
                                notFoundView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e1) {
                        // A parse failure drops the rest of that cached array, and the outer loop
                        // moves on to the next entry.
                        e1.printStackTrace();

                    }

                }
                // The count shown offline is the number of cached complaints.
                totalComplaints.setText(String.valueOf(mComplaintList.size()));
            } else {
                // With no cache and no connection, only an alert is shown and the list stays
                // empty.
                Util.showAlert(this, getResources().getString(R.string.please_check_internet));
            }
        }

        // Refresh blocks touches on the list while reloading, then restarts from page 1 with the
        // current status, so an active filter is kept.
        materialRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (detector.isConnectingToInternet()) {
                    recyclerView.addOnItemTouchListener(recyclerViewDisabler);
                    swipeRefreshBarStatus = true;
                    materialRefreshLayout.setEnabled(true);
                    mComplaintList.clear();
                    pageNumber = 1;
                    getComplainListFromServer(pageNumber, status);
                    allDataLoadSuccessfully = false;

                } else {
                    // Offline: stop the spinner at once, because no response will stop it.
                    materialRefreshLayout.setRefreshing(false);
                    Util.showAlert(ComplaintListActivity_deep.this, getString(R.string.please_check_internet));
                }

            }
        });

        // Load-more waits 600 ms, then fetches the next page only if the previous request
        // succeeded and the end has not been reached; while a request is in flight responseStatus
        // is false, so repeated triggers do not fetch twice.
        complaintListAdapter.setOnLoadMoreListener(new ComplaintListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                if (detector.isConnectingToInternet()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (responseStatus && !allDataLoadSuccessfully) {
                                pageNumber = pageNumber + 1;
                                getComplainListFromServer(pageNumber, status);
                            }
                        }
                    }, 600);
                    System.out.println("load");
                } else {
                    Util.showAlert(ComplaintListActivity_deep.this, getString(R.string.please_check_internet));
                }
            }
        });
    }


    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        warningLogo = (ImageView) findViewById(R.id.warning_logo1);
        warningText = (TextView) findViewById(R.id.warning_text1);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view2);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        detector = new ConnectionDetector(this);
        materialRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        textViewSynTime = (TextView) findViewById(R.id.tv_synTime);
        notFoundView = (LinearLayout) findViewById(R.id.not_found_view);
        syncTimeContainer = (LinearLayout) findViewById(R.id.view);
        // Kept hidden until a response arrives or cached rows are shown.
        syncTimeContainer.setVisibility(View.GONE);//initially hide the view
        totalComplaints = (TextView) findViewById(R.id.total_complaint);
        filterFAB = (FloatingActionButton) findViewById(R.id.filter);
    }


    /**
     * Builds a dialog with a spinner over status_array, preselecting the last choice. The choice
     * is recorded as soon as the spinner changes, even if the dialog is then cancelled.
     */
    private void showStausDialog() {
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_dropdown_status);
        dialog.setCanceledOnTouchOutside(true);

        final String[] statusArray = getResources().getStringArray(R.array.status_array);
        statusSpinner = (Spinner) dialog.findViewById(R.id.statusSpiner);
        ArrayAdapter statusAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, statusArray);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        statusSpinner.setAdapter(statusAdapter);

        statusSpinner.setSelection(selectedStatusPosition);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedStatusPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button ok = (Button) dialog.findViewById(R.id.ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 only closes the dialog. Any other position resets the count to "0",
                // even when offline, and reloads from page 1 after clearing the list.
                if (selectedStatusPosition != 0) {
                    totalComplaints.setText("0");
                    if (detector.isConnectingToInternet()) {
                        mComplaintList.clear();
                        allDataLoadSuccessfully = false;
                        recyclerView.addOnItemTouchListener(recyclerViewDisabler);
                        // The status comes from the entry at the same index in
                        // status_array_for_api. Position 1 then overrides it with an empty string
                        // (all statuses); other positions keep only its first character.
                        status = getResources().getStringArray(R.array.status_array_for_api)[selectedStatusPosition];
                        pageNumber = 1;
                        if (selectedStatusPosition == 1) {
                            status = "";
                            getComplainListFromServer(pageNumber, status);
                        } else {
                            status = String.valueOf(status.charAt(0));
                            getComplainListFromServer(pageNumber, String.valueOf(status.charAt(0)));
                        }
                    } else {
                        Util.showAlert(ComplaintListActivity_deep.this, getString(R.string.please_check_internet));
                    }
                }
                dialog.dismiss();
            }
        });
        // A failure to show the dialog is only logged.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the connection opened in onCreate.
        database.close();
    }

    /**
     * Sends one GET for the given page and status with encrypted token headers. A successful
     * response appends its "Data" rows to mComplaintList and updates the total and the sync time.
     * Inside the listeners, pageNumber means this parameter, not the field.
     */
    void getComplainListFromServer(int pageNumber, String status) {
        String url = getString(R.string.COMPLAINT_LIST_API) + "?page=" + pageNumber + "&status=";
        url = getString(R.string.COMPLAINT_LIST_API) + "?page=" + pageNumber + "&status=" + status;
        // Marks the request as in flight so load-more waits for it.
        responseStatus = false;

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait));
        pDialog.setCancelable(true);
        // Progress display: the first call shows the dialog, a swipe refresh hides the inline bar
        // because the swipe spinner already shows, and any other call shows the inline bar.
        if (isFirstTime) {
            try {
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isFirstTime = false;

        } else if (swipeRefreshBarStatus) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        StringRequest myJsonRequestObject = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "onResponse: " + response);

                        responseStatus = true;
                        //setting current date and time
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        String currentDateandTime = sdf.format(new Date());

                        Prefrence.setSynTime(ComplaintListActivity_deep.this, currentDateandTime);
                        textViewSynTime.setText(getString(R.string.last_sync) + " " + currentDateandTime);
                        //storing in the database

                        if (onlyOnceStoreData) {
                            onlyOnceStoreData = false;

                            try {

                                DbWapper.deleteDataBase(database);

                                JSONObject mJsonObject = new JSONObject(response);

                                JSONArray jsonArray = mJsonObject.getJSONArray("Data");
                                DbWapper.insertComplainListData(database, jsonArray, "1");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A missing "TotalComplaint" leaves the count as it was. A null
                        // ComplaintStatus or Feedback becomes "", but any other missing key
                        // throws, and the rows parsed before it stay in the list.
                        try {

                            JSONObject mJsonObject = new JSONObject(response);
                            if (!mJsonObject.isNull("TotalComplaint"))
                                totalComplaints.setText(mJsonObject.getString("TotalComplaint"));
                            JSONArray jsonArray = mJsonObject.getJSONArray("Data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                mComplaintListBean = new ComplaintListBean(jsonArray.getJSONObject(i).getString("ComplaintNumber"),
                                        jsonArray.getJSONObject(i).getString("TimeStamp"),
                                        jsonArray.getJSONObject(i).getString("PetrolPumpName"),
                                        (jsonArray.getJSONObject(i).isNull("ComplaintStatus")) ? "" : jsonArray.getJSONObject(i).getString("ComplaintStatus"),
                                        jsonArray.getJSONObject(i).getString("Reopened"),
                                        jsonArray.getJSONObject(i).isNull("Feedback") ? "" : jsonArray.getJSONObject(i).getString("Feedback"),
                                        jsonArray.getJSONObject(i).getString("OilCompanyName"));
                                mComplaintList.add(mComplaintListBean);

                                // The code assumes pages of 10. The first 10 rows are shown by
                                // setting the adapter again below. Each row after that is
                                // announced one at a time.
                                if (mComplaintList.size() > 10)
                                    complaintListAdapter.notifyItemInserted(mComplaintList.size() - 1);

                            }

                            // A short page marks the end. Example: 7 rows stop further load-more;
                            // exactly 10 rows allow one more request, which may return 0 rows.
                            if (jsonArray.length() < 10) allDataLoadSuccessfully = true;

                            // The not-found view only appears when nothing has been loaded at all,
                            // usually an empty first page.
                            if (mComplaintList.size() > 0) {

                                // The same adapter goes back, as it holds the load-more listener.
                                if (mComplaintList.size() <= 10) {
                                    recyclerView.setAdapter(complaintListAdapter);
                                }

                                complaintListAdapter.setLoaded();
                                notFoundView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                notFoundView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // recyclerViewDisabler is set in onCreate, so this re-enables touches and
                        // stops the swipe spinner after each successful response.
                        if (recyclerViewDisabler != null) {
                            recyclerView.removeOnItemTouchListener(recyclerViewDisabler);
                            swipeRefreshBarStatus = false;
                            materialRefreshLayout.setRefreshing(false);
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                        // Each call creates its own dialog, and only the first call's dialog was
                        // shown.
                        pDialog.hide();
                        syncTimeContainer.setVisibility(View.VISIBLE);

                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // HTTP error with a body: the message is the body's "Message" field, or
                        // the raw body text if it is not JSON. On page 1, a 400 shows the
                        // not-found view and any other code shows an alert that leads home. On any
                        // other page number, including page 0, loading simply stops. Example: page
                        // 3 failing sets allDataLoadSuccessfully, so load-more stops.
                        if (error.networkResponse != null) {
                            NetworkResponse response = error.networkResponse;

                            int responseCode = error.networkResponse.statusCode;
                            // Decodes the body with the platform default charset.
                            String errorMessage = new String(response.data);
                            try {
                                JSONObject mObject = new JSONObject(errorMessage);

                                errorMessage = mObject.getString("Message");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (pageNumber == 1) {
                                if (responseCode != 400) {
                                    showAlert(ComplaintListActivity_deep.this, errorMessage);
                                } else {
                                    notFoundView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                allDataLoadSuccessfully = true;
                            }

                            if (recyclerViewDisabler != null) {
                                recyclerView.removeOnItemTouchListener(recyclerViewDisabler);
                                swipeRefreshBarStatus = false;
                                materialRefreshLayout.setRefreshing(false);
                            }

                            syncTimeContainer.setVisibility(View.VISIBLE);

                            progressBar.setVisibility(View.INVISIBLE);

                        } else {
                            // No network response at all, such as a timeout or no route, shows an
                            // alert that leads home.
                            showAlert(ComplaintListActivity_deep.this, getString(R.string.connection_error));
                        }

                        pDialog.hide();

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String token = Prefrence.getToken(ComplaintListActivity_deep.this);
                String salt = String.valueOf(System.currentTimeMillis());
                AESBase64Wrapper aesBase64Wrapper = new AESBase64Wrapper();
                String encyptedToken = aesBase64Wrapper.encryptAndEncode(token, salt);
                headers.put("token", encyptedToken);
                headers.put("salt", salt);
                return headers;
            }
        };
        // 30 s initial timeout and up to 5 retries; with multiplier 1.0 Volley adds the current
        // timeout to itself on each retry, so 30 s becomes 60 s, then 120 s.
        myJsonRequestObject.setRetryPolicy(new DefaultRetryPolicy(30000,5,1.0f));

        MyVolley.getInstance(this).addToRequestQueue(myJsonRequestObject);
    }

    //shows an alert that returns to the home screen
    private void showAlert(Activity activity, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(msg);
        // Not cancelable, so back or an outside touch cannot dismiss it; OK is the only way out,
        // and it leaves this screen.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(activity.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens HomeActivity and finishes the given activity, so the list screen is not
                // left on the back stack.
                Intent i = new Intent(activity, HomeActivity.class);
                activity.startActivity(i);
                activity.finish();
            }
        });
        alertDialog.show();
    }

    /**
     * statusSpinner is assigned only in showStausDialog, so the filter dialog must have been
     * opened first; this then opens the dropdown of the most recent dialog's spinner.
     */
    public void onStatusSpinner(View view) {
        statusSpinner.performClick();

    }
}
