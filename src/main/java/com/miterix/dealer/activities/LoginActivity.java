/*
 * Signs a dealer in. When "rememberme" is set, the form is prefilled from stored credentials, and
 * READ_PHONE_STATE is requested up front. The login button first checks that both fields are
 * non-empty. It then posts username, password, a device identifier, the app version and an info
 * string to login.php. On a status-true reply it stores the typed credentials and the usertype
 * under "usertype1", opens HomeActivity and finishes itself. Otherwise it reacts to the server's
 * msg: a blocked notice, the app's store listing for "Update Application", or the msg echoed as a
 * toast.
 */
package com.miterix.dealer.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.miterix.dealer.R;
import com.miterix.dealer.model.Global;
import com.miterix.dealer.netutil.CommonAsyncTask;
import com.miterix.dealer.netutil.WebServiceClient;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

    TextView txtSignIn, txtSiteAddress, txtVersion;
    EditText edtUsername, edtPassword;
    CheckBox chkRememberMe;
    Button btnLogin;
    private CommonAsyncTask mAsyncTask = null;
    private JSONObject objRes;
    private JSONArray objResArray;
    private String strRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        txtSignIn = findViewById(R.id.txtSignIn);
        txtSiteAddress = findViewById(R.id.txtSiteAddress);
        txtVersion = findViewById(R.id.txtVersion);
        txtVersion.setText("Version: " + getVersionNumber());

        edtUsername = findViewById(R.id.edtUsername);
        edtPassword = findViewById(R.id.edtPassword);
        chkRememberMe = findViewById(R.id.chkRememberMe);
        btnLogin = findViewById(R.id.btnLogin);
        // The flag is committed on every toggle, before any login attempt. It only controls
        // prefilling in onCreate, because credentials are saved on each successful login
        // regardless of it.
        chkRememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    Global.edGlobal.putBoolean("rememberme", true);
                    Global.edGlobal.commit();
                } else {
                    Global.edGlobal.putBoolean("rememberme", false);
                    Global.edGlobal.commit();
                }
            }
        });

        btnLogin.setOnClickListener(this);

        // Asked for at startup with request code 1, so that getDeviceInformation can read
        // telephony identifiers when the user logs in.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }

        setFont();

        // setChecked fires the listener only when the state actually changes, so prefilling at
        // most re-commits the flag already stored.
        if (Global.spGlobal.getBoolean("rememberme", false)) {
            edtUsername.setText(Global.spGlobal.getString("username", ""));
            edtPassword.setText(Global.spGlobal.getString("password", ""));
            chkRememberMe.setChecked(true);
        } else {
            chkRememberMe.setChecked(false);
        }
    }

    /**
     * Applies asset fonts to the sign-in views. The three typefaces are loaded again on every
     * call.
     */
    public void setFont() {
        Typeface ftTypeface = Typeface.createFromAsset(this.getAssets(), "ft.ttf");
        Typeface quicksandTypeface = Typeface.createFromAsset(this.getAssets(), "quicksand_regular.otf");
        Typeface robotoTypeface = Typeface.createFromAsset(this.getAssets(), "roboto_regular.ttf");

        txtSignIn.setTypeface(ftTypeface);
        txtSiteAddress.setTypeface(robotoTypeface);
        chkRememberMe.setTypeface(robotoTypeface);
        edtUsername.setTypeface(robotoTypeface);
        edtPassword.setTypeface(robotoTypeface);
        btnLogin.setTypeface(quicksandTypeface);

    }

    /**
     * Falls back to a fixed placeholder only when the package manager cannot find this app's own
     * package.
     */
    private String getVersionNumber() {
        try {
            // The same versionName feeds the on-screen label and the app_version and info form
            // fields.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "Unkown";
    }

    public void callLogin() {
        mAsyncTask = new CommonAsyncTask(this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {
                try {

                    // Fields are read from the edit texts inside the task. For version 1.2 on SDK
                    // 28 with model ABC, info becomes phoenix_dealer_app_android_1.2_28_ABC.
                    RequestBody body = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username", edtUsername.getText().toString())
                            .addFormDataPart("password", edtPassword.getText().toString())
                            .addFormDataPart("imei", getDeviceInformation())
                            .addFormDataPart("app_version", getVersionNumber())
                            .addFormDataPart("info", "phoenix_dealer_app_android_" + getVersionNumber() + "_" + Build.VERSION.SDK_INT + "_" + Build.MODEL)
                            .build();

                    WebServiceClient webServiceClient = new WebServiceClient(LoginActivity.this);
                    // Anything thrown while building the form, sending it or parsing the reply as
                    // JSON returns false, which onTaskFinish reports as a connection timeout.
                    objRes = new JSONObject(webServiceClient.sendDataToServerNew(Global.SERVER_URL + "login.php", body));
                    if (objRes == null)
                        return false;
                } catch (Exception em) {
                    return false;
                }
                return true;
            }

            @Override
            public void onTaskFinish(Boolean success) {
                if (success) {
                    try {
                        // Unlike the ledger and balance replies, status, usertype and msg are all
                        // read from the nested response object, which replaces objRes here.
                        objRes = objRes.getJSONObject("response");
                        if (objRes.getBoolean("status") == true) {
                            String usertype1 = objRes.getString("usertype");

                            // The ledger and recharge screens read these stored values back to
                            // authenticate their own requests. HomeActivity is started only after
                            // the commit.
                            Global.edGlobal.putString("username", edtUsername.getText().toString());
                            Global.edGlobal.putString("password", edtPassword.getText().toString());
                            Global.edGlobal.putString("usertype1", usertype1);
                            Global.edGlobal.commit();
                            Intent myIntent =
                                    new Intent(LoginActivity.this, HomeActivity.class);
                            startActivity(myIntent);
                            finish();
                        } else {

                            // msg is matched by exact, case-sensitive text. A missing msg throws
                            // and shows the parse-error toast instead.
                            if (objRes.getString("msg").equals("Blocked"))
                                Toast.makeText(LoginActivity.this, " Login Blocked, Please Contact Distributor !", Toast.LENGTH_SHORT).show();
                            else if (objRes.getString("msg").equals("Update Application")) {
                                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                try {
                                    // The market URI is tried first. If no installed app handles
                                    // it, the ActivityNotFoundException branch opens the store's
                                    // web page for the same package.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }

                            } else
                                Toast.makeText(LoginActivity.this, objRes.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(LoginActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(LoginActivity.this, "Server Connection Timeout!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAsyncTask.execute();
    }

    // Returns the first available identifier: IMEI, phone number, subscriber id, Android id, then MAC address.
    public String getDeviceInformation() {
        TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String deviceIMEI = "";
        // Without the permission it asks again and returns an empty string, so that login attempt
        // sends an empty imei.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        } else {

            // getImei exists from API 26 (O); older devices use getDeviceId instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                deviceIMEI = phoneMgr.getImei();
            } else {
                deviceIMEI = phoneMgr.getDeviceId();
            }

            if (deviceIMEI != null) {
                return deviceIMEI;
            } else {
                // Each fallback below is tried only when every earlier source returned null. An
                // empty string from any of them is returned as is.
                String phoneNumber = phoneMgr.getLine1Number();
                if (phoneNumber != null) {
                    return phoneNumber;

                } else {
                    String subscriberId = phoneMgr.getSubscriberId();
                    if (subscriberId != null) {
                        return subscriberId;
                    } else {
                        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (androidId != null) {
                            return androidId;
                        } else {
                            // Last fallback, reached only when the Android ID setting is null.
                            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Activity.WIFI_SERVICE);
                            String macAddress = wifiManager.getConnectionInfo().getMacAddress();
                            if (macAddress != null) {
                                return macAddress;
                            } else {
                                // The method has three possible outcomes: an identifier, an empty
                                // string when permission is missing, or null when every source
                                // came back null.
                                return null;
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    public void Login() {
        // Only emptiness is checked, so whitespace-only input is passed on to the server.
        if (edtUsername.getText().toString().length() == 0) {
            Toast.makeText(this, "Input Username", Toast.LENGTH_SHORT).show();
            return;
        }
        if (edtPassword.getText().toString().length() == 0) {
            Toast.makeText(this, "Input password", Toast.LENGTH_SHORT).show();
            return;
        }

        callLogin();

    }

    @Override
    public void onClick(View view) {
        // Only the login button is registered with this listener, and it goes through validation
        // before any request.
        if (view == btnLogin)
            Login();
    }
}
