/*
 * Shows the details of one complaint fetched from the server: status text, feedback, petrol pump
 * name, up to three photos in an auto-advancing pager, and a map marker at the pump's coordinates.
 * onCreate applies the stored language, binds views and starts the pager timer in initViews, then
 * requests the complaint by the complaintNumber intent extra if the device is online. The response
 * handler parses the JSON into complaintDetailHashmap, loads decoded images into the pager, fills
 * the text views through setData and calls showMap when both coordinates are non-zero. googleMap
 * stays null until the map callback fires, and the timer runnable and page listener share the
 * static currentPage and NUM_PAGES.
 */
package com.selteza.swachhbharat.Activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selteza.swachhbharat.Adapter.SlidingImage_Adapter;
import com.selteza.swachhbharat.Connection.ConnectionDetector;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.AESBase64Wrapper;
import com.selteza.swachhbharat.Utility.AppController;
import com.selteza.swachhbharat.Utility.Prefrence;
import com.selteza.swachhbharat.Utility.Util;
import com.selteza.swachhbharat.Utility.VolleyMultipartRequest;
import com.selteza.swachhbharat.map.TouchableMapFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintDetailActivity extends AppCompatActivity {

    private final static String TAG = ComplaintDetailActivity.class.getSimpleName();

    private boolean responseStatus;
    private TextView petrolPumpNameTxt;
    private TextView complaintStatusTxt;
    private TextView feedbackStatusTxt;
    private TextView complaintNumberTxt;
    private RelativeLayout connectionInfo;
    /**
     * Holds response fields under this class's own keys, some renamed from the JSON names
     * (PetrolPumpName becomes petrolPumpName, FeedbackStatus becomes Feedback). It is replaced on
     * every 200 response.
     */
    private HashMap<String, String> complaintDetailHashmap;
    /**
     * Stay 0 unless the response carries petrol pump coordinates; a 0 in either one suppresses the
     * map.
     */
    private double mLatitude, mLongitude;

    private ImageView videoCamera;
    private ImageView camera;
    private ImageView satellite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any stored language other than "en", including an unset one, selects "hi". This is done
        // before setContentView so the layout inflates after the change.
        if (Prefrence.getLanguage(this).equalsIgnoreCase("en")){
            Util.changeLanguage(this, "en");
        }else {
            Util.changeLanguage(this, "hi");
        }
        setContentView(R.layout.activity_complaint_detail);
        // initViews must run first because it assigns the toolbar field that setupToolbar uses.
        // The empty title is replaced by the complaint number once setData runs.
        initViews();
        setupToolbar("");

        petrolPumpName = getIntent().getStringExtra("petrolpump");
        feedback = getIntent().getStringExtra("feedback");
        // Only complaintNumber goes into the request URL below.
        complaintNumber = getIntent().getStringExtra("complaintNumber");

        connectionDetector = new ConnectionDetector(ComplaintDetailActivity.this);
        complaintDetailHashmap = new HashMap<>();

        // The button does nothing until the map has loaded, and the map never loads without
        // coordinates.
        satellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only toggles between normal and satellite; any other map type is left unchanged.
                // Nothing happens until the map has loaded, and it never loads without coordinates.
                if (googleMap == null) {
                    return;
                }
                if (googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                    satellite.setImageResource(R.drawable.satellite_on);
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else if (googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    satellite.setImageResource(R.drawable.satellite_off);
                }
            }
        });
        // When offline, no request is sent, so the text fields stay as laid out and the map never
        // loads.
        if (connectionDetector.isConnectingToInternet()) {
            // For example, a complaintNumber of "123" gives the COMPLAINT_DETAIL_API string
            // followed by "?complaintNumber=123".
            String getComplantDetailUrl = getString(R.string.COMPLAINT_DETAIL_API) + "?complaintNumber=" + complaintNumber;
            getComplaintDetail(getComplantDetailUrl);
        } else {
            Util.showAlert(this, getString(R.string.please_check_internet));
        }
    }

    private ViewPager mPager;
    /**
     * Three placeholder entries; their count is the slide count until a response supplies the real
     * number of images.
     */
    private static final Integer[] IMAGES = {R.drawable.banner, R.drawable.banner, R.drawable.banner};
    private Toolbar toolbar;
    private ScrollView scrollView;
    private static final HashMap<String, String> IMAGES_MAP = new HashMap<String, String>();

    private ArrayList<Integer> ImagesArray = new ArrayList<Integer>();
    /**
     * Static, so both values carry over to the next instance of this activity. The timer runnable
     * and the page listener both write currentPage.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;

    /**
     * Called twice: once from onCreate with an empty title, and again from setData with the
     * complaint number. Each call sets the action bar and navigation listener anew.
     */
    private void setupToolbar(String complaintNumber) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(complaintNumber);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears ComplaintListActivity.isCardClick before closing. onBackPressed does the
                // same, so both exit paths reset the flag.
                ComplaintListActivity.isCardClick = false;
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ComplaintListActivity.isCardClick = false;
        finish();
    }

    /**
     * Null until onMapReady assigns it, which is why the satellite toggle checks it first.
     */
    GoogleMap googleMap;
    /**
     * Created in initViews and cancelled in onDestroy, so its background thread stops posting
     * slide changes once the activity is gone.
     */
    private Timer swipeTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        swipeTimer.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews() {

        camera = (ImageView) findViewById(R.id.camera);
        videoCamera = (ImageView) findViewById(R.id.video_camera);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        satellite = (ImageView) findViewById(R.id.satellite);
        connectionInfo = (RelativeLayout) findViewById(R.id.connection_info);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        petrolPumpNameTxt = (TextView) findViewById(R.id.petrol_pump_Tv);
        feedbackStatusTxt = (TextView) findViewById(R.id.feedback_tv);
        complaintStatusTxt = (TextView) findViewById(R.id.comlaint_status_tv);



        // Copies the placeholder IDs into ImagesArray, one entry per IMAGES element.
        for (int i = 0; i < IMAGES.length; i++) {
            ImagesArray.add(IMAGES[i]);
        }

        mPager = (ViewPager) findViewById(R.id.pager);

        // The placeholder count (3) until the response sets the number of images received.
        NUM_PAGES = IMAGES.length;

        // Auto start of viewpager
        final Handler handler = new Handler();
        // Wraps currentPage back to 0 when it reaches NUM_PAGES, then shows that page and advances
        // the counter. With NUM_PAGES 3 the pages shown are 0, 1, 2, then 0 again.
        final Runnable Update = new Runnable() {
            public void run() {
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
            }
        };
        swipeTimer = new Timer();
        // The Timer fires on its own background thread. The handler was created on the main
        // thread, so posting Update there keeps the ViewPager calls on the UI thread. The first
        // tick comes after 3 s, then one every 3 s.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 3000, 3000);

    }

    /**
     * Loads the map asynchronously. The callback stores the map, disables gestures, picks a marker
     * icon by matching oilCompanyName case-insensitively against five literal codes, and moves the
     * camera to the point. The caller wraps this call in a try block because it declares
     * Exception.
     */
    public void showMap(final Double mLatitude, final Double mLongitude, final String oilCompanyName) throws Exception {
        TouchableMapFragment mapFragment = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_view);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap _googleMap) {
                googleMap = _googleMap;
                googleMap.setTrafficEnabled(true);
                googleMap.setIndoorEnabled(true);
                googleMap.setBuildingsEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                // With every gesture off, the zoom buttons enabled just above are the only way to
                // change the view.
                googleMap.getUiSettings().setAllGesturesEnabled(false);
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                if (oilCompanyName.equalsIgnoreCase("hp")) {
                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(mLatitude, mLongitude))
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_hp)));
                } else if (oilCompanyName.equalsIgnoreCase("ii")) {
                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(mLatitude, mLongitude))
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_ii)));
                } else if (oilCompanyName.equalsIgnoreCase("bpg")) {
                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(mLatitude, mLongitude))
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_bpg)));
                } else if (oilCompanyName.equalsIgnoreCase("essar")) {
                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(mLatitude, mLongitude))
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_issar)));
                } else if (oilCompanyName.equalsIgnoreCase("shell")) {
                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(mLatitude, mLongitude))
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_shell)));
                } else {
                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(mLatitude, mLongitude))
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_reliance)));
                }
                // Animates to the pump's position at zoom level 10.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), 10.0f));
                googleMap.getUiSettings().setScrollGesturesEnabled(false);
            }
        });
    }

    /**
     * Fetches one complaint and fills the screen. The dialog stays until a response or error
     * handler hides it, or the user cancels it.
     */
    public void getComplaintDetail(final String getComplaintDetail) {

        // The dialog is cancelable. Dismissing it does not cancel the request, so the handlers
        // still run and fill the screen later.
        final ProgressDialog progressDialog = new ProgressDialog(ComplaintDetailActivity.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        // Showing the dialog is guarded so that a failure to show it does not stop the request
        // from being queued.
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A GET request built with the multipart request class. Volley delivers both listeners on
        // the main thread, so they can update views directly.
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.GET, getComplaintDetail,
                new com.android.volley.Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The body is decoded with the platform default charset before the status
                        // check.
                        String resultResponse = new String(response.data);
                        // Only status 200 is parsed. Any other status delivered here skips parsing
                        // but still reaches the hide call below.
                        if (response.statusCode == 200) {
                            // A fresh map each time, so keys from an earlier response cannot
                            // linger when a field is absent now.
                            complaintDetailHashmap = new HashMap<>();
                            try {
                                JSONObject jsonObject = new JSONObject(resultResponse);

                                // isNull is true for both a missing key and a JSON null. Either
                                // way the key is left out of the map, and later null checks treat
                                // it as absent.
                                if (!jsonObject.isNull("PetrolPumpName")) {
                                    complaintDetailHashmap.put("petrolPumpName", jsonObject.getString("PetrolPumpName"));
                                }
                                if (!jsonObject.isNull("ComplaintNumber")) {
                                    complaintDetailHashmap.put("ComplaintNumber", jsonObject.getString("ComplaintNumber"));
                                }
                                if (!jsonObject.isNull("ComplaintStatus")) {
                                    complaintDetailHashmap.put("ComplaintStatus", jsonObject.getString("ComplaintStatus"));
                                }
                                if (!jsonObject.isNull("Reopened")) {
                                    complaintDetailHashmap.put("Reopened", jsonObject.getString("Reopened"));
                                }
                                if (!jsonObject.isNull("ViewStatusReason")) {
                                    complaintDetailHashmap.put("viewStatusReason", jsonObject.getString("ViewStatusReason"));
                                }
                                if (!jsonObject.isNull("FeedbackStatus")) {
                                    complaintDetailHashmap.put("Feedback", jsonObject.getString("FeedbackStatus"));
                                }
                                if (!jsonObject.isNull("Latitude")) {
                                    complaintDetailHashmap.put("Latitude", jsonObject.getString("Latitude"));
                                }
                                if (!jsonObject.isNull("Longitude")) {
                                    complaintDetailHashmap.put("Longitude", jsonObject.getString("Longitude"));
                                }
                                if (!jsonObject.isNull("PetrolPumpLatitude")) {
                                    complaintDetailHashmap.put("PetrolPumpLatitude", jsonObject.getString("PetrolPumpLatitude"));
                                }
                                // Filled in order Image1, Image2, Image3, so it holds 0 to 3
                                // drawables.
                                ArrayList<Drawable> imageList = new ArrayList();
                                if (!jsonObject.isNull("PetrolPumpLongitude")) {
                                    complaintDetailHashmap.put("PetrolPumpLongitude", jsonObject.getString("PetrolPumpLongitude"));
                                }
                                // An image is kept only when its key is present, non-null and
                                // non-empty. Each kept string is decoded right away.
                                if (!jsonObject.isNull("Image1") && !jsonObject.getString("Image1").isEmpty()) {
                                    complaintDetailHashmap.put("Image1", jsonObject.getString("Image1"));
                                    imageList.add(convertBase64toImage(complaintDetailHashmap.get("Image1")));
                                }
                                if (!jsonObject.isNull("Image2") && !jsonObject.getString("Image2").isEmpty()) {
                                    complaintDetailHashmap.put("Image2", jsonObject.getString("Image2"));
                                    imageList.add(convertBase64toImage(complaintDetailHashmap.get("Image2")));
                                }
                                if (!jsonObject.isNull("Image3") && !jsonObject.getString("Image3").isEmpty()) {
                                    complaintDetailHashmap.put("Image3", jsonObject.getString("Image3"));
                                    imageList.add(convertBase64toImage(complaintDetailHashmap.get("Image3")));
                                }


                                // Every image goes into the slider; only several get the page indicator.
                                mPager.setAdapter(new SlidingImage_Adapter(ComplaintDetailActivity.this, imageList));
                                // Tells the timer runnable how many real slides there are. For
                                // example, with two images the auto-advance cycles between pages 0
                                // and 1.
                                NUM_PAGES = imageList.size();
                                // The indicator is set up only for more than one image. Its radius
                                // is 5 dp turned into pixels, so a density of 2.0 gives 10 px.
                                if (imageList.size() > 1) {
                                    CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
                                    indicator.setViewPager(mPager);
                                    final float density = getResources().getDisplayMetrics().density;
                                    //Set circle indicator radius
                                    indicator.setRadius(5 * density);
                                    indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                        @Override
                                        public void onPageScrolled(final int pos, final float arg1, final int arg2) {
                                        }

                                        @Override
                                        public void onPageSelected(int position) {
                                            // Records the page the pager lands on, whether the
                                            // user swiped or the timer moved it. The runnable
                                            // reads this on its next tick.
                                            currentPage = position;
                                        }

                                        @Override
                                        public void onPageScrollStateChanged(int pos) {
                                        }
                                    });
                                }


                                // setData reads only the text fields, so it can run before
                                // oilCompanyName is stored and before the coordinates are parsed.
                                setData();
                                // getString throws JSONException when OilCompnayName is absent.
                                // The outer catch then skips coordinate parsing and the map, but
                                // the text fields are already filled.
                                complaintDetailHashmap.put("oilCompanyName", jsonObject.getString("OilCompnayName"));
                                // Blank or absent coordinate strings leave the fields at their
                                // current values, which start at 0.
                                if (complaintDetailHashmap.get("PetrolPumpLatitude") != null && !complaintDetailHashmap.get("PetrolPumpLatitude").toString().trim().isEmpty()) {
                                    mLatitude = Double.parseDouble(complaintDetailHashmap.get("PetrolPumpLatitude"));
                                }
                                if (complaintDetailHashmap.get("PetrolPumpLongitude") != null && !complaintDetailHashmap.get("PetrolPumpLongitude").toString().trim().isEmpty()) {
                                    mLongitude = Double.parseDouble(complaintDetailHashmap.get("PetrolPumpLongitude"));
                                }
                                try {
                                    // A coordinate of exactly 0 counts as missing, so the map is
                                    // shown only when both values are non-zero.
                                    if (mLatitude != 0 && mLongitude != 0) {
                                        showMap(mLatitude, mLongitude, jsonObject.getString("OilCompnayName"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached after a 200 response, a non-200 status and a JSONException
                        // alike.
                        progressDialog.hide();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                // Timeouts and connection failures carry no response body
                if (response == null || response.data == null) {
                    Util.showAlert(ComplaintDetailActivity.this, getString(R.string.please_check_internet));
                    progressDialog.hide();
                    return;
                }
                // If the body is JSON with a Message field, only that field is shown. Otherwise
                // the raw body text is shown. For example, {"Message":"Invalid token"} displays
                // "Invalid token".
                String json = new String(response.data);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    json = jsonObject.getString("Message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Util.showAlert(ComplaintDetailActivity.this, json);
                progressDialog.hide();
            }
        }) {
            // The stored token is encrypted with a salt made from the current time in
            // milliseconds. The salt is sent in its own header, so each request carries a
            // different encrypted token along with the salt used to make it.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String token = Prefrence.getToken(ComplaintDetailActivity.this);
                String salt = String.valueOf(System.currentTimeMillis());
                AESBase64Wrapper aesBase64Wrapper = new AESBase64Wrapper();
                String encyptedToken = aesBase64Wrapper.encryptAndEncode(token, salt);
                params.put("token", encyptedToken);
                params.put("salt", salt);
                return params;
            }
        };
        // Volley adds timeout × multiplier to the timeout on each retry, so with multiplier 1 the
        // timeout doubles: 30 s, 60 s, 120 s and so on, for up to 5 retries.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                5, 1));
        // Queued on the app-wide request queue held by AppController.
        AppController.getInstance().addToRequestQueue(multipartRequest);
    }

    ConnectionDetector connectionDetector;
    String petrolPumpName = "";
    String feedback = "";
    String complaintNumber = "";

    /**
     * Copies parsed values into the views. The pump name is set even when absent, and a TextView
     * shows null as empty. Feedback and status are set only when non-blank, so otherwise the views
     * keep their earlier text.
     */
    void setData() {
        petrolPumpNameTxt.setText(complaintDetailHashmap.get("petrolPumpName"));
        if (complaintDetailHashmap.get("Feedback") != null && !complaintDetailHashmap.get("Feedback").toString().trim().isEmpty()) {
            feedbackStatusTxt.setText(complaintDetailHashmap.get("Feedback"));
        }
        if (complaintDetailHashmap.get("ComplaintStatus") != null && !complaintDetailHashmap.get("ComplaintStatus").toString().trim().isEmpty()) {
            String status = complaintDetailHashmap.get("ComplaintStatus");
            // Known one-letter status codes become localized strings. An unknown code is shown as
            // received.
            if (status.equals("P")) {
                status = getResources().getString(R.string.pending);
            } else if (status.equals("A")) {
                status = getResources().getString(R.string.acknowledge);
            } else if (status.equals("U")) {
                status = getResources().getString(R.string.under_process);
            } else if (status.equals("C")) {
                status = getResources().getString(R.string.closed);
            } else if (status.equals("D")) {
                status = getResources().getString(R.string.discarded);
            }
            complaintStatusTxt.setText(status);
        }
        // The toolbar title comes from the response's ComplaintNumber, not from the intent extra.
        setupToolbar(complaintDetailHashmap.get("ComplaintNumber"));
    }

    /**
     * Decodes Base64 text with the DEFAULT flags and wraps the resulting bitmap. Text that is not
     * valid Base64 makes Base64.decode throw IllegalArgumentException. Bytes that are not a
     * decodable image make decodeByteArray return null, so the drawable then has no bitmap.
     */
    public Drawable convertBase64toImage(String mBase64string) {
        byte[] decodedString = Base64.decode(mBase64string, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return new BitmapDrawable(getResources(), decodedByte);
    }
}
