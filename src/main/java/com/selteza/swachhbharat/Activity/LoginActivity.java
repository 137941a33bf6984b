/*
 * Shows the mobile-number entry screen, applies the stored language before the layout is inflated,
 * and passes the number on to OtpActivity. onCreate wires the views and reads the forgot-password
 * flag from the launching intent. If phone-state permission is already held it stores the device
 * IMEIs at once; otherwise the permission result callback stores them. The button checks the input
 * length, then connectivity, then SMS permission, and the OTP screen opens either directly or from
 * the permission callback once SMS access is granted. The language switch and the back key each
 * keep a little state between user actions.
 */
package com.selteza.swachhbharat.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.selteza.swachhbharat.Connection.ConnectionDetector;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.Prefrence;
import com.selteza.swachhbharat.Utility.Util;

import java.lang.reflect.Method;

/*Login screen: takes the mobile number and moves on to OTP verification*/
public class LoginActivity extends AppCompatActivity {

    Button otp;
    EditText countryCode, phoneNumber;
    String device_id;
    private ConnectionDetector detector;
    private SwitchCompat languageSwitch;

    private static final int MY_PERMISSIONS_REQUEST_ACCESS = 1;
    boolean doubleBackToExitPressedOnce = false;
    boolean forgotpassStatus = false;
    private CompoundButton.OnCheckedChangeListener listener;
    private String TAG = "LoginActivity";
    private String salt;
    public static boolean isLanguageDialogShown = false;

    private static final int MY_PERMISSION_SMS_ACCESS = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before setContentView so the inflated layout uses the stored language.
        // A stored value of "en", in any letter case, gives English, and every other value falls
        // back to Hindi.
        if (Prefrence.getLanguage(LoginActivity.this).equalsIgnoreCase("en")) {
            Util.changeLanguage(LoginActivity.this, "en");
        } else {
            Util.changeLanguage(LoginActivity.this, "hi");
        }
        setContentView(R.layout.activity_login);
        initViews();

        // With no key listener the country code stays visible, but typing cannot change it.
        countryCode.setKeyListener(null);

        /*Auto open keyboard while open this page*/
        phoneNumber.setFocusable(true);
        phoneNumber.requestFocus();
        salt = System.currentTimeMillis() + "";
        // When the permission is missing, the check starts an asynchronous request and returns
        // false. saveImei then runs from onRequestPermissionsResult if the user grants access.
        if (checkPhoneStatePermission() == true) {
            saveImei();
        }
        // This applies the stored language code exactly as stored, without the en/hi mapping done
        // above.
        String lang = Prefrence.getLanguage(this);
        Util.changeLanguage(this, lang);

        // The flag stays false when the extra is absent, and it is handed unchanged to
        // OtpActivity.
        if (getIntent() != null) {
            forgotpassStatus = getIntent().getBooleanExtra("forgotPassStatus", false);
        }

