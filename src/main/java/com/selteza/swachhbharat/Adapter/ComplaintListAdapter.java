/*
 * Binds a list of complaint records to RecyclerView rows, showing the pump name, complaint number,
 * formatted date and time, an oil company logo and a coloured status label. Each row offers one of
 * two actions: rows closed without feedback get an inline satisfied/dissatisfied panel, and rows
 * closed as dissatisfied and not yet reopened open ReopenComplaintActivity. Tapping a card opens
 * ComplaintDetailActivity. The constructor's scroll listener asks the owner for another page near
 * the end of the list, then blocks further requests until setLoaded is called. Feedback is posted
 * with Volley using a token and salt stored in fields by the submit click and read later when
 * headers are built, and the context is cast to ComplaintListActivity throughout.
 */
package com.selteza.swachhbharat.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteza.swachhbharat.Activity.ComplaintDetailActivity;
import com.selteza.swachhbharat.Activity.ComplaintListActivity;
import com.selteza.swachhbharat.Activity.ReopenComplaintActivity;
import com.selteza.swachhbharat.Bean.ComplaintListBean;
import com.selteza.swachhbharat.Connection.ConnectionDetector;
import com.selteza.swachhbharat.NetworkRequest.MyVolley;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.AESBase64Wrapper;
import com.selteza.swachhbharat.Utility.Prefrence;
import com.selteza.swachhbharat.Utility.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adapter for displaying complaint list in recycler view - {@link ComplaintListActivity}.
 * and handle feedback for complaint.
 *
 * @see RecyclerView.Adapter
 */
public class ComplaintListAdapter extends RecyclerView.Adapter<ComplaintListAdapter.TextViewHolder> {
    String TAG = "ComplaintListAdapter";
    Context context;
    private ArrayList<ComplaintListBean> mListBeen;
    private ComplaintListBean complaintListBean;
    private ConnectionDetector detector;
    /**
     * Refreshed from the layout manager on each downward scroll and used only to decide whether
     * the next page should be requested.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Becomes true once a load-more request fires and is cleared only by setLoaded, so the owner
     * must call setLoaded when the page arrives or no further pages are requested.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    Intent intent;
    /**
     * Shared between the submit click, which fills both just before queuing the request, and
     * getHeaders, which reads them when Volley builds the request.
     */
    private String token, salt;
    /**
     * How close to the end the last visible row must be before the next page is requested; with 20
     * items, loading starts once position 18 or later is visible, since 20 <= 18 + 2.
     */
    private int visibleThreshold = 2;
    AESBase64Wrapper aesBase64Wrapper;
    RecyclerView recyclerView;
    /**
     * Scratch values rewritten on every bind; they stay empty when a complaint has no timestamp.
     */
    private String time = "", date = "";

