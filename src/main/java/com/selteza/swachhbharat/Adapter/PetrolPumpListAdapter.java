/*
 * Feeds a RecyclerView with petrol pump rows. Each row is a string map whose petrolPumpName,
 * docKey and dealerKey entries fill three text views. The logo comes from the company name given
 * at construction, and card colours alternate by position. Tapping a row builds a detail URL from
 * that row's keys and the company chosen in preferences, then setPumpDetails sends an
 * authenticated GET through the app-wide Volley queue while a progress dialog shows. A 200 reply
 * is parsed into a new map and passed as the pumpDetailMap extra to PetrolPumpDetailActivity, and
 * an error reply's body is shown in an alert.
 */
package com.selteza.swachhbharat.Adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selteza.swachhbharat.Activity.PetrolPumpDetailActivity;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.AESBase64Wrapper;
import com.selteza.swachhbharat.Utility.AppController;
import com.selteza.swachhbharat.Utility.Prefrence;
import com.selteza.swachhbharat.Utility.Util;
import com.selteza.swachhbharat.Utility.VolleyMultipartRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PetrolPumpListAdapter extends RecyclerView.Adapter<PetrolPumpListAdapter.MyViewHolder> {
    private static final String TAG = "PetrolPumpListAdapter";
    /**
     * The constructor stores this reference as given, so getItemCount and the click lookups read
     * the caller's list live, and changes the owner makes show once it notifies the adapter.
     */
    public ArrayList<HashMap<String, String>> list;
    Activity context;
    /**
     * Used only to choose each row's logo; the detail request sends a name read from preferences
     * at tap time instead.
     */
    String oilCompanyName;


    public PetrolPumpListAdapter(Activity context, ArrayList<HashMap<String, String>> list, String oilCompanyName) {
        this.context = context;
        this.list = list;
        this.oilCompanyName = oilCompanyName;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pump_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // A null or empty map skips every setter below, so the row keeps whatever text, logo and
        // card colour the recycled holder last had.
        HashMap<String, String> pumpMap = list.get(position);
        if (pumpMap != null && pumpMap.size() > 0) {
            // Each field falls back to empty text when missing or blank, so a recycled holder does
            // not keep another row's value for that field.
            if (pumpMap.get("petrolPumpName") != null && !pumpMap.get("petrolPumpName").toString().trim().isEmpty()) {
                holder.pumpName.setText(pumpMap.get("petrolPumpName").toString());
            } else {
                holder.pumpName.setText("");
            }

            if (pumpMap.get("docKey") != null && !pumpMap.get("docKey").toString().trim().isEmpty()) {
                holder.docKey.setText(pumpMap.get("docKey").toString());

            } else {
                holder.docKey.setText("");
            }

            if (pumpMap.get("dealerKey") != null && !pumpMap.get("dealerKey").toString().trim().isEmpty()) {
                holder.dealerKey.setText(pumpMap.get("dealerKey").toString());

            } else {
                holder.dealerKey.setText("");
            }


            setImage(holder, oilCompanyName);


            // Even positions get the light red card and odd ones light gray, e.g. positions 0, 2
            // and 4 red, 1 and 3 gray.
            if (position % 2 == 0) {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.lightRedBgColor));
            } else {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.lightGrayBgColor));
            }
        }


        // The listener captures position at bind time and uses that index into list when tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] oilCompanyNameArray = context.getResources().getStringArray(R.array.oilCompanynameArray);
                // This local name hides the field and is looked up again from the
                // oilCompanynameArray resource by the stored company id; the id must be a valid
                // index into that array or this throws ArrayIndexOutOfBoundsException.
                String oilCompanyName = oilCompanyNameArray[Prefrence.getOilCompanyId(context)];

                HashMap<String, String> pumpMap = list.get(position);
                String url;
                // docKey wins whenever it is not blank. dealerKey is used only when docKey is
                // absent or blank, and it must then be present. Only the company name is
                // URL-encoded; the keys go in as they are.
                if (pumpMap.get("docKey") != null && !pumpMap.get("docKey").trim().isEmpty()) {
                    url = context.getString(R.string.petrolPumpDetailAPI) + "?docKey=" + pumpMap.get("docKey").toString() + "&oilCompanyName=" + Uri.encode(oilCompanyName);
                } else {
                    url = context.getString(R.string.petrolPumpDetailAPI) + "?dealerkey=" + pumpMap.get("dealerKey").toString() + "&oilCompanyName=" + Uri.encode(oilCompanyName);

                }

                setPumpDetails(url);
            }
        });


    }

    @Override
    public int getItemCount() {
        return list.size();

    }


    /**
     * Shows a cancelable progress dialog, then queues a GET to url, and both callbacks hide the
     * dialog. It runs on every row tap, so repeated taps queue separate requests and can open the
     * detail screen more than once.
     */
    public void setPumpDetails(final String url) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();


        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.GET, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The body is decoded with the platform default charset.
                        String resultResponse = new String(response.data);
                        // Any other success code skips parsing and only hides the dialog.
                        if (response.statusCode == 200) {

                            HashMap<String, String> pumpDetailHashmap = new HashMap<>();


                            try {
                                // Only keys that are present and non-null are copied, renamed to
                                // lower camel case, so the detail screen must cope with missing
                                // entries; complainantName is stored under complaintName.
                                JSONObject jsonObject = new JSONObject(resultResponse);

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

                                if (!jsonObject.isNull("complainantName")) {
                                    pumpDetailHashmap.put("complaintName", jsonObject.getString("complainantName"));

                                }

                                // The detail screen opens only when parsing gets this far; a body
                                // that is not a JSON object throws JSONException before this point
                                // and nothing opens.
                                Intent intent = new Intent(context, PetrolPumpDetailActivity.class);
                                intent.putExtra("pumpDetailMap", pumpDetailHashmap);
                                context.startActivity(intent);


                            } catch (JSONException e) {
                            }


                        }
                        progressDialog.hide();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        // no response at all on timeouts or missing connectivity
                        if (response != null && response.data != null) {
                            // The raw error body, whatever its format, becomes the alert text.
                            String errorMessage = new String(response.data);
                            Util.showAlert(context, errorMessage);
                        }
                        progressDialog.hide();


                    }
                }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built when Volley asks for the headers, not when the request object is created;
                // the salt goes in clear beside the token encrypted with it.
                Map<String, String> params = new HashMap<>();

                String token = Prefrence.getToken(context);
                //current time in milliseconds is used as the salt
                String salt = String.valueOf(System.currentTimeMillis());
                //using salt, encryption of token taken place
                AESBase64Wrapper aesBase64Wrapper = new AESBase64Wrapper();
                String encyptedToken = aesBase64Wrapper.encryptAndEncode(token, salt);

                params.put("token", encyptedToken);
                params.put("salt", salt);


                return params;
            }


        };

        // Timeout starts at 30000 ms and 5 retries are allowed. With the default backoff
        // multiplier of 1 each retry doubles the timeout: 30, 60, 120, 240, 480, 960 s. That is up
        // to six attempts while the dialog stays up, unless the user cancels it.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared queue from AppController; Volley delivers the callbacks above on
        // the main thread, where the dialog and startActivity calls belong.
        AppController.getInstance().addToRequestQueue(multipartRequest);

    }




    /**
     * Matches the company code to a logo ignoring case. A code that matches none of the six
     * branches leaves the image view as it was, and a null name throws NullPointerException.
     */
    public void setImage(MyViewHolder holder, String oilCompanyName) {
        if (oilCompanyName.equalsIgnoreCase("hp"))

        {
            holder.oilCompamyImage.setImageResource(R.drawable.hp);

        } else if (oilCompanyName.equalsIgnoreCase("ii")) {
            holder.oilCompamyImage.setImageResource(R.drawable.indian_oil);

        } else if (oilCompanyName.equalsIgnoreCase("bpg")) {
            holder.oilCompamyImage.setImageResource(R.drawable.bharat_petroleum);

        } else if (oilCompanyName.equalsIgnoreCase("essar")) {
            holder.oilCompamyImage.setImageResource(R.drawable.essar);

        } else if (oilCompanyName.equalsIgnoreCase("shell")) {
            holder.oilCompamyImage.setImageResource(R.drawable.shell);

        } else if (oilCompanyName.equalsIgnoreCase("reliance")) {
            holder.oilCompamyImage.setImageResource(R.drawable.reliance);

        }
    }


    /**
     * Holds the views of one pump_list_item row, looked up once at creation so binding only sets
     * values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView pumpName, docKey, dealerKey;
        CardView cardView;
        ImageView oilCompamyImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            pumpName = itemView.findViewById(R.id.pumpName);
            docKey = itemView.findViewById(R.id.docKey);
            dealerKey = itemView.findViewById(R.id.dealerKey);
            oilCompamyImage = itemView.findViewById(R.id.image_petrol_pump);

        }
    }
}