        /*when focus reach at last digit then hide keyboard*/
        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                phoneNumber.requestFocus();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // start 9 with before 0 means a character was inserted at index 9, the tenth
                // digit. For example, typing one more digit after "123456789" hides the keyboard.
                // Pasting a whole number inserts at index 0, so the keyboard stays open.
                if (start == 9 && before == 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(phoneNumber.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input and input shorter than ten characters get the same alert. Only input
                // that passes both checks goes on to the connectivity and permission checks.
                if (phoneNumber.getText().toString().equals("")) {
                    Util.showAlert(LoginActivity.this, getResources().getString(R.string.inavlid_mob));
                } else if (phoneNumber.getText().toString().length() < 10) {
                    Util.showAlert(LoginActivity.this, getResources().getString(R.string.inavlid_mob));
                } else {
                    if (detector.isConnectingToInternet()) {
                        // When SMS access is missing this returns false after requesting it, so
                        // navigation waits for onRequestPermissionsResult. A denial shows a toast
                        // there and leaves the user on this screen.
                        if (checkSmsPermission()) {
                            try {
                                gotoOtpActivity();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    } else {
                        Util.showAlert(LoginActivity.this, getResources().getString(R.string.please_check_internet));
                    }
                }

            }
        });


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /*Method is used to verify mobile number*/
    private boolean isValidMobile(String phone) {
        // Any length other than exactly 10 returns false without running the Patterns.PHONE match.
        boolean check = false;
        if (phone.length() != 10) {
            check = false;
        } else {
            check = Patterns.PHONE.matcher(phone).matches();
        }
        return check;
    }

    /*initialize all views*/
    private void initViews() {
        otp = (Button) findViewById(R.id.otp);
        phoneNumber = (EditText) findViewById(R.id.number_et);
        countryCode = (EditText) findViewById(R.id.code);
        detector = new ConnectionDetector(getApplicationContext());
        languageSwitch = (SwitchCompat) findViewById(R.id.languageSwitch);
        // The switch state is set before the listener is attached, so this initial setChecked does
        // not open the confirmation dialog.
        if (Prefrence.getLanguage(this).equalsIgnoreCase("en")) {
            languageSwitch.setChecked(true);
        } else {
            languageSwitch.setChecked(false);
        }


        // Each toggle asks for confirmation; the language is stored only when the user agrees.
        // The switch being checked means English.
        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    changeLanguageConfirmDialog(LoginActivity.this, "en");
                } else {

                    changeLanguageConfirmDialog(LoginActivity.this, "hi");
                }
            }
        };


        languageSwitch.setOnCheckedChangeListener(listener);

    }

    public void gotoOtpActivity() {
        // finish() removes this screen from the back stack, so going back from the OTP screen does
        // not return here.
        Intent intent = new Intent(LoginActivity.this, OtpActivity.class);
        intent.putExtra("number", phoneNumber.getText().toString());
        intent.putExtra("COUNTRY_CODE", countryCode.getText().toString());
        intent.putExtra("device_id", device_id);
        intent.putExtra("forgotPassStatus", forgotpassStatus);
        startActivity(intent);
        finish();
    }

    /*ask user to change language dialog*/
    public void changeLanguageConfirmDialog(Context context, final String lang) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(R.string.change_language);
        // The dialog cannot be cancelled, so the user must choose Yes or No. This keeps the switch
        // position in line with the stored language.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Yes saves the language, applies it and restarts this activity so that every
                // string reloads in the new locale.
                Prefrence.setLanguage(LoginActivity.this, lang);
                Util.changeLanguage(LoginActivity.this, lang);
                startActivity(new Intent(LoginActivity.this, LoginActivity.class));
                finish();
                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The listener is detached while the switch is flipped back, so the revert does
                // not open a second dialog. For example, turning the switch on (English) and
                // choosing No returns it to off, and the stored language stays as it was.
                languageSwitch.setOnCheckedChangeListener(null);
                if (languageSwitch.isChecked()) {
                    languageSwitch.setChecked(false);
                } else {
                    languageSwitch.setChecked(true);
                }
                languageSwitch.setOnCheckedChangeListener(listener);
            }
        });

        alertDialog.show();


    }

    @Override
    public void onBackPressed() {
        // A second back press within 2000 ms exits. The first press sets the flag and shows a
        // toast, and the delayed runnable clears the flag after 2 seconds.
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

    private void saveImei() {
        /*use to get IMEI number*/
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        try {
            // The code calls getDeviceId(int) through reflection for slots 0 and 1. Any exception
            // on this path stores two empty strings in place of the IMEIs.
            Class<?> c = Class.forName(telephonyManager.getClass().getName());
            Method m;
            Class<?>[] parameter;
            Object[] o;
            String imei1;
            String imei2;

            m = c.getMethod("getDeviceId", parameter = new Class[]{int.class});
            imei1 = (String) m.invoke(telephonyManager, o = new Object[]{0});
            imei2 = (String) m.invoke(telephonyManager, o = new Object[]{1});
            Prefrence.setIMEI(LoginActivity.this, imei1, imei2);
        } catch (Exception e) {
            e.printStackTrace();
            Prefrence.setIMEI(LoginActivity.this, "", "");
        }
    }

    private void sendToOtpActivity() {
        Intent intent = new Intent(LoginActivity.this, OtpActivity.class);
        intent.putExtra("number", phoneNumber.getText().toString());
        intent.putExtra("COUNTRY_CODE", countryCode.getText().toString());
        intent.putExtra("forgotPassStatus", forgotpassStatus);
        startActivity(intent);
        finish();
    }

    /*check phone permission*/
    public boolean checkPhoneStatePermission() {
        boolean flag = false;
        // This returns true only when access is already granted. Otherwise the request runs
        // asynchronously and false is returned right away.
        if (ActivityCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_ACCESS);
        } else {
            flag = true;
        }
        return flag;
    }

    /*Check sms permission*/
    public boolean checkSmsPermission() {
        boolean flag = false;
        if (ActivityCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{android.Manifest.permission.READ_SMS}, MY_PERMISSION_SMS_ACCESS);
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 carries the phone-state result and code 2 the SMS result. An empty
        // grantResults array, as from an interrupted request, is treated the same as a denial.
        switch (requestCode) {
            /*If user allows phone state permission then save the IMEI numbers*/
            case MY_PERMISSIONS_REQUEST_ACCESS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImei();
                }
                break;
            case MY_PERMISSION_SMS_ACCESS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission granted, you can go to your activity

                    gotoOtpActivity();
                } else {

                    Toast.makeText(LoginActivity.this, R.string.permission_to_use_auto_fill_otp_feature, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
