/*
 * Runs the phone-verification screen. On creation it posts the number passed in the intent to the
 * OTP endpoint, keeps the returned code and registration flag, stores the decrypted token, and
 * starts a three-minute countdown that gates the verify and resend controls. A code reaches the
 * same check whether it is typed into the pin field, replayed by the verify button, or filled in
 * from an incoming SMS caught by the receiver registered in onResume. A match saves the phone
 * number and routes registered users home and others to registration. Toolbar navigation and the
 * highlighted wrong-number text both return to the login screen.
 */
package com.selteza.swachhbharat.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsMessage;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selteza.swachhbharat.Connection.ConnectionDetector;
import com.selteza.swachhbharat.NetworkRequest.MyVolley;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.AESBase64Wrapper;
import com.selteza.swachhbharat.Utility.Prefrence;
import com.selteza.swachhbharat.Utility.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpActivity  extends AppCompatActivity {
    Toolbar toolbar;
    PinEntryEditText otpET;
    TextView textView,otpTitle,msg,resendMSG;
    ImageView resendSMS;
    Button verifyButton;
    private TextView otpTimer;
    int counter=0;
    /**
     * otp holds the code last returned by the server and is the only value entered codes are
     * compared against. It stays null until the first response parses.
     */
    public String otp,token;
    String number,countryCode,device_id;
    /**
     * Set from the server's IsRegistered field; after a match it decides whether the user goes
     * home or to registration.
     */
    public boolean isRegisterd=false;
    private ConnectionDetector detector;
    private BroadcastReceiver mReceiver;
    private CountDownTimer timer;
    public final String SMS_EXTRA_NAME = "pdus";
    /**
     * address and body keep the sender and text last handled by the SMS receiver. localOTP is the
     * latest complete pin entered, which the verify button replays, and it starts empty.
     */
    public String address="",localOTP="",body="";
    private String TAG = OtpActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any stored language other than "en" falls back to Hindi here, before the layout is
        // inflated, so its strings load in that locale. The second change after inflation uses the
        // stored value unchanged.
        String currentLanguage = Prefrence.getLanguage(OtpActivity.this);
        if (currentLanguage.equalsIgnoreCase("en")){
            Util.changeLanguage(OtpActivity.this, "en");
        }else {
            Util.changeLanguage(OtpActivity.this, "hi");
        }

        setContentView(R.layout.activity_otp);
        initViews();
        String lang = Prefrence.getLanguage(OtpActivity.this);
        Util.changeLanguage(this, lang);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up navigation opens login directly and finishes this screen, so a different number can
        // be entered.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtpActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        detector=new ConnectionDetector(getApplicationContext());
        // These three extras come from the caller. The number is both sent to the server and
        // shown, and device_id is only forwarded to registration.
        number=getIntent().getStringExtra("number");
        device_id=getIntent().getStringExtra("device_id");
        countryCode=getIntent().getStringExtra("COUNTRY_CODE");
        // The salt is the current time in milliseconds. The same value is sent to the server and
        // later used to decrypt the returned token, so each request carries its own.
        getOTPFromServer(getResources().getString(R.string.OTP_API),number, String.valueOf(System.currentTimeMillis()));
        String textPart1 = getResources().getString(R.string.auto_detect_sms);
        // The message is built as HTML: the auto-detect text, then the bold code and number, then
        // the wrong-number text in red.
        String textPart2 ="<b> "+countryCode+" "+number+". "+"</b>";
        String colorPart3 ="<font color='#FF3F3F'>" +getResources().getString(R.string.wrong_number)+"</font>";
        textView.setText(Util.fromHtml(textPart1 + textPart2+colorPart3));
        // make the "wrong number" text clickable
        String str=textView.getText().toString();
        final SpannableStringBuilder sb = new SpannableStringBuilder(str);
        // The wrong-number resource string is compiled as a regular expression and searched in the
        // plain text left after HTML rendering, so the match offsets line up with the displayed
        // characters.
        Pattern pattern = Pattern.compile(getResources().getString(R.string.wrong_number));
        Matcher matcher = pattern.matcher(str);

        // Check all occurrences
        while (matcher.find()) {
            int start=matcher.start();
            int end=matcher.end();
            String word=str.subSequence(start, end).toString();
            // Each match gets a span whose click leaves for login; 0 is passed as the span flags.
            ClickableURLSpan clickableURLSpan = new ClickableURLSpan(word);
            sb.setSpan(clickableURLSpan, start, end, 0);
        }

        textView.setText(sb);
        // LinkMovementMethod is what routes taps on the text to the span's onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        otpTitle.setText(getResources().getString(R.string.verify)+" "+countryCode+" "+number);


        // Entering the whole pin and tapping verify check the same way.
        final PinEntryEditText.OnPinEnteredListener pinEntered = new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence s) {
                // The entry is remembered first so a later tap on verify rechecks the same value.
                localOTP = s.toString();
                // The comparison is exact string equality. Before any server reply otp is null, so
                // every entry fails and shows the check-OTP alert.
                if (s.toString().equals(otp)) {
                    Prefrence.setPhoneNumber(OtpActivity.this,number);
                    // A registered user is marked logged in and registered, then sent home.
                    // Otherwise no flags are set here, and the number and device id are handed to
                    // registration.
                    if (isRegisterd){
                        Prefrence.setIsLoggedIn(OtpActivity.this, true);
                        Prefrence.setIsRegister(OtpActivity.this, true);

                        Intent intent = new Intent(OtpActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }else {
                        Intent intent = new Intent(OtpActivity.this, RegistrationActivity.class);
                        intent.putExtra("PHONE_NUMBER",number);
                        intent.putExtra("device_id",device_id);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Util.showAlert(OtpActivity.this, getResources().getString(R.string.please_check_otp));
                }
            }
        };
        // Animated text is turned on and the listener attached only when the pin view exists in
        // the inflated layout.
        if (otpET != null) {
            otpET.setAnimateText(true);
            otpET.setOnPinEnteredListener(pinEntered);
        }

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verify replays the last complete entry; if there is none yet, it checks the
                // empty string.
                pinEntered.onPinEntered(localOTP);
            }
        });

        // Every touch event shows the pressed image, and returning true consumes the whole
        // gesture. The request or the alert happens only on ACTION_UP, where the normal image is
        // restored. While the countdown runs the view is disabled, so no resend can start.
        resendSMS.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                resendSMS.setImageResource(R.drawable.resend_pressed);

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (detector.isConnectingToInternet()) {
                        resendSMS.setImageResource(R.drawable.resend);
                        // Clearing the pin field drops the previous entry before a new code is
                        // requested.
                        otpET.setText("");
                        getOTPFromServer(getResources().getString(R.string.OTP_API), number, String.valueOf(System.currentTimeMillis()));
                    } else {
                        resendSMS.setImageResource(R.drawable.resend);
                        Util.showAlert(OtpActivity.this, getResources().getString(R.string.please_check_internet));
                    }
                }

                return true;
            }
        });

    }
    /**
     * Set by the first back press and cleared two seconds later by a delayed runnable. Only a
     * second press inside that window leaves the screen.
     */
    boolean doubleBackToExitPressedOnce;
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.exit_warm), Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver of an earlier resume goes before a new one is registered.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        // Listens for the platform SMS-received broadcast. The receiver is removed only on the
        // next resume or in onDestroy.
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // Retrieve the SMS message received
                if (bundle != null) {
                    // The bundle carries the raw PDUs under the pdus key, and newer platforms need
                    // the format extra to parse them.
                    Object[] pdus = (Object[]) bundle.get(SMS_EXTRA_NAME);
                    String format = bundle.getString("format");
                    for (int i = 0; i < pdus.length; i++) {
                        SmsMessage smsMessage;
                        // From API 23 the two-argument createFromPdu is used with that format;
                        // older versions use the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i], format);
                        } else
                            smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        // Each pass overwrites address and body, so the check below sees the
                        // values of the final PDU.
                        address = smsMessage.getOriginatingAddress();
                        body = smsMessage.getMessageBody();
                    }
                    // The pin field is filled only when the sender address contains the literal
                    // below and the body is not blank. All non-digit runs are removed, so a body
                    // such as "code 12 is 34" gives "1234".
                    if (address.contains("PESOHQ") && body != null && body.trim().length() > 0) {
                        String otpText = body.replaceAll("\\D+", "").trim();
                        otpET.setText(otpText);
                    }

                }
                // For an ordered broadcast this stops the SMS from reaching lower-priority
                // receivers. It runs whether or not the message matched.
                abortBroadcast();
            }
        };
        registerReceiver(mReceiver, intentFilter);

    }
    private void initViews(){
        // This must run after setContentView, since each lookup searches the inflated layout.
        otpET = (PinEntryEditText) findViewById(R.id.otp_et);
        textView=(TextView)findViewById(R.id.text);
        otpTitle=(TextView)findViewById(R.id.otp_title);
        msg=(TextView)findViewById(R.id.msg);
        resendMSG=(TextView)findViewById(R.id.resend_msg);
        resendSMS = (ImageView) findViewById(R.id.resend_sms);
        otpTimer=(TextView)findViewById(R.id.timer_resend);
        verifyButton= (Button) findViewById(R.id.verify_otp);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the receiver registered in onResume and cancels any countdown, so no tick
        // updates the views after destruction.
        unregisterReceiver(mReceiver);
        if (timer != null) {
            timer.cancel();
        }
    }

    public  void getOTPFromServer( String url, final String phoneNumber, final String salt)
    {
        // The dialog cannot be cancelled and covers the screen until the success or error callback
        // hides it.
        final ProgressDialog pDialog = new ProgressDialog(OtpActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        pDialog.setMessage(getString(R.string.loader_otp_message));
        pDialog.setCancelable(false);
        pDialog.show();
        // getParams below sends the phone number and salt as form parameters.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        AESBase64Wrapper aesBase64Wrapper = new AESBase64Wrapper();
                        JSONObject jsonObject = null;
                        try
                        {
                            // The reply must contain Otp, IsRegistered and Token. A missing field
                            // or failed decryption throws into the catch, and any fields set
                            // before that point keep their new values.
                            jsonObject = new JSONObject(response);

                            otp = jsonObject.getString("Otp");
                            // IsRegistered is read as a string and parsed, so only the text
                            // "true", in any letter case, gives true.
                            isRegisterd=Boolean.parseBoolean(jsonObject.getString("IsRegistered"));
                            // The token is decrypted with the same salt sent in the request and
                            // then stored in preferences. This local shadows the field of the same
                            // name.
                            String token = aesBase64Wrapper.decodeAndDecrypt(jsonObject.getString("Token"), salt);
                            Prefrence.setToken(OtpActivity.this,token);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Util.showAlert(OtpActivity.this, getString(R.string.error_occur_please_retry));
                        }
                        // The countdown starts even after a parse failure, which enables verify
                        // for the next three minutes.
                        startTimer();
                        pDialog.hide();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {

                        // When an HTTP response exists, its body is shown, replaced by its Message
                        // field if it parses as JSON. Without one, a generic connection error
                        // appears. No countdown starts on this path.
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null)
                        {
                            // new String(byte[]) decodes the body with the platform default
                            // charset.
                            String errorString = new String(error.networkResponse.data);
                            try {
                                JSONObject jsonObject = new JSONObject(errorString);
                                errorString = jsonObject.getString("Message");
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            Util.showAlert(OtpActivity.this, errorString);

                        }
                        else
                        {
                            Util.showAlert(OtpActivity.this, getString(R.string.connection_error));

                        }
                        pDialog.hide();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phoneNumber", phoneNumber);
                params.put("salt", salt);
                return params;
            }
        };
        // No retry: each request makes the server send a new OTP.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request joins the shared Volley queue, whose callbacks are delivered on the main
        // thread where the views and fields are updated.
        MyVolley.getInstance(OtpActivity.this).addToRequestQueue(stringRequest);
    }

    public void startTimer()
    {
        // A resend replaces the running countdown and enables verify again.
        if (timer != null) {
            timer.cancel();
        }
        verifyButton.setEnabled(true);
        // The countdown runs 180000 ms and ticks every 1000 ms. Verify is enabled for that period
        // and disabled in onFinish.
        timer = new CountDownTimer(180000, 1000)
        {
            public void onTick(long millisUntilFinished)
            {
                resendSMS.setImageResource(R.drawable.rsend);
                resendSMS.setEnabled(false);
                otpTimer.setVisibility(View.VISIBLE);
                // Minutes are the whole minutes left and seconds the remainder. For 125000 ms that
                // gives 2 and 125 - 120 = 5, shown as "2 : 5 " because seconds are not
                // zero-padded.
                otpTimer.setText(String.format("%d : %d "
                                , TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
                );
            }
            public void onFinish() {
                // At the end verify is disabled, and resend is shown and enabled again, so a new
                // code must be requested before verifying.
                verifyButton.setEnabled(false);
                otpTimer.setVisibility(View.GONE);
                resendSMS.setImageResource(R.drawable.resend);
                resendSMS.setEnabled(true);
            }
        }.start();
    }

    /**
     * A non-static inner span, so its click can start an activity and finish this one. The matched
     * text is stored as the URL, but a click always opens login.
     */
    public class ClickableURLSpan extends URLSpan {

        public ClickableURLSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {

            getURL();
            Intent intent = new Intent(OtpActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