    /**
     * Constructor loading adapter with context and list to be bind with view
     * and setting listener for event performed on recycler view
     *
     * @param mContext            initializing context
     * @param complaintListBeen   list bean to be bind with view
     * @param recyclerView        initializing recycler view to attach this adapter
     */
    public ComplaintListAdapter(final Context mContext, final ArrayList<ComplaintListBean> complaintListBeen, final RecyclerView recyclerView) {
        this.context = mContext;
        mListBeen = complaintListBeen;
        this.recyclerView = recyclerView;
        aesBase64Wrapper = new AESBase64Wrapper();
        detector = new ConnectionDetector(mContext);
        // The scroll listener is installed only for linear layout managers, so with any other
        // manager load-more never fires and the FAB is never toggled.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // A downward scroll (dy > 0) hides the activity's filter FAB and
                            // checks for paging; an upward scroll or dy of 0 shows the FAB again.
                            if (dy > 0) {
                                ((ComplaintListActivity) context).filterFAB.hide();
                                totalItemCount = linearLayoutManager
                                        .getItemCount();
                                lastVisibleItem = linearLayoutManager
                                        .findLastVisibleItemPosition();
                                // Requests more only when no request is outstanding and the last
                                // visible position is within visibleThreshold of the item count.
                                if (!loading
                                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                    if (onLoadMoreListener != null) {
                                        onLoadMoreListener.onLoadMore();
                                    }
                                    // The flag is set even when no listener is registered, so
                                    // paging stays blocked until setLoaded is called.
                                    loading = true;
                                }
                            } else {
                                ((ComplaintListActivity) context).filterFAB.show();
                            }

                        }

                    });
        }
    }
    /**
     * Method called when item is loading and selecting the type of view if there will be more than
     * one type if item , for single type always return same view.
     *
     * @param viewGroup parent view
     * @param i         view type of the item
     */
    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; every row
        // uses the same layout, whatever the view type.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_item, viewGroup, false);
        TextViewHolder vh = new TextViewHolder(v);
        return vh;
    }
    /**
     * Method called when item at position are loading in view and setting their values in view
     *
     * @param viewHolder type of view for this position
     * @param position   position of item in list
     */
    @Override
    public void onBindViewHolder(final TextViewHolder viewHolder, final int position) {
        if (viewHolder instanceof TextViewHolder) {
            // The bean is kept in a field that the click handlers below also overwrite by
            // re-reading the list at the captured position.
            complaintListBean = mListBeen.get(position);
            // A recycled row starts with its feedback panel closed and no date or time.
            viewHolder.feedbackConatiner.setVisibility(View.GONE);
            date = "";
            time = "";
            String timeStamp = complaintListBean.getTimeStamp();
            if (timeStamp != null) {
                // An ISO-style value with a "T" between date and time becomes space-separated so
                // it matches the "yyyy-MM-dd HH:mm:ss" input pattern; it is then rendered as
                // day/month/year and as 12-hour time with an AM/PM marker.
                timeStamp = timeStamp.replace("T", " ");
                date = Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", timeStamp);
                time = Util.formatDateFromTimeStamp("yyyy-MM-dd HH:mm:ss", "hh:mm a", timeStamp);
            }


            // Three layouts are chosen here: closed with empty feedback shows the feedback action,
            // closed and "Dissatisfied" with reopen status "N" shows the reopen action, and
            // anything else hides the action card. Feedback, status and reopen status must be
            // non-null because equalsIgnoreCase is called on them.
            if (complaintListBean.getFeedback().equalsIgnoreCase("") && complaintListBean.getComplaintStatus().equalsIgnoreCase("C")) {
                viewHolder.petrolPumpName.setText(complaintListBean.getPetrolPumpName());
                viewHolder.statustxt.setText(complaintListBean.getComplaintStatus());
                viewHolder.complaintNumber.setText(complaintListBean.getComplaintNumber());
                // Without a timestamp, the date field shows only ", ".
                viewHolder.date.setText(date + ", ");
                viewHolder.time.setText(time);
                viewHolder.statustxt.setTextColor(ContextCompat.getColor(context, R.color.green));
                if (complaintListBean.getFeedback().equalsIgnoreCase("")) {
                    viewHolder.textViewFeedback.setText("NA");
                } else {
                    viewHolder.textViewFeedback.setText(complaintListBean.getFeedback());
                }
                viewHolder.actionCardView.setVisibility(View.VISIBLE);
                viewHolder.action.setText(R.string.feedback_action);
            } else if (complaintListBean.getComplaintStatus().equalsIgnoreCase("C") && complaintListBean.getFeedback().equalsIgnoreCase("Dissatisfied") && complaintListBean.getReopenStatus().equalsIgnoreCase("N")) {
                viewHolder.petrolPumpName.setText(complaintListBean.getPetrolPumpName());
                viewHolder.statustxt.setText(complaintListBean.getComplaintStatus());
                viewHolder.complaintNumber.setText(complaintListBean.getComplaintNumber());
                viewHolder.date.setText(date + ", ");
                if (complaintListBean.getFeedback().equalsIgnoreCase("")) {
                    viewHolder.textViewFeedback.setText("NA");
                } else {
                    viewHolder.textViewFeedback.setText(complaintListBean.getFeedback());
                }
                viewHolder.time.setText(time);
                viewHolder.action.setText(R.string.reopen);
                viewHolder.actionCardView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.petrolPumpName.setText(complaintListBean.getPetrolPumpName());
                viewHolder.statustxt.setText(complaintListBean.getComplaintStatus());
                viewHolder.complaintNumber.setText(complaintListBean.getComplaintNumber());
                viewHolder.date.setText(date + ", ");
                viewHolder.time.setText(time);
                if (complaintListBean.getFeedback().equalsIgnoreCase("")) {
                    viewHolder.textViewFeedback.setText("NA");
                } else {
                    viewHolder.textViewFeedback.setText(complaintListBean.getFeedback());
                }
                viewHolder.actionCardView.setVisibility(View.GONE);
            }
            // Runs after the branch above, so setStatusText replaces the raw status code and
            // colour those branches wrote with the readable label and its colour.
            setImage(viewHolder, complaintListBean.getOilCompanyName());
            setStatusText(viewHolder, complaintListBean.getComplaintStatus());
            // The handler chooses its behaviour by comparing the button's current label with the
            // string resources, so the label set during binding decides between feedback and
            // reopen.
            viewHolder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    complaintListBean = mListBeen.get(position);

                    if (viewHolder.action.getText().toString().equalsIgnoreCase(context.getString(R.string.feedback_action))) {

                        // The action button toggles the panel open and closed.
                        if (viewHolder.feedbackConatiner.getVisibility() == View.VISIBLE) {
                            viewHolder.feedbackConatiner.setVisibility(View.GONE);
                        } else {
                            viewHolder.feedbackConatiner.setVisibility(View.VISIBLE);

                            // A fresh submit listener is attached each time the panel opens,
                            // replacing the previous one on the same card.
                            viewHolder.cardSubmitFeedback.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Connectivity is checked through the activity's detector
                                    // rather than the adapter's own.
                                    if (((ComplaintListActivity) context).detector.isConnectingToInternet()) {
                                        viewHolder.feedbackConatiner.setVisibility(View.GONE);
                                        // The salt is the current time in milliseconds, and the
                                        // token comes from preferences; both are left in fields
                                        // for getHeaders.
                                        salt = "" + System.currentTimeMillis();
                                        token = Prefrence.getToken(context);
                                        // Hiding the action card stops a second submission from
                                        // this row until it is bound again.
                                        viewHolder.actionCardView.setVisibility(View.GONE);
                                        // The number and the choice are read from this row, its
                                        // own list entry and its own radio group.
                                        sendFeedbackToServer(context.getString(R.string.FEEDBACK_API), mListBeen.get(position).getComplaintNumber(),
                                                viewHolder.radioButtonDissatisfied.isChecked() ? "dissatisfied" : "satisfied");
                                    } else {
                                        Util.showAlert(context, context.getResources()
                                                .getString(R.string.please_check_internet));
                                    }
                                }
                            });

                        }
                    } else if (viewHolder.action.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.reopen))) {
                        // The complaint number goes to the reopen screen under the key
                        // "complainNumber".
                        intent = new Intent(context, ReopenComplaintActivity.class);
                        intent.putExtra("complainNumber", complaintListBean.getComplaintNumber());
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the context
                        // is not an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }

                }
            });
        }
        // The card listener is set outside the type check and uses the adapter's own connection
        // detector.
        viewHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detector.isConnectingToInternet()) {
                    // The static flag on ComplaintListActivity stops rapid taps from opening
                    // several detail screens; this adapter sets it but never clears it.
                    if (!ComplaintListActivity.isCardClick) {
                        ComplaintListActivity.isCardClick = true;
                        complaintListBean = mListBeen.get(position);
                        intent = new Intent(context, ComplaintDetailActivity.class);
                        intent.putExtra("petrolpump", complaintListBean.getPetrolPumpName());
                        intent.putExtra("feedback", complaintListBean.getFeedback());
                        intent.putExtra("complaintNumber", complaintListBean.getComplaintNumber());
                        context.startActivity(intent);
                    }
                } else {
                    Util.showAlert(
                            context,
                            context.getString(R.string.please_check_internet));
                }
            }
        });


    }

    /**
     * Return the size of your dataset (invoked by the layout manager)
     */
    @Override
    public int getItemCount() {
        // The count reflects the shared list directly, so the owner must notify the adapter after
        // appending a page.
        return mListBeen.size();
    }

    /**
     * Registered by the owner to load the next page; it is called from the scroll listener set up
     * in the constructor.
     */
    public void setOnLoadMoreListener(
            OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * For initialization of ViewHolder pattern.
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super(itemView) has set itemView, so each lookup searches
         * the inflated row.
         */
        TextView date = (TextView) itemView.findViewById(R.id.date);
        TextView time = (TextView) itemView.findViewById(R.id.time);
        private final TextView petrolPumpName = (TextView) itemView.findViewById(R.id.petrolPumpName);
        TextView statustxt = (TextView) itemView.findViewById(R.id.status_txt), complaintNumber = (TextView) itemView.findViewById(R.id.complaintNumber);
        private final TextView action = (TextView) itemView.findViewById(R.id.action);
        CardView actionCardView = (CardView) itemView.findViewById(R.id.cardview_action), cardSubmitFeedback = (CardView) itemView.findViewById(R.id.cardSubmit);
        RadioButton radioButtonDissatisfied = (RadioButton) itemView.findViewById(R.id.disSatisfied), radioButtonSatisfied = (RadioButton) itemView.findViewById(R.id.satisfied);
        RadioGroup radioGroup = (RadioGroup) itemView.findViewById(R.id.radioGroup);
        LinearLayout feedbackConatiner = (LinearLayout) itemView.findViewById(R.id.feedbackContainer);
        TextView textViewFeedback = (TextView) itemView.findViewById(R.id.tv_feedback);
        CardView card = (CardView) itemView.findViewById(R.id.card);
        ImageView oilCompamyImage = (ImageView) itemView.findViewById(R.id.image_oil_company);

        public TextViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Called by the owner once a page has been added; it re-enables the scroll-triggered load-more
     * check.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Shows a non-cancelable progress dialog and POSTs the number and choice as form parameters.
     * Success shows a confirmation, then finishes and restarts ComplaintListActivity so the list
     * reloads with the new feedback; failure shows a retry alert. The dialog is hidden in both
     * paths.
     */
    private void sendFeedbackToServer(String url,
                                      final String complainNumber,
                                      final String feedbackString) {
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getString(R.string.please_wait));
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    Util.showAlert(context, context.getResources()
                            .getString(R.string.details_uploaded_successfully));
                    ((ComplaintListActivity) context).finish();
                    // Starting a new list activity reloads the complaints from scratch instead of
                    // patching this row.
                    context.startActivity(new Intent(context, ComplaintListActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pDialog.hide();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Util.showAlert(context, context.getResources().getString(R.string.error_occur_please_retry));
                // The error body, when present, is read as JSON; parse failures are swallowed, so
                // the alert shown above is all the user sees.
                NetworkResponse errorResponse = volleyError.networkResponse;
                if (errorResponse != null && errorResponse.data != null) {
                    String jsonError = new String(errorResponse.data);
                    try {
                        JSONObject errorObject = new JSONObject(jsonError);
                        String message = errorObject.getString("developerMessage");
                    } catch (Exception e) {
                    }
                }
                pDialog.hide();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields: "complaintNumber" and "Satisfied", the latter holding
                // "satisfied" or "dissatisfied" from the row's radio button.
                Map<String, String> params = new HashMap<String, String>();
                params.put("complaintNumber", complainNumber);
                params.put("Satisfied", feedbackString.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is encrypted with the request's salt each time headers are built, and
                // both are sent as plain header fields.
                AESBase64Wrapper aesBase64Wrapper = new AESBase64Wrapper();
                // encrypt into a local so retries don't encrypt the token again
                String encryptedToken = aesBase64Wrapper.encryptAndEncode(token, salt);

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", encryptedToken);
                headers.put("salt", salt);
                return headers;
            }
        };
        // A 30-second timeout with zero retries and a backoff multiplier of 1 means the request is
        // attempted exactly once.
        stringRequest
                .setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        // Requests go through the app-wide MyVolley queue obtained from the context.
        MyVolley.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Method used for setting image to image view according to oil company name.
     *
     * @param holder          reference of {@link TextViewHolder}
     * @param oilCompanyNmae  name of oil company
     */
    public void setImage(TextViewHolder holder, String oilCompanyNmae) {
        // Oil company codes are matched case-insensitively to logos; an unknown code leaves
        // whatever image the recycled view already showed, and a null name throws.
        if (oilCompanyNmae.equalsIgnoreCase("hp")) {
            holder.oilCompamyImage.setImageResource(R.drawable.hp);
        } else if (oilCompanyNmae.equalsIgnoreCase("ii")) {
            holder.oilCompamyImage.setImageResource(R.drawable.indian_oil);
        } else if (oilCompanyNmae.equalsIgnoreCase("bpg")) {
            holder.oilCompamyImage.setImageResource(R.drawable.bharat_petroleum);
        } else if (oilCompanyNmae.equalsIgnoreCase("essar")) {
            holder.oilCompamyImage.setImageResource(R.drawable.essar);
        } else if (oilCompanyNmae.equalsIgnoreCase("shell")) {
            holder.oilCompamyImage.setImageResource(R.drawable.shell);
        } else if (oilCompanyNmae.equalsIgnoreCase("reliance")) {
            holder.oilCompamyImage.setImageResource(R.drawable.reliance);
        }
    }

    /**
     * Method used for setting status to status text view
     * according to status code.
     *
     * @param holder          reference of {@link TextViewHolder}
     * @param status  status
     */
    public void setStatusText(TextViewHolder holder, String status) {

        // Single-letter status codes map to labels and colours; for example "U" becomes "Under
        // Process" in blue. An unknown code is shown as-is, with the colour left unchanged.
        if (status.equals("P")) {
            status = "Pending";
            holder.statustxt.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else if (status.equals("C")) {
            status = "Closed";
            holder.statustxt.setTextColor(ContextCompat.getColor(context, R.color.green));
        } else if (status.equals("A")) {
            status = "Acknowledged";
            holder.statustxt.setTextColor(ContextCompat.getColor(context, R.color.blue));
        } else if (status.equals("U")) {
            status = "Under Process";
            holder.statustxt.setTextColor(ContextCompat.getColor(context, R.color.blue));
        } else if (status.equals("D")) {
            status = "Discarded";
            holder.statustxt.setTextColor(ContextCompat.getColor(context, R.color.blue));
        }

        holder.statustxt.setText(status);
    }

}
