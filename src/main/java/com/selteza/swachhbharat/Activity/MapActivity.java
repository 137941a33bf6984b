/*
 * Shows nearby fuel pumps on a map around the device's first location fix and lets the user open a
 * pump's details or navigate to it. onCreate starts a GoogleApiClient location request, builds a
 * reusable bottom dialog and asks for the map asynchronously. Whichever comes second, the first
 * fix or onMapReady, calls setLatLng, which draws the range circle and the user's marker and calls
 * setPumpList to fetch the pumps into pumpList and add tagged markers. Tapping a marker fills the
 * dialog from pumpList by doc key. The dialog's cards find that same doc key in pumpList again,
 * then either call setPumpDetails, which opens PetrolPumpDetailActivity, or start navigation.
 */
package com.selteza.swachhbharat.Activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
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
 * The activity itself is passed as the connection, failure and location callbacks to
 * GoogleApiClient and FusedLocationApi, so all location events arrive in the methods below on this
 * same object.
 */
public class MapActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    FloatingActionButton myLocation;
    /**
     * Stays null until the first 200 response from setPumpList, which then replaces it with a new
     * list. Despite the declared type, each map holds String values and Double values under
     * "latitude" and "longitude", which is why the navigation card casts those entries to Double.
     */
    ArrayList<HashMap<String, String>> pumpList;
    Toolbar toolbar;
    GoogleMap googleMap;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    LinearLayout markerInfoDialogContainer;
    /**
     * These dialog views are the shared state between marker taps and card clicks:
     * setMarkerInfoDialogData writes the selected pump into them, and the card listeners read
     * docKeyTV back to find that pump in pumpList.
     */
    private TextView dealerCodeTV, docKeyTV, petrolPumpNameTV;
    private ImageView oilCompanyImage;
    private static final float MINIMUM_ACCURACY = 50.0f;
    /**
     * 30000 ms is 30 s, the interval requested between location updates.
     */
    private static final long INTERVAL = 30000; //this value is in millis format
    /**
     * 5000 ms is 5 s, the fastest rate at which updates from other requesters are delivered to
     * this listener.
     */
    private static final long FASTEST_INTERVAL = 5000;
    /**
     * Both are 0 until onLocationChanged runs, and the map callbacks and the location button treat
     * that 0 as "no fix yet".
     */
    double cLatitude, cLongitude;
    /**
     * Set on every marker tap, including a tap on the current-location marker, which has no tag
     * and so opens no dialog. The dialog's cancel listener hides this marker's info window.
     */
    Marker enableMarker;
    /**
     * Sent as the range query parameter, and drawn by drawCircle as the circle's radius.
     */
    int range = 2000;
    private String TAG = "MapActivity";
    private CardView reviewCardview, navigationCardView;
    /**
     * Assigned from range by drawCircle each time the circle is drawn.
     */
    private int radius;
    private Handler mHandler;
    private Runnable mAnimation;
    private Dialog markerInfoDialog;
    private static final long ONE_MIN = 60000;
    /**
     * ONE_MIN * 5 = 300000 ms, five minutes.
     */
    private static final long REFRESH_TIME = ONE_MIN * 5;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setContentView must come before initViews, and initViews before setSupportActionBar,
        // because the toolbar is found in the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Blanks the default action bar title so that only the custom toolbar_title text view
        // shows a title.
        setTitle("");
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(R.string.nearby_petrol_pump);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*
         * Initialise Location Request
         * and build Google API Client
         */

        locationRequest = LocationRequest.create();
        // High accuracy asks the fused provider for the most precise fix available.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // connect() returns at once. onConnected or onConnectionFailed is called later, and only
        // onConnected starts location updates.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }

        //Set up Marker Info Window Popup
        showMarkerInfoDialog();

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // The callback runs on the main thread once the map is ready, and it may run before or
        // after the first location fix.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                // Without either location permission the map is left unconfigured and no marker or
                // card listeners are attached, so taps never open the dialog. The fix check
                // further down still runs.
                if (ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setIndoorEnabled(true);
                    googleMap.setBuildingsEnabled(true);
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    googleMap.getUiSettings().setZoomControlsEnabled(false);
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                    // With scrolling off, the camera moves only through setLatLng and the location
                    // button, which keeps the view on the range circle.
                    googleMap.getUiSettings().setScrollGesturesEnabled(false);
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            enableMarker = marker;
                            if (marker.getTag() != null) {
                                setMarkerInfoDialogData(marker);
                            }
                            // Returning false keeps the map's default tap behaviour, which centers
                            // the camera and opens the marker's info window. This is why the
                            // dialog's cancel listener later hides that window.
                            return false;
                        }
                    });
                    reviewCardview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // docKeyTV is empty until a tagged marker has been tapped, so a click
                            // before that does nothing.
                            if (docKeyTV.getText() != null) {
                                if (!docKeyTV.getText().toString().trim().isEmpty()) {
                                    String docKey = docKeyTV.getText().toString().trim();
                                    // Linear search by doc key. The first matching entry is used
                                    // and the loop stops there.
                                    for (int i = 0; i < pumpList.size(); i++) {
                                        HashMap<String, String> markerData = pumpList.get(i);
                                        if (markerData.get("docKey").toString().equals(docKey)) {
                                                // Only the company name goes through Uri.encode, so
                                                // a name such as "a b" is sent as "a%20b". The doc
                                                // key is appended as it stands.
                                                String url = getString(R.string.petrolPumpDetailAPI) + "?docKey=" + markerData.get("docKey").toString() + "&oilCompanyName=" + Uri.encode(markerData.get("oilCompanyName").toString());
                                                setPumpDetails(url);
                                                // cancel() fires the dialog's OnCancelListener,
                                                // which hides the tapped marker's info window.
                                                markerInfoDialog.cancel();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    });
                    navigationCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the same doc key as the review card. When no entry in pumpList
                            // matches it, the click does nothing.
                            String docKey = docKeyTV.getText().toString().trim();
                            for (int i = 0; i < pumpList.size(); i++) {
                                HashMap markerData = pumpList.get(i);
                                if (markerData.get("docKey").toString().equals(docKey)) {
                                    // These casts work because setPumpList stored the parsed
                                    // coordinates as Double objects under "latitude" and
                                    // "longitude".
                                    double destinationLatitude = (Double) markerData.get("latitude");
                                    double destinationLongitude = (Double) markerData.get("longitude");
                                    // The destination is written as "latitude,longitude" using
                                    // Double.toString, for example 19.07,72.87.
                                    String format = "http://maps.google.com/maps?f=d&daddr=" + destinationLatitude + "," + destinationLongitude + "&dirflg=d&layer=t";
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(format));
                                    // Pins the intent to the map activity of the maps app package
                                    // instead of letting the system choose a handler for the URI.
                                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                    startActivity(intent);
                                    markerInfoDialog.cancel();
                                    break;
                                }
                            }
                        }
                    });
                }
                // A fix that arrived before the map was ready is shown now.
                if (cLatitude != 0 && cLongitude != 0) {
                    setLatLng(cLatitude, cLongitude);
                }
            }
        });

        myLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 marks "no fix yet". A real fix lying exactly on the equator or the prime
                // meridian is ignored by this button as well, as is a tap before the map is ready.
                if (cLatitude != 0 && cLongitude != 0 && googleMap != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(cLatitude, cLongitude)));
                    // moveCamera recenters at once and keeps the current zoom, then the animation
                    // zooms to level 13.
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(13.0f));
                }
            }
        });
    }

    /**
     * Only the toolbar and the location button belong to the activity layout. The dialog's views
     * are found in showMarkerInfoDialog.
     */
    private void initViews() {
        myLocation = (FloatingActionButton) findViewById(R.id.my_location);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the first fix the client has usually been disconnected already by
        // onLocationChanged, and this covers an activity closed before any fix arrived.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    //Build Marker Info Window Popup
    private void showMarkerInfoDialog() {
        // The dialog is built once and reused for every marker tap. Each show() displays the same
        // views after setMarkerInfoDialogData has rewritten their text.
        markerInfoDialog = new Dialog(MapActivity.this, R.style.CustomBottomDialog);
        markerInfoDialog.setContentView(R.layout.map_info_window_layout);
        markerInfoDialog.setCanceledOnTouchOutside(true);
        Window window = markerInfoDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // Clearing the bit with AND-NOT removes only the keep-screen-on flag and leaves the other
        // window flags unchanged.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.setAttributes(wlp);
        // Fills the screen width and fits the content's height. Together with BOTTOM gravity this
        // makes the dialog a bottom sheet.
        markerInfoDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        docKeyTV = (TextView) markerInfoDialog.findViewById(R.id.docKey);
        dealerCodeTV = (TextView) markerInfoDialog.findViewById(R.id.dealerKey);
        petrolPumpNameTV = (TextView) markerInfoDialog.findViewById(R.id.pumpName);
        oilCompanyImage = (ImageView) markerInfoDialog.findViewById(R.id.image_petrol_pump);
        reviewCardview = (CardView) markerInfoDialog.findViewById(R.id.cardview_review);
        navigationCardView = (CardView) markerInfoDialog.findViewById(R.id.cardview_navigation);
        markerInfoDialogContainer = (LinearLayout) markerInfoDialog.findViewById(R.id.dialog_container);

        // Runs on a touch outside, on back, and when a card calls cancel(). enableMarker is always
        // set by a tap before the dialog is shown, so it is not null here.
        markerInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                enableMarker.hideInfoWindow();
            }
        });
    }

    /**
     * Fills the dialog from the pumpList entry whose doc key equals the text before the first
     * comma of the marker's tag, then shows the dialog. For a tag "K7,xyz", tagArray[0] is "K7".
     * The loop does not break, so with duplicate doc keys the last match wins. If nothing matches,
     * the dialog still opens with whatever text it held before.
     */
    public void setMarkerInfoDialogData(Marker marker) {
        if (marker.getTag() != null) {
            for (int i = 0; i < pumpList.size(); i++) {
                HashMap<String, String> markerData = pumpList.get(i);
                String[] tagArray = marker.getTag().toString().split(",");
                if (markerData.get("docKey").toString().equals(tagArray[0])) {
                    petrolPumpNameTV.setText(markerData.get("petrolPumpName").toString());
                    docKeyTV.setText(markerData.get("docKey").toString());
                    dealerCodeTV.setText(markerData.get("dealerKey").toString());
                    // For a company that setImage does not list, the image keeps the previous
                    // pump's logo.
                    setImage(oilCompanyImage, markerData.get("oilCompanyName").toString());
                }

            }
            markerInfoDialog.show();
        }
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.e(TAG, "Location Client Connected!!!");
        // With neither permission granted, no updates are requested, so no fix arrives and the map
        // never gets its circle or markers.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (googleApiClient.isConnected()) {
                // Starts updates with the 30 s / 5 s request built in onCreate and delivers them
                // to onLocationChanged on this activity.
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                Log.e(TAG, "Using CurrentLocation");
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The failure is only logged, so no location arrives and the map stays empty.
        Log.v(TAG, "Connection failed: " + connectionResult.toString());
    }


    @Override
    public void onLocationChanged(Location location) {
        cLatitude = location.getLatitude();
        cLongitude = location.getLongitude();
        Log.e(TAG, "onLocationChanged: latitude: " + cLatitude + " Longitude: " + cLongitude);
        // setLatLng runs before the disconnect, so the map content is built from this fix whenever
        // the map is already ready.
        setLatLng(cLatitude, cLongitude);
        // Only the first fix is used. Disconnecting stops further updates, so the circle, the
        // markers and the pump query are built once per activity instance, and
        // cLatitude/cLongitude keep that first fix. If the map is not ready yet, onMapReady
        // builds them from it.
        googleApiClient.disconnect();
        Log.e(TAG, "onLocationChanged: google client disconnect");
    }

    /**
     * Centers the camera at zoom 13, redraws the circle, marks the current location and requests
     * the pumps. All of this is skipped while the map is not ready yet; onMapReady calls it then.
     */
    private void setLatLng(double cLatitude, double cLongitude) {
        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(cLatitude, cLongitude), 13.0f));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(13.0f));
            // The circle's center comes from the visible region after moveCamera, not from the
            // arguments.
            LatLngBounds curScreen = googleMap.getProjection().getVisibleRegion().latLngBounds;
            // drawCircle with an empty flag clears the map, so it must run before the
            // current-location marker and the pump markers are added, or it would remove them.
            drawCircle(curScreen.getCenter(), "");
            googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(cLatitude, cLongitude))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_current_marker))
                    .title(getString(R.string.msg_current_location)));
            // Builds, for example, "?range=2000&latitude=19.1&longitude=72.8", with the
            // coordinates written by double concatenation.
            String url = getString(R.string.petrolpumbyrangeAPI) + "?range=" + range + "&latitude=" + cLatitude + "&longitude=" + cLongitude;
            Log.e(TAG, "pump location URL: " + url);
            setPumpList(url);
        }
    }

    /**
     * Rewritten for each response entry inside setPumpList's loop, and it ends up holding the last
     * entry's company.
     */
    String oilCompanyName;

    /**
     * Loads the pumps near the fix and adds one marker per pump of a listed company, with its
     * icon. Markers are added to googleMap, so it must be ready before this is called.
     */
    public void setPumpList(String url) {
        Log.e(TAG, "setPumpList: URL: " + url);
        // The progress dialog can be cancelled by the user. Both the success and error listeners
        // call hide() on it when the request finishes.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.map_loader));
        progressDialog.setCancelable(true);
        progressDialog.show();

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.GET, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Decodes the body with the platform default charset.
                        String resultResponse = new String(response.data);
                        Log.e(TAG, "onResponse: responseCode:" + response.statusCode);
                        Log.e(TAG, "onResponse: Response: " + resultResponse);
                        // Only status 200 is parsed. For any other status, pumpList and the
                        // markers are left as they were and only the progress dialog is hidden.
                        if (response.statusCode == 200) {
                            // The new list replaces the old one before parsing. If a JSONException
                            // stops the loop partway, the list keeps the entries and markers added
                            // so far.
                            pumpList = new ArrayList<>();
                            JSONArray response_array;
                            try {
                                Marker marker = null;
                                // The body must be a top-level JSON array of objects. getString
                                // throws when a key is missing, and that ends the loop for the
                                // remaining entries.
                                response_array = new JSONArray(resultResponse);
                                for (int i = 0; i < response_array.length(); i++) {
                                    // Holds String values and Double coordinates
                                    HashMap pumpMap = new HashMap<>();
                                    final JSONObject jsonObject = response_array.getJSONObject(i);
                                    pumpMap.put("petrolPumpName", jsonObject.getString("PetrolPumpName"));
                                    pumpMap.put("docKey", jsonObject.getString("DocKey"));
                                    pumpMap.put("dealerKey", jsonObject.getString("DealerKey"));
                                    pumpMap.put("oilCompanyName", jsonObject.getString("OilCompanyName"));
                                    // getString also returns a JSON number as text, so the
                                    // coordinates may arrive as strings or numbers.
                                    double latitude = Double.parseDouble(jsonObject.getString("Latitude"));
                                    double longitude = Double.parseDouble(jsonObject.getString("Longitude"));
                                    pumpMap.put("latitude", latitude);
                                    pumpMap.put("longitude", longitude);
                                    Log.e(TAG, "onResponse: Laitude: " + latitude + " Longitude: " + longitude);
                                    pumpList.add(pumpMap);
                                    // Reset for each entry, so a company that matches no branch
                                    // gets no marker and no tag, and stays only in pumpList.
                                    marker = null;
                                    oilCompanyName = jsonObject.getString("OilCompanyName");
                                    // The company comparison ignores case and uses the same codes
                                    // as setImage, each code choosing its own marker icon.
                                    if (oilCompanyName.equalsIgnoreCase("hp")) {
                                        marker = googleMap.addMarker(new MarkerOptions()
                                                .position(new LatLng(latitude, longitude))
                                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_hp))
                                                .title(jsonObject.getString("PetrolPumpName")));
                                    } else if (oilCompanyName.equalsIgnoreCase("ii")) {
                                        marker = googleMap.addMarker(new MarkerOptions()
                                                .position(new LatLng(latitude, longitude))
                                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_ii))
                                                .title(jsonObject.getString("PetrolPumpName")));
                                    } else if (oilCompanyName.equalsIgnoreCase("bpg")) {
                                        marker = googleMap.addMarker(new MarkerOptions()
                                                .position(new LatLng(latitude, longitude))
                                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_bpg))
                                                .title(jsonObject.getString("PetrolPumpName")));
                                    } else if (oilCompanyName.equalsIgnoreCase("essar")) {
                                        marker = googleMap.addMarker(new MarkerOptions()
                                                .position(new LatLng(latitude, longitude))
                                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_issar))
                                                .title(jsonObject.getString("PetrolPumpName")));
                                    } else if (oilCompanyName.equalsIgnoreCase("shell")) {
                                        marker = googleMap.addMarker(new MarkerOptions()
                                                .position(new LatLng(latitude, longitude))
                                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_shell))
                                                .title(jsonObject.getString("PetrolPumpName")));
                                    } else if (oilCompanyName.equalsIgnoreCase("reliance")) {
                                        marker = googleMap.addMarker(new MarkerOptions()
                                                .position(new LatLng(latitude, longitude))
                                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_reliance))
                                                .title(jsonObject.getString("PetrolPumpName")));
                                    }
                                    if (marker != null) {
                                        // Tag format "DocKey,OilCompanyName".
                                        // setMarkerInfoDialogData splits on the comma and matches
                                        // the first part against pumpList.
                                        marker.setTag(jsonObject.getString("DocKey") + "," + jsonObject.getString("OilCompanyName"));
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // hide() leaves the progress dialog object alive but no longer visible.
                        progressDialog.hide();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is null when no HTTP response arrived, for example after
                        // a timeout or with no connection, so only a real server reply is logged.
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            Log.e(TAG, "onErrorResponse: responseCode: " + networkResponse.statusCode);
                            Log.e(TAG, "onErrorResponse: Response Message: " + networkResponse.data);
                        }
                        // The same not-found message is shown whatever the cause of the error.
                        String errorMessage = getString(R.string.no_petrol_pump_found_msg);
                        // Any exception thrown while showing the alert is swallowed, so the
                        // progress dialog below is still hidden.
                        try {
                            Util.showAlert(MapActivity.this, errorMessage);
                        } catch (Exception e) {

                        }
                        progressDialog.hide();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                String token = Prefrence.getToken(MapActivity.this);
                String salt = String.valueOf(System.currentTimeMillis());
                AESBase64Wrapper aesBase64Wrapper = new AESBase64Wrapper();
                String encyptedToken = aesBase64Wrapper.encryptAndEncode(token, salt);
                params.put("token", encyptedToken);
                params.put("salt", salt);
                return params;
            }
        };
        // Volley adds the current timeout times the backoff multiplier on each retry, so a
        // multiplier of 1.0 doubles the timeout on every attempt. One try plus 5 retries gives
        // timeouts of 30 s, 60 s, 120 s, 240 s, 480 s and 960 s, and the error listener runs only
        // after the last one fails. The progress dialog stays up for that whole time unless the
        // user cancels it.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                5,
                1.0f));
        //adding the request to volley
        AppController.getInstance().addToRequestQueue(volleyMultipartRequest);
    }

    private void setCustomInfoWindow(final ArrayList<HashMap<String, String>> pumpList) {
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                if (marker.getTag() != null) {
                    View view = getLayoutInflater().inflate(R.layout.map_info_window_layout, null);
                    view.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    petrolPumpNameTV = (TextView) view.findViewById(R.id.pumpName);
                    docKeyTV = (TextView) view.findViewById(R.id.docKey);
                    dealerCodeTV = (TextView) view.findViewById(R.id.dealerKey);
                    oilCompanyImage = (ImageView) view.findViewById(R.id.image_petrol_pump);
                    for (int i = 0; i < pumpList.size(); i++) {
                        HashMap<String, String> markerData = pumpList.get(i);
                        String[] tagArray = marker.getTag().toString().split(",");
                        if (markerData.get("docKey").toString().equals(tagArray[0])) {
                            petrolPumpNameTV.setText(markerData.get("petrolPumpName").toString());
                            docKeyTV.setText(markerData.get("docKey").toString());
                            dealerCodeTV.setText(markerData.get("dealerKey").toString());
                            setImage(oilCompanyImage, markerData.get("oilCompanyName").toString());
                        }
                        return view;
                    }
                }
                return null;
            }
        });
    }

    /**
     * Fetches one pump's details by URL and, on a 200 response, opens PetrolPumpDetailActivity
     * with them in a HashMap extra.
     */
    public void setPumpDetails(String url) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.GET, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Decodes the body with the platform default charset. The body must be a
                        // single JSON object.
                        String resultResponse = new String(response.data);
                        if (response.statusCode == 200) {
                            HashMap<String, String> pumpDetailHashmap = new HashMap<>();
                            try {
                                final JSONObject jsonObject = new JSONObject(resultResponse);
                                // isNull is true both for a missing key and for a JSON null, so
                                // the extra map carries only the fields that have values.
                                if (!jsonObject.isNull("PetrolPumpName")) {
                                    pumpDetailHashmap.put("petrolPumpName", jsonObject.getString("PetrolPumpName"));
                                }
                                if (!jsonObject.isNull("LicenseNumber")) {
                                    pumpDetailHashmap.put("licenseNumber", jsonObject.getString("LicenseNumber"));
                                }
                                if (!jsonObject.isNull("LicenseName")) {
                                    pumpDetailHashmap.put("licenseName", jsonObject.getString("LicenseName"));
                                }
                                if (!jsonObject.isNull("State")) {
                                    pumpDetailHashmap.put("state", jsonObject.getString("State"));
                                }
                                if (!jsonObject.isNull("District")) {
                                    pumpDetailHashmap.put("district", jsonObject.getString("District"));
                                }
                                if (!jsonObject.isNull("Taluka")) {
                                    pumpDetailHashmap.put("taluka", jsonObject.getString("Taluka"));
                                }
                                if (!jsonObject.isNull("DocKey")) {
                                    pumpDetailHashmap.put("docKey", jsonObject.getString("DocKey"));
                                }
                                if (!jsonObject.isNull("DealerKey")) {
                                    pumpDetailHashmap.put("dealerKey", jsonObject.getString("DealerKey"));
                                }
                                if (!jsonObject.isNull("StateCode")) {
                                    pumpDetailHashmap.put("stateCode", jsonObject.getString("StateCode"));
                                }
                                if (!jsonObject.isNull("DistrictCode")) {
                                    pumpDetailHashmap.put("districtCode", jsonObject.getString("DistrictCode"));
                                }
                                Intent intent = new Intent(MapActivity.this, PetrolPumpDetailActivity.class);
                                // HashMap is Serializable, so the map travels through the Intent
                                // as a Serializable extra.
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
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            // 400 shows the not-found message, any other status shows the response
                            // body itself as the alert text, and no response at all shows the
                            // connection error.
                            if (networkResponse.statusCode == 400) {
                                Util.showAlert(MapActivity.this, getString(R.string.no_petrol_pump_found));
                            } else {
                                String errorMessage = new String(networkResponse.data);
                                Util.showAlert(MapActivity.this, errorMessage);
                            }
                        } else {
                            Util.showAlert(MapActivity.this, getString(R.string.connection_error));
                        }
                        progressDialog.hide();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                String token = Prefrence.getToken(MapActivity.this);
                String salt = String.valueOf(System.currentTimeMillis());
                AESBase64Wrapper aesBase64Wrapper = new AESBase64Wrapper();
                String encyptedToken = aesBase64Wrapper.encryptAndEncode(token, salt);
                params.put("token", encyptedToken);
                params.put("salt", salt);
                return params;
            }
        };
        // Same timeout and retry schedule as setPumpList, so an unreachable server holds the
        // progress dialog until every retry has failed.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                5,
                1.0f));
        //adding the request to volley
        AppController.getInstance().addToRequestQueue(volleyMultipartRequest);
    }

    /**
     * The only caller passes "", so each call clears the map and draws a circle of range metres,
     * 2000 by default, around the given center.
     */
    private void drawCircle(LatLng latLng, String flag) {
        // Only an empty flag draws anything, and it also removes every marker and circle already
        // on the map. The radius is the search range in metres.
        if (flag.length() == 0) {
            googleMap.clear();
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(latLng);
            radius = range;
            circleOptions.radius(radius);
            // Build.VERSION_CODES.M is API 23. Older versions use the single-argument
            // Resources.getColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                circleOptions.fillColor(ContextCompat.getColor(this, R.color.map_fill_blue));
                circleOptions.strokeColor(ContextCompat.getColor(this, R.color.map_stroke_blue));
            } else {
                circleOptions.fillColor(getResources().getColor(R.color.map_fill_blue));
                circleOptions.strokeColor(getResources().getColor(R.color.map_stroke_blue));
            }
            googleMap.addCircle(circleOptions);
        }
    }

    /**
     * Maps a company code, ignoring case, to its logo. Codes outside the list leave the ImageView
     * unchanged.
     */
    public void setImage(ImageView imageView, String oilCompanyName) {
        if (oilCompanyName.equalsIgnoreCase("hp")) {
            imageView.setImageResource(R.drawable.hp_wn);
        } else if (oilCompanyName.equalsIgnoreCase("ii")) {
            imageView.setImageResource(R.drawable.indian_oil_wn);
        } else if (oilCompanyName.equalsIgnoreCase("bpg")) {
            imageView.setImageResource(R.drawable.bpg_wn);
        } else if (oilCompanyName.equalsIgnoreCase("essar")) {
            imageView.setImageResource(R.drawable.essar_wn);
        } else if (oilCompanyName.equalsIgnoreCase("shell")) {
            imageView.setImageResource(R.drawable.shell_wn);
        } else if (oilCompanyName.equalsIgnoreCase("reliance")) {
            imageView.setImageResource(R.drawable.reliance_wn);
        }
    }

    /**
     * Animates the marker by moving its vertical anchor on the calling thread's Handler. Each
     * frame, t = max(1 - bounce(elapsed / 2000), 0) and the anchor is (0.5, 1 + t). At the start t
     * = 1, so the anchor is 2 and the icon sits one icon height above its point. It falls back
     * with bounces, and by 2000 ms the interpolation reaches about 1, so t is 0 and the anchor is
     * 1.
     */
    private void setMarkerBounce(final Marker marker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final long duration = 2000;
        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Past the duration the interpolation can exceed 1, and the max keeps t from going
                // negative, which would push the icon below its point.
                float t = Math.max(1 - interpolator.getInterpolation((float) elapsed / duration), 0);
                marker.setAnchor(0.5f, 1 + t);
                // A 16 ms delay is about one frame at 60 frames per second.
                if (t > 0.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // Once t reaches 0, the method starts a new 2000 ms cycle with a fresh start
                    // time, so the bounce repeats.
                    setMarkerBounce(marker);
                }
            }
        });
    }

    /**
     * Performs the same bounce as setMarkerBounce, but with a start time and Handler given by the
     * caller. It lifts the marker 1.2 icon heights at t = 1 and stops once t reaches 0 instead of
     * restarting.
     */
    private class BounceAnimation implements Runnable {

        private final long mStart;
        private final long mDuration;
        private final Marker mMarker;
        private final Handler mHandler;
        private final Interpolator mInterpolator;

        private BounceAnimation(long start, long duration, Marker marker, Handler handler) {
            mStart = start;
            mDuration = duration;
            mMarker = marker;
            mHandler = handler;
            mInterpolator = new BounceInterpolator();
        }

        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - mStart;
            float t = Math.max(1 - mInterpolator.getInterpolation((float) elapsed / mDuration), 0);
            // At t = 1 the anchor's vertical value is 1 + 1.2 = 2.2, and at t = 0 it is back at 1,
            // the icon's bottom edge.
            mMarker.setAnchor(0.5f, 1 + 1.2f * t);
            if (t > 0.0) {
                // Post again 16ms later.
                mHandler.postDelayed(this, 16);
            }
        }
    }
}
