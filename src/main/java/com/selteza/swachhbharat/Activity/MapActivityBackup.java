/*
 * Shows a map of the petrol pumps within 2000 m of the device's current position and opens a
 * detail screen for a chosen pump. onCreate connects a GoogleApiClient for fused location and asks
 * for the map asynchronously. Whichever of onLocationChanged or onMapReady comes last calls
 * setLatLng, which clears the map, draws the search circle, marks the current position and calls
 * setPumpList. setPumpList fetches pumps over Volley, adds a company-specific marker tagged
 * "DocKey,OilCompanyName" for each recognised company, and installs an info-window adapter that
 * reads the fetched list. Clicking an info window parses that tag and calls setPumpDetails, whose
 * response is packed into a map and passed to PetrolPumpDetailActivity; the shared state is
 * cLatitude/cLongitude, where 0.0 means no fix, and googleMap, which is null until ready.
 */
package com.selteza.swachhbharat.Activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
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
 * Serves as its own connection callback and fused-location listener for the GoogleApiClient built
 * in onCreate; the map itself arrives separately through getMapAsync.
 */
public class MapActivityBackup extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Requested update interval in milliseconds (30 s); FASTEST_INTERVAL caps how often updates
     * may arrive (every 5 s).
     */
    private static final long INTERVAL = 30000;
    private static final long FASTEST_INTERVAL = 5000;
    FloatingActionButton myLocation;
    LinearLayout markerInfoDialogContainer;
    /**
     * Last fix written by onLocationChanged; both stay 0.0 until the first fix, and the code reads
     * 0.0 as "no fix yet".
     */
    double cLatitude, cLongitude;
    private LocationRequest locationRequest;
    private static final float MINIMUM_ACCURACY = 50.0f;
    private static final long ONE_MIN = 60 * 1000;
    /**
     * 5 × 60 000 ms = 300 000 ms.
     */
    private static final long REFRESH_TIME = ONE_MIN * 5;
    private GoogleApiClient googleApiClient;
    private TextView petrolPumpNameTV, docKeyTV, dealerCodeTV;
    Toolbar toolbar;
    String oilCompanyName;
    /**
     * Circle radius in metres, copied from range each time drawCircle draws.
     */
    private int radius;
    private ImageView oilCompanyImage;
    /**
     * Search radius in metres, sent as the range query parameter and also used as the circle
     * radius.
     */
    int range = 2000;
    /**
     * Null until onMapReady; setLatLng and the my-location button check it before use, and
     * setPumpList and drawCircle are reached only through setLatLng.
     */
    GoogleMap googleMap;
    private Dialog markerInfoDialog;
    /**
     * Created on the first marker click; mAnimation holds the bounce last scheduled so the next
     * click can cancel it.
     */
    private Handler mHandler;
    private Runnable mAnimation;

    private String TAG = "MapActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // Must run before setSupportActionBar(toolbar) and before the button listener below,
        // because both use the fields it fills.
        initViews();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // An empty title hides the default one; the layout's toolbar_title TextView carries the
        // text instead.
        setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.nearby_petrol_pump);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // High accuracy with a 30 s interval and 5 s fastest rate, though only the first update is
        // used, since onLocationChanged disconnects the client.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        // connect() is asynchronous: onConnected fires later and starts the location updates, and
        // onDestroy disconnects the client.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
        // Builds the bottom dialog and binds its views into the activity's view fields;
        // setCustomInfoWindow later reassigns those same fields.
        showMarkerInfoDialog();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                // All map setup, both click listeners included, sits inside this permission check,
                // so without either location permission the map keeps default settings and markers
                // neither bounce nor open details.
                if (ActivityCompat.checkSelfPermission(MapActivityBackup.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(MapActivityBackup.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setIndoorEnabled(true);

                    googleMap.setBuildingsEnabled(true);

                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    googleMap.getUiSettings().setZoomControlsEnabled(false);
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                    // With scrolling off the user cannot pan. The camera moves only through
                    // setLatLng, the my-location button and the map's default marker-click
                    // centring.
                    googleMap.getUiSettings().setScrollGesturesEnabled(false);
                    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            // Only pump markers carry a tag; the current-location marker has none,
                            // so clicking its window does nothing.
                            if (marker.getTag() != null) {
                                double latitude = marker.getPosition().latitude;
                                double longitude = marker.getPosition().longitude;
                                String title = marker.getTitle();
                                // The tag is "DocKey,OilCompanyName" as set in setPumpList, so a
                                // tag "D12,hp" gives dockey "D12" and company "hp".
                                String[] tagArray = marker.getTag().toString().split(",");
                                String dockey = tagArray[0];
                                String oilCompanyName = tagArray[1];
                                // The company name is percent-encoded by Uri.encode, so "Indian
                                // Oil" becomes "Indian%20Oil" in the query.
                                String url = getString(R.string.petrolPumpDetailAPI) + "?docKey=" + dockey + "&oilCompanyName="
                                        + Uri.encode(oilCompanyName);
                                setPumpDetails(url);
                            }
                        }

                    });
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // Taken at click time on the uptime clock, the same clock
                            // BounceAnimation reads to compute elapsed time.
                            final long start = SystemClock.uptimeMillis();
                            // One handler serves every click, so removeCallbacks stops the bounce
                            // that is still playing.
                            if (mHandler == null) {
                                mHandler = new Handler();
                            }
                            mHandler.removeCallbacks(mAnimation);
                            // A 1500 ms bounce; the runnable re-posts itself on mHandler until it
                            // settles.
                            mAnimation = new BounceAnimation(start, 1500L, marker, mHandler);
                            mHandler.post(mAnimation);
                            // Returning false keeps the map's default click behaviour, so the
                            // camera still centres on the marker and its info window opens.
                            return false;
                        }
                    });
                }
                // A fix that arrived before the map was ready is shown now.
                if (cLatitude != 0.0 && cLongitude != 0.0) {
                    setLatLng(cLatitude, cLongitude);
                }
            }
        });

        myLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0.0 for both means no fix has arrived yet, so the button does nothing until
                // onLocationChanged has run, nor before the map is ready.
                if (cLatitude != 0.0 && cLongitude != 0.0 && googleMap != null) {
                    // moveCamera jumps to the fix at the current zoom, then animateCamera zooms to
                    // level 13.
                    googleMap.moveCamera(CameraUpdateFactory
                            .newLatLng(new LatLng(cLatitude, cLongitude)));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(13));
                }
            }
        });
    }

    private void initViews() {
        // The casts assume activity_map holds views of these types under these ids.
        myLocation = (FloatingActionButton) findViewById(R.id.my_location);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onLocationChanged may already have disconnected the client after the first fix; this
        // releases it when the activity closes before any fix.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    private void showMarkerInfoDialog() {
        // Uses the CustomBottomDialog style and the same layout as the info-window contents.
        markerInfoDialog = new Dialog(this, R.style.CustomBottomDialog);
        markerInfoDialog.setContentView(R.layout.map_info_window_layout);
        markerInfoDialog.setCanceledOnTouchOutside(true);
        Window window = markerInfoDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // AND with the inverted bit clears only FLAG_KEEP_SCREEN_ON and leaves the other window
        // flags as they were.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.setAttributes(wlp);
        // Full screen width, with height wrapping the content.
        markerInfoDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        docKeyTV = (TextView) markerInfoDialog.findViewById(R.id.docKey);
        dealerCodeTV = (TextView) markerInfoDialog.findViewById(R.id.dealerKey);
        petrolPumpNameTV = (TextView) markerInfoDialog.findViewById(R.id.pumpName);
        oilCompanyImage = (ImageView) markerInfoDialog.findViewById(R.id.image_petrol_pump);
        markerInfoDialogContainer = (LinearLayout) markerInfoDialog.findViewById(R.id.dialog_container);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Updates are requested only when a location permission is held and the client is
        // connected; otherwise no fix arrives, the map is never centred and no pumps are loaded.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (googleApiClient.isConnected()) {
                // Passing this delivers each fix to onLocationChanged.
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }

        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * A failed connection is ignored, so no fix arrives and no pumps are loaded.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored in the fields so onMapReady and the my-location button can use the fix later.
        cLatitude = location.getLatitude();
        cLongitude = location.getLongitude();
        setLatLng(cLatitude, cLongitude);
        // A single fix is enough; stop receiving updates
        googleApiClient.disconnect();
    }

    /**
     * The parameters shadow the fields of the same name; callers pass those fields' values.
     */
    private void setLatLng(double cLatitude, double cLongitude) {
        if (googleMap != null) {
            // moveCamera applies at once, so the visible region read below is already centred on
            // the fix.
            googleMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(new LatLng(cLatitude, cLongitude), 13));

            googleMap.animateCamera(CameraUpdateFactory.zoomTo(13));
            // The circle is centred on the visible region's centre, which the moveCamera above has
            // just placed at the fix.
            LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
            // drawCircle clears the map first, so it must run before the current-location marker
            // is added or that marker would be erased; it also removes any pump markers from an
            // earlier search.
            drawCircle(latLngBounds.getCenter(), "");
            googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(cLatitude, cLongitude))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_current_marker))
                    .title(getString(R.string.msg_current_location)));
            // range is also the circle radius, so the pumps returned line up
            // with the drawn circle.
            String url = getString(R.string.petrolpumbyrangeAPI) + "?range=" + range + "&latitude=" + cLatitude + "&longitude=" + cLongitude;
            setPumpList(url);
        }
    }

    /**
     * Shows a cancellable loader, GETs the pumps near the fix and draws them. On HTTP 200 the body
     * must be a JSON array of objects with PetrolPumpName, DocKey, DealerKey, OilCompanyName,
     * Latitude and Longitude.
     */
    public void setPumpList(String url) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.map_loader));
        progressDialog.setCancelable(true);
        progressDialog.show();

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.GET, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                // Any other success status draws nothing and just hides the loader.
                if (response.statusCode == 200) {
                    final ArrayList<HashMap<String, String>> pumpList = new ArrayList<HashMap<String, String>>();
                    Marker marker = null;
                    try {
                        JSONArray responseArray = new JSONArray(resultResponse);
                        for (int i = 0; i < responseArray.length(); i++) {
                            // Each pump becomes a map of its text fields plus latitude and
                            // longitude; the list feeds the info-window adapter.
                            HashMap pumpMap = new HashMap();
                            JSONObject jsonObject = responseArray.getJSONObject(i);

                            pumpMap.put("petrolPumpName", jsonObject.getString("PetrolPumpName"));
                            pumpMap.put("docKey", jsonObject.getString("DocKey"));
                            pumpMap.put("dealerKey", jsonObject.getString("DealerKey"));
                            pumpMap.put("oilCompanyName", jsonObject.getString("OilCompanyName"));
                            // Android's getString also returns numeric JSON values as text, so
                            // coordinates sent as numbers or as strings both parse here.
                            double latitude = Double.parseDouble(jsonObject.getString("Latitude"));
                            double longitude = Double.parseDouble(jsonObject.getString("Longitude"));
                            pumpMap.put("latitude", latitude);
                            pumpMap.put("longitude", longitude);
                            pumpList.add(pumpMap);
                            // Reset for each pump, so a pump of an unlisted company leaves marker
                            // null and is given no tag.
                            marker = null;
                            oilCompanyName = jsonObject.getString("OilCompanyName");
                            // Only these six company codes, compared ignoring case, get a marker
                            // with their own icon; a pump of any other company stays in pumpList
                            // but is not drawn.
                            if (oilCompanyName.equalsIgnoreCase("hp")) {
                                // The title and snippet are kept on the marker, but for tagged
                                // markers the custom adapter builds the window from pumpList
                                // instead.
                                marker = googleMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(latitude, longitude))
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_hp))
                                        .title(jsonObject.getString("PetrolPumpName"))
                                        .snippet("Doc Key: " + jsonObject.getString("DocKey") + "\nDealer Code: " + jsonObject.getString("DealerKey")));
                            } else if (oilCompanyName.equalsIgnoreCase("ii")) {
                                marker = googleMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(latitude, longitude))
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_ii))
                                        .title(jsonObject.getString("PetrolPumpName"))
                                        .snippet("Doc Key: " + jsonObject.getString("DocKey") + "\nDealer Code: " + jsonObject.getString("DealerKey")));
                            } else if (oilCompanyName.equalsIgnoreCase("bpg")) {
                                marker = googleMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(latitude, longitude))
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_bpg))
                                        .title(jsonObject.getString("PetrolPumpName"))
                                        .snippet("Doc Key: " + jsonObject.getString("DocKey") + "\nDealer Code: " + jsonObject.getString("DealerKey")));
                            } else if (oilCompanyName.equalsIgnoreCase("essar")) {
                                marker = googleMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(latitude, longitude))
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_issar))
                                        .title(jsonObject.getString("PetrolPumpName"))
                                        .snippet("Doc Key: " + jsonObject.getString("DocKey") + "\nDealer Code: " + jsonObject.getString("DealerKey")));
                            } else if (oilCompanyName.equalsIgnoreCase("shell")) {
                                marker = googleMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(latitude, longitude))
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_shell))
                                        .title(jsonObject.getString("PetrolPumpName"))
                                        .snippet("Doc Key: " + jsonObject.getString("DocKey") + "\nDealer Code: " + jsonObject.getString("DealerKey")));
                            } else if (oilCompanyName.equalsIgnoreCase("reliance")) {
                                marker = googleMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(latitude, longitude))
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_reliance))
                                        .title(jsonObject.getString("PetrolPumpName"))
                                        .snippet("Doc Key: " + jsonObject.getString("DocKey") + "\nDealer Code: " + jsonObject.getString("DealerKey")));
                            }
                            if (marker != null) {
                                // Joins DocKey and OilCompanyName with a comma; onInfoWindowClick
                                // and getInfoContents split it back on commas.
                                marker.setTag(jsonObject.getString("DocKey") + "," + jsonObject.getString("OilCompanyName"));
                            }
                        }
                        // The adapter is installed only after the whole array has parsed; a
                        // JSONException on any entry skips it, while markers already added stay on
                        // the map.
                        setCustomInfoWindow(pumpList);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Runs after both success and parse failure, so the loader closes on any response.
                progressDialog.hide();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                // Every error shows the same no-pumps message, whatever its cause.
                String errorMessage = getString(R.string.no_petrol_pump_found_msg);
                Util.showAlert(MapActivityBackup.this, errorMessage);
                progressDialog.hide();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                String token = Prefrence.getToken(MapActivityBackup.this);
                String salt = String.valueOf(System.currentTimeMillis());
                AESBase64Wrapper aesBase64Wrapper = new AESBase64Wrapper();
                String encyptedToken = aesBase64Wrapper.encryptAndEncode(token, salt);
                params.put("token", encyptedToken);
                params.put("salt", salt);
                return params;
            }
        };
        // With a 30 s initial timeout, 5 retries and the default multiplier of 1, each retry
        // doubles the timeout: 30, 60, 120, 240, 480 and 960 s, for up to six attempts. The user
        // may cancel the loader while they run.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(multipartRequest);
    }

    /**
     * Installs one adapter for the whole map. Because getInfoWindow returns null, the map keeps
     * its default window frame and fills it with getInfoContents.
     */
    private void setCustomInfoWindow(final ArrayList<HashMap<String, String>> pumpList) {
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // An untagged marker, such as the current location, returns null and so gets the
                // default window showing its title.
                if (marker.getTag() != null) {
                    View view = getLayoutInflater().inflate(R.layout.map_info_window_layout, null);
                    view.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
                    // These assignments replace the view fields set in showMarkerInfoDialog with
                    // the views of this newly inflated window.
                    petrolPumpNameTV = (TextView) view.findViewById(R.id.pumpName);
                    docKeyTV = (TextView) view.findViewById(R.id.docKey);
                    dealerCodeTV = (TextView) view.findViewById(R.id.dealerKey);
                    oilCompanyImage = (ImageView) view.findViewById(R.id.image_petrol_pump);
                    // Linear search by DocKey against the tag's first part; the first match fills
                    // the view, and if none matches the view keeps the layout's default contents.
                    for (int i = 0; i < pumpList.size(); i++) {
                        HashMap hashMap = pumpList.get(i);
                        String[] tagArray = marker.getTag().toString().split(",");
                        if (hashMap.get("docKey").toString().equals(tagArray[0])) {
                            petrolPumpNameTV.setText(hashMap.get("petrolPumpName").toString());
                            docKeyTV.setText(hashMap.get("docKey").toString());
                            dealerCodeTV.setText(hashMap.get("dealerKey").toString());
                            setImage(oilCompanyImage, hashMap.get("oilCompanyName").toString());

                            break;
                        }


                    }
                    return view;
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * Fetches one pump's details and opens PetrolPumpDetailActivity with them, using the same
     * loader, header and retry handling as setPumpList.
     */
    public void setPumpDetails(String url) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.GET, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                if (response.statusCode == 200) {
                    HashMap pumpDetailHashmap = new HashMap();
                    try {
                        JSONObject jsonObject = new JSONObject(resultResponse);
                        // isNull is true for both a missing key and a JSON null, so the map holds
                        // only the fields that have a value.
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
                        Intent intent = new Intent(MapActivityBackup.this, PetrolPumpDetailActivity.class);
                        // HashMap is Serializable, so it travels in the Intent as a single extra.
                        intent.putExtra("pumpDetailMap", pumpDetailHashmap);
                        startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                progressDialog.hide();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 400 shows the no-pump-found text, any other status shows the raw response
                // body, and no response at all (such as a timeout or no network) shows the
                // connection-error text.
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    if (response.statusCode == 400) {
                        Util.showAlert(MapActivityBackup.this, getString(R.string.no_petrol_pump_found));
                    } else {
                        String errorMessage = new String(response.data);
                        Util.showAlert(MapActivityBackup.this, errorMessage);
                    }
                } else {
                    Util.showAlert(MapActivityBackup.this, getString(R.string.connection_error));
                }
                progressDialog.hide();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                String token = Prefrence.getToken(MapActivityBackup.this);
                String salt = String.valueOf(System.currentTimeMillis());
                AESBase64Wrapper aesBase64Wrapper = new AESBase64Wrapper();
                String encyptedToken = aesBase64Wrapper.encryptAndEncode(token, salt);
                params.put("token", encyptedToken);
                params.put("salt", salt);
                return params;
            }
        };
        // Same timeout, retry count and back-off as setPumpList.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(multipartRequest);
    }

    /**
     * Only an empty query draws; any other value leaves the map untouched. setLatLng always passes
     * "".
     */
    private void drawCircle(LatLng latLng, String query) {
        if (query.length() == 0) {
            // Removes every marker and circle already on the map; setLatLng and setPumpList add
            // the current-location and pump markers again afterwards.
            googleMap.clear();
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(latLng);
            radius = range; // 2km
            circleOptions.radius(radius); // In meters
            // API 23 and later read the colour through ContextCompat, older versions through
            // Resources.getColor; the same two colour resources are used either way.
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
     * Maps the same six company codes as setPumpList to window images; an unknown code leaves the
     * image unchanged.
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
     * Bounces a marker by moving its anchor and re-posts itself every 16 ms on the given handler
     * until the offset reaches 0.
     */
    private static class BounceAnimation implements Runnable {
        private final long mDuration;
        private final long mStart;
        private final Interpolator mInterpolator;
        private final Handler mHandler;
        private final Marker mMarker;

        private BounceAnimation(long start, long duration, Marker marker, Handler handler) {
            mStart = start;
            mDuration = duration;
            mMarker = marker;
            mHandler = handler;
            mInterpolator = new BounceInterpolator();
        }

        @Override
        public void run() {
            // At elapsed 0 the interpolation is 0, so t is 1 and the anchor y is 2.2, drawing the
            // icon 1.2 heights above its point. At elapsed 1500 or more the interpolation is about
            // 1, t becomes 0, the anchor returns to 1.0 (bottom centre on the point) and no
            // re-post happens.
            long elapsed = SystemClock.uptimeMillis() - mStart;
            // Math.max clamps the offset at 0 if the interpolation overshoots 1.
            float t = Math.max(1 - mInterpolator.getInterpolation((float) elapsed / mDuration), 0);
            mMarker.setAnchor(0.5f, 1.0f + 1.2f * t);
            if (t > 0) {
                // A 16 ms delay gives about 60 anchor updates per second.
                mHandler.postDelayed(this, 16);
            }
        }
    }
}
