/*
 * Shows a paged list of complaints fetched from a server API and filtered by status, with a local
 * SQLite cache for offline use. onCreate picks the starting status from the "listType" intent
 * extra. When online it requests the first page; when offline it rebuilds the list from cached
 * JSON arrays. getComplainListFromServer carries every network load: its success handler appends
 * parsed rows to mComplaintList, which the adapter displays, and updates the total and sync time.
 * Swipe-to-refresh, the load-more callback and the status dialog each set pageNumber and status
 * before calling it, while responseStatus and allDataLoadSuccessfully decide whether another page
 * may be requested.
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

public class ComplaintListActivity extends AppCompatActivity {

    Toolbar toolbar;

    ImageView warningLogo;
    TextView warningText;
    SQLiteDatabase database;
    AESBase64Wrapper aesBase64Wrapper;
    ComplaintListBean mComplaintListBean;
    ComplaintListAdapter complaintListAdapter;
    ArrayList<ComplaintListBean> mComplaintList = new ArrayList<>();

    private LinearLayout notFoundView;
    LinearLayout syncTimeContainer;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    public ConnectionDetector detector;
    private SwipeRefreshLayout materialRefreshLayout;
    private RecyclerViewDisabler recyclerViewDisabler;
    /**
     * Raw JSON array strings stored under key "1"; onCreate reads them only when there is no
     * connection.
     */
    private ArrayList<String> offlineData = new ArrayList<>();
    private String TAG = "ComplaintList";
    /**
     * Set once a page returns fewer than 10 rows, or a later page fails with a server response;
     * while true, load-more requests nothing.
     */
    private boolean allDataLoadSuccessfully = false;
    /**
     * True while a swipe refresh is running, so the request uses the refresh spinner instead of
     * the bottom progress bar.
     */
    private boolean swipeRefreshBarStatus = false;
    /**
     * responseStatus is cleared when a request starts and set only on success, so after an error
     * load-more stays blocked until another request succeeds. isFirstTime makes only the first
     * request show the modal ProgressDialog.
     */
    private boolean responseStatus, isFirstTime = true;
    /**
     * Last page requested; load-more increments it, and refresh or a new filter resets it to 1.
     */
    int pageNumber;
    TextView textViewSynTime;
    /**
     * Spinner index in the filter dialog; it starts at 1, the entry that maps to an empty status
     * filter.
     */
    int selectedStatusPosition = 1;
    /**
     * Status sent as the API's status query value; empty means no filter, and the filter dialog
     * sets single letters.
     */
    String status = "";
    private Spinner statusSpinner;
    public TextView totalComplaints;
    public FloatingActionButton filterFAB;
    String showListType = "";
    public static boolean isCardClick = false;
    private boolean filterEnable = false;
    private String url;
    /**
     * Static and reset to true in each onCreate, so only the first successful response after the
     * screen opens replaces the offline cache.
     */
    private static boolean onlyOnceStoreData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_list);
        initViews();
        setSupportActionBar(toolbar);

        // May be null when no extra was passed; that case falls through to the default request
        // below.
        showListType = getIntent().getStringExtra("listType");

        aesBase64Wrapper = new AESBase64Wrapper();
        // Arms the one-time cache rewrite before any request can finish.
        onlyOnceStoreData = true;
        ComplainListDataBase databaseWrapper = new ComplainListDataBase(this);
        database = databaseWrapper.getWritableDatabase();
        // Read before the connectivity check so the offline branch has data ready.
        offlineData = DbWapper.getOfflineComplainListData(database, "1");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.complaints_list);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        detector = new ConnectionDetector(getApplicationContext());
        recyclerViewDisabler = new RecyclerViewDisabler();

        filterFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStausDialog();
            }
        });

        // On a fresh onCreate the field is always null, so this creates the adapter bound to
        // mComplaintList; later pages mutate that same list.
        if (complaintListAdapter != null) {
            recyclerView.setAdapter(complaintListAdapter);
        } else {
            complaintListAdapter = new ComplaintListAdapter(this, mComplaintList, recyclerView);
            recyclerView.setAdapter(complaintListAdapter);
        }

        // Online: the sync time is stamped immediately, before any response arrives, and saved to
        // preferences for a later offline launch.
        if (detector.isConnectingToInternet()) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String currentDateandTime = sdf.format(new Date());
            Prefrence.setSynTime(ComplaintListActivity.this, currentDateandTime);
            textViewSynTime.setText(getString(R.string.last_sync) + " " + currentDateandTime);
            pageNumber = 1;

            if (showListType != null) {
                // Pending and closed lists request page 1 with status "P" or "C". The all-list
                // case requests page 0 with no status, and any other value uses pageNumber 1 with
                // the default empty status.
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
                Log.e(TAG, "onCreate: TimeStamp1: " + Util.getDateTime());


            }



        } else if (offlineData.size() >= 1) {
            // Offline: shows the time stored by the last online load, since no fresh data is
            // fetched.
            textViewSynTime.setText(getString(R.string.last_sync) + " " + Prefrence.getSynTime(ComplaintListActivity.this));
            syncTimeContainer.setVisibility(View.VISIBLE);
            // Each cached entry is a whole JSON array. A malformed entry is skipped by the catch
            // below, and the remaining entries are still read.
            for (int k = 0; k < offlineData.size(); k++) {
                String str = offlineData.get(k);
                try {

                    JSONArray jsonArray = new JSONArray(str);
                    for (int i = 0; i <jsonArray.length() ; i++) {
                        // As in the online parser, a null ComplaintStatus is read as "".
                        mComplaintListBean = new ComplaintListBean(jsonArray.getJSONObject(i).getString("ComplaintNumber"),
                                jsonArray.getJSONObject(i).getString("TimeStamp"),
                                jsonArray.getJSONObject(i).getString("PetrolPumpName"),
                                jsonArray.getJSONObject(i).isNull("ComplaintStatus") ? "" : jsonArray.getJSONObject(i).getString("ComplaintStatus"),
                                jsonArray.getJSONObject(i).getString("Reopened"),
                                jsonArray.getJSONObject(i).isNull("Feedback") ? "" : jsonArray.getJSONObject(i).getString("Feedback"),
                                jsonArray.getJSONObject(i).getString("OilCompanyName"));
                        mComplaintList.add(mComplaintListBean);

                        if (mComplaintList.size() > 0) {
                            // A fresh adapter over the same shared list is installed after each
                            // parsed row, so the last one installed is the one shown.
                            recyclerView.setAdapter(new ComplaintListAdapter(this, mComplaintList, recyclerView));
                        } else {
                            notFoundView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }
                catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            // Offline, the total is just the number of cached rows parsed, not the server's
            // TotalComplaint.
            totalComplaints.setText(String.valueOf(mComplaintList.size()));

        } else {
            Util.showAlert(this,getResources().getString(R.string.please_check_internet));

        }

        materialRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh clears the list and reloads page 1 with the current status filter. The
                // touch disabler is attached while it runs and removed by either response handler.
                if (detector.isConnectingToInternet()) {
                    recyclerView.addOnItemTouchListener(recyclerViewDisabler);
                    swipeRefreshBarStatus = true;
                    materialRefreshLayout.setEnabled(true);
                    mComplaintList.clear();
                    pageNumber = 1;
                    getComplainListFromServer(pageNumber, status);
                    // Reset after queuing is still in time, because the response callback runs
                    // later on the main thread.
                    allDataLoadSuccessfully = false;
                } else {
                    materialRefreshLayout.setRefreshing(false);
                    Util.showAlert(ComplaintListActivity.this, getString(R.string.please_check_internet));
                }
            }
        });

        complaintListAdapter.setOnLoadMoreListener(new ComplaintListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                if (detector.isConnectingToInternet()) {
                    // The page request runs 600 ms later and only if the previous request
                    // succeeded and more pages may exist. Example: after page 2 returns 10 rows,
                    // the next call asks for page 3; if page 2 returned 7 rows, nothing is
                    // requested.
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
                    Util.showAlert(ComplaintListActivity.this, getString(R.string.please_check_internet));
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
        syncTimeContainer.setVisibility(View.GONE);
        totalComplaints = (TextView) findViewById(R.id.total_complaint);
        filterFAB = (FloatingActionButton) findViewById(R.id.filter);
    }

    /**
     * Builds a title-less dialog whose spinner lists the display statuses; OK applies the choice
     * and always dismisses the dialog.
     */
    private void showStausDialog() {
        final Dialog statusDialog = new Dialog(this);
        statusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        statusDialog.setContentView(R.layout.dialog_dropdown_status);
        statusDialog.setCanceledOnTouchOutside(true);
        String statusArray[] = getResources().getStringArray(R.array.status_array);

        statusSpinner = (Spinner) statusDialog.findViewById(R.id.statusSpiner);

        ArrayAdapter statusAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, statusArray);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(statusAdapter);
        // Reopening the dialog restores the last chosen index, since selectedStatusPosition
        // outlives each dialog.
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
        final Button ok = (Button) statusDialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is ignored: OK just closes the dialog without clearing or reloading.
                if (selectedStatusPosition != 0) {

                    // The total is zeroed at once so a stale count isn't shown while the filtered
                    // list loads or when offline.
                    totalComplaints.setText("0");
                    if (detector.isConnectingToInternet()) {

                        mComplaintList.clear();
                        allDataLoadSuccessfully = false;
                        recyclerView.addOnItemTouchListener(recyclerViewDisabler);
                        // Index 1 becomes an empty status. For other indices the API array entry
                        // at the same index is cut to its first character; if that entry is
                        // "Closed", the request is sent with "C".
                        status = getResources().getStringArray(R.array.status_array_for_api)[selectedStatusPosition];
                        pageNumber = 1;
                        if (selectedStatusPosition == 1) {
                            status = "";
                            getComplainListFromServer(pageNumber, status);
                        } else {
                            // the API expects only the first letter of the status
                            status = status.valueOf(status.charAt(0));
                            getComplainListFromServer(pageNumber, status.valueOf(status.charAt(0)));
                        }
                    } else {
                        Util.showAlert(ComplaintListActivity.this, getString(R.string.please_check_internet));
                    }
                }
                statusDialog.dismiss();
            }
        });
        // show() may throw if the window can't be attached, for example while the activity is
        // finishing; the catch keeps that from crashing.
        try {
            statusDialog.show();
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
        // Closes the writable database opened in onCreate; both cache reads and the first-response
        // rewrite use it.
        database.close();
    }

    /**
     * Queues a GET for one page with the given status. Results arrive asynchronously and are
     * appended to mComplaintList, so callers clear the list first when they want a fresh set.
     */
    void getComplainListFromServer(final int pageNumber, final String status) {

        url = getString(R.string.COMPLAINT_LIST_API) + "?page=" + pageNumber + "&status=";
        // This local url shadows the field and is the one actually requested, with status
        // appended; for page 2 and status "P" it ends "?page=2&status=P".
        final String url = getString(R.string.COMPLAINT_LIST_API) + "?page=" + pageNumber + "&status=" + status;
        // Cleared here so no load-more can fire while this request is in flight.
        responseStatus = false;
        final ProgressDialog pDialog = new ProgressDialog(ComplaintListActivity.this);
        pDialog.setMessage(getString(R.string.please_wait));
        pDialog.setCancelable(true);

        // Only the first request of the activity gets the modal dialog; later ones use either the
        // refresh spinner or the bottom progress bar.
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
        StringRequest myJsonRequestObject = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                responseStatus = true;
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String currentDateandTime = sdf.format(new Date());
                Prefrence.setSynTime(ComplaintListActivity.this, currentDateandTime);
                textViewSynTime.setText(getString(R.string.last_sync) + " " + currentDateandTime);
                // The static flag allows the cache rewrite once: the old rows are deleted and this
                // response's Data array is stored under key "1" for offline launches.
                if (onlyOnceStoreData) {
                    onlyOnceStoreData = false;
                    try {
                        DbWapper.deleteDataBase(database);
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("Data");
                        DbWapper.insertComplainListData(database, jsonArray, "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // TotalComplaint is optional; when null, the previous total stays displayed.
                    if (!jsonObject.isNull("TotalComplaint")) {
                        totalComplaints.setText(jsonObject.getString("TotalComplaint"));
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    // ComplaintStatus and Feedback may be JSON null and become "". The other
                    // fields are read with getString, which throws if a key is missing, and the
                    // catch below then skips the rest of this page.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mComplaintListBean = new ComplaintListBean(jsonArray.getJSONObject(i).getString("ComplaintNumber"), jsonArray.getJSONObject(i).getString("TimeStamp"),
                                jsonArray.getJSONObject(i).getString("PetrolPumpName"),
                                jsonArray.getJSONObject(i).isNull("ComplaintStatus") ? "" : jsonArray.getJSONObject(i).getString("ComplaintStatus"),
                                jsonArray.getJSONObject(i).getString("Reopened"),
                                jsonArray.getJSONObject(i).isNull("Feedback") ? "" : jsonArray.getJSONObject(i).getString("Feedback"),
                                jsonArray.getJSONObject(i).getString("OilCompanyName"));
                        mComplaintList.add(mComplaintListBean);
                    }
                    // Ten appears to be the page size: a shorter page means the last page was
                    // reached.
                    if (jsonArray.length() < 10) {
                        allDataLoadSuccessfully = true;
                    }

                    if (mComplaintList.size() > 0) {
                        // Each page is appended to mComplaintList, which the shown adapter holds,
                        // so the list stays where it was scrolled. setLoaded goes to
                        // complaintListAdapter, because that is the one holding the load-more
                        // listener.
                        recyclerView.getAdapter().notifyDataSetChanged();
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

                // The field is always set in onCreate, so this cleanup always runs, ending any
                // swipe refresh and re-enabling touches.
                if (recyclerViewDisabler != null) {
                    recyclerView.removeOnItemTouchListener(recyclerViewDisabler);
                    swipeRefreshBarStatus = false;
                    materialRefreshLayout.setRefreshing(false);
                }
                progressBar.setVisibility(View.INVISIBLE);
                // hide rather than dismiss; the dialog was shown only on the first request.
                pDialog.hide();
                syncTimeContainer.setVisibility(View.VISIBLE);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A server response with a body: its JSON "Message" is shown if present, otherwise
                // the raw body text.
                if (error.networkResponse != null) {
                    NetworkResponse response = error.networkResponse;
                    int responseCode = error.networkResponse.statusCode;
                    String errorMessage = new String(response.data);
                    try {
                        errorMessage = new JSONObject(errorMessage).getString("Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // pageNumber here is the final parameter, not the field. A failure on page 1
                    // is an alert, except 400, which shows the empty view. A failure on a later
                    // page just stops further paging.
                    if (pageNumber == 1) {
                        if (responseCode != (400)) {
                            showAlert(ComplaintListActivity.this, errorMessage);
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
                    // No server response at all, such as a timeout after retries; the alert leads
                    // back to HomeActivity. Touches disabled for a refresh are re-enabled only on
                    // the branch above.
                    showAlert(ComplaintListActivity.this, getString(R.string.connection_error));
                }
                pDialog.hide();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                String token = Prefrence.getToken(ComplaintListActivity.this);
                String salt = String.valueOf(System.currentTimeMillis());
                AESBase64Wrapper aesBase64Wrapper = new AESBase64Wrapper();
                String encyptedToken = aesBase64Wrapper.encryptAndEncode(token, salt);
                headers.put("token", encyptedToken);
                headers.put("salt", salt);
                return headers;
            }
        };

        // 30-second timeout, up to 5 retries, default backoff multiplier.
        myJsonRequestObject.setRetryPolicy(new DefaultRetryPolicy(30000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyVolley.getInstance(this).addToRequestQueue(myJsonRequestObject);
    }

    /**
     * A non-cancelable alert whose OK button opens HomeActivity and finishes this one, so every
     * error it reports leaves the list screen.
     */
    private void showAlert(Activity activity, String msg) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(activity.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.startActivity(new Intent(activity, HomeActivity.class));
                activity.finish();
            }
        });

        alertDialog.show();
    }

    /**
     * Depends on statusSpinner, which is assigned only when showStausDialog has built the dialog.
     */
    public void onStatusSpinner(View view) {
        statusSpinner.performClick();
    }
}
