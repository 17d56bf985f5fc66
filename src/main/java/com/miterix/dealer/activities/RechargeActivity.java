/*
 * Lets a dealer recharge a vehicle account against their own balance. On creation it fetches the
 * balance from balance.php and shows it after "Rs. ". The recharge button validates the three
 * fields and parses the amount. It compares the amount with the last fetched balance before
 * posting to recharge.php. The balance field is shared state: callGetBalance sets it, onClick
 * reads it, and it is refetched after each successful recharge. Both requests send the stored
 * username and password as form fields and reuse the mAsyncTask field.
 */
package com.miterix.dealer.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miterix.dealer.R;
import com.miterix.dealer.model.Global;
import com.miterix.dealer.netutil.CommonAsyncTask;
import com.miterix.dealer.netutil.WebServiceClient;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends Activity implements View.OnClickListener {

    LinearLayout  linearHome;
    TextView txtBalance, txtBalanceValue, txtAccountName, txtVehicle, txtRecharge, txtBottom1, txtBottom2, txtBottom3;
    EditText edtAccountName, edtVehicle, edtRecharge;
    Button btnRecharge;
    /**
     * balance starts at 0, so until the first balance reply arrives, any positive recharge is
     * rejected in onClick. recharge holds the parsed amount that callRechargeAPI sends.
     */
    double balance = 0, recharge = 0;
    /**
     * Reassigned by each request method, so it refers only to the most recently started task.
     */
    private CommonAsyncTask mAsyncTask = null;
    private JSONObject objRes;
    private JSONArray objResArray;
    private String strRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recharge);
        linearHome = findViewById(R.id.linearHome);
        txtBalance = findViewById(R.id.txtBalance);
        txtBalanceValue = findViewById(R.id.txtBalanceVal);
        txtAccountName = findViewById(R.id.txtAccountName);
        txtVehicle = findViewById(R.id.txtVehicle);
        txtRecharge = findViewById(R.id.txtRecharge);
        txtBottom1 = findViewById(R.id.txtBottom1);
        txtBottom2 = findViewById(R.id.txtBottom2);
        txtBottom3 = findViewById(R.id.txtBottom3);

        edtAccountName = findViewById(R.id.edtAccountName);
        edtVehicle = findViewById(R.id.edtVehicle);
        edtRecharge = findViewById(R.id.edtRechargeValue);
        btnRecharge = findViewById(R.id.btnRecharge);
        btnRecharge.setOnClickListener(this);
        linearHome.setOnClickListener(this);
        setFont();
        callGetBalance();
    }

    public void setFont() {
        Typeface ftTypeface = Typeface.createFromAsset(this.getAssets(), "ft.ttf");
        Typeface quicksandTypeface = Typeface.createFromAsset(this.getAssets(), "quicksand_regular.otf");
        Typeface robotoTypeface = Typeface.createFromAsset(this.getAssets(), "roboto_regular.ttf");
        txtBalance.setTypeface(ftTypeface);
        txtBalanceValue.setTypeface(ftTypeface);
        txtAccountName.setTypeface(ftTypeface);
        txtVehicle.setTypeface(ftTypeface);
        txtRecharge.setTypeface(ftTypeface);
        txtBottom1.setTypeface(ftTypeface);
        txtBottom2.setTypeface(ftTypeface);
        txtBottom3.setTypeface(robotoTypeface);
        edtRecharge.setTypeface(robotoTypeface);
        edtVehicle.setTypeface(robotoTypeface);
        edtAccountName.setTypeface(robotoTypeface);

        btnRecharge.setTypeface(quicksandTypeface);
    }

    /**
     * Called once from onCreate and again after every successful recharge.
     */
    public void callGetBalance() {
        mAsyncTask = new CommonAsyncTask(this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {
                try {
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("username", Global.spGlobal.getString("username", "")));
                    nameValuePairs.add(new BasicNameValuePair("password", Global.spGlobal.getString("password", "")));

                    RequestBody body = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username", Global.spGlobal.getString("username", ""))
                            .addFormDataPart("password", Global.spGlobal.getString("password", ""))
                            .build();

                    WebServiceClient webServiceClient = new WebServiceClient(RechargeActivity.this);
                    // A reply that is not a JSON object throws here and becomes a false result,
                    // shown as the timeout toast.
                    objRes = new JSONObject(webServiceClient.sendDataToServerNew(Global.SERVER_URL + "balance.php", body));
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
                        // Here status sits at the top level, and only balance is read from the
                        // nested response object that replaces objRes.
                        if (objRes.getBoolean("status") == true) {
                            objRes = objRes.getJSONObject("response");
                            // Shown through double concatenation, so a balance of 1500 appears as
                            // Rs. 1500.0.
                            balance = objRes.getDouble("balance");
                            txtBalanceValue.setText("Rs. " + balance);
                        } else {
                            Toast.makeText(RechargeActivity.this, "Balance API Fail!", Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        Toast.makeText(RechargeActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(RechargeActivity.this, "Server Connection Timeout!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAsyncTask.execute();
    }

    public void callRechargeAPI() {
        mAsyncTask = new CommonAsyncTask(this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {
                try {
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("username", Global.spGlobal.getString("username", "")));
                    nameValuePairs.add(new BasicNameValuePair("password", Global.spGlobal.getString("password", "")));
                    nameValuePairs.add(new BasicNameValuePair("acc_name", edtAccountName.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("vehicle", edtVehicle.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("amount", recharge + ""));

                    // The amount comes from the recharge field, not from the edit text. An entry
                    // of 250 is parsed to 250.0 and sent as the text 250.0.
                    RequestBody body = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username", Global.spGlobal.getString("username", ""))
                            .addFormDataPart("password", Global.spGlobal.getString("password", ""))
                            .addFormDataPart("acc_name", edtAccountName.getText().toString())
                            .addFormDataPart("vehicle", edtVehicle.getText().toString())
                            .addFormDataPart("amount", recharge + "")
                            .build();
                    WebServiceClient webServiceClient = new WebServiceClient(RechargeActivity.this);
                    objRes = new JSONObject(webServiceClient.sendDataToServerNew(Global.SERVER_URL + "recharge.php", body));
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
                        // Success starts a second task to refresh the balance, replacing
                        // mAsyncTask. It also clears the fields, so tapping again fails validation
                        // until they are refilled.
                        if (objRes.getBoolean("status") == true) {
                            Toast.makeText(RechargeActivity.this, "Recharge Success!", Toast.LENGTH_SHORT).show();
                            callGetBalance();
                            edtAccountName.setText("");
                            edtVehicle.setText("");
                            edtRecharge.setText("");
                        } else {
                            // On failure the server's top-level msg is shown as given. A missing
                            // msg falls into the parse-error toast.
                            Toast.makeText(RechargeActivity.this, objRes.getString("msg"), Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        Toast.makeText(RechargeActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(RechargeActivity.this, "Server Connection Timeout!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAsyncTask.execute();
    }

    @Override
    public void onClick(View view) {
        if (view == btnRecharge) {
            if (edtAccountName.getText().toString().length() == 0) {
                Toast.makeText(this, "Input Account Name", Toast.LENGTH_SHORT).show();
                return;
            }
            if (edtVehicle.getText().toString().length() == 0) {
                Toast.makeText(this, "Input Vehicle Number", Toast.LENGTH_SHORT).show();
                return;
            }
            if (edtRecharge.getText().toString().length() == 0) {
                Toast.makeText(this, "Input Recharge Amount", Toast.LENGTH_SHORT).show();
                return;
            }
            // Reset before parsing so that a failed parse never leaves an earlier amount in the
            // field.
            recharge = 0;
            try{
                // Accepts any text Double.parseDouble accepts, for example 1e3 giving 1000.0.
                // Non-numeric input shows the same prompt as an empty field.
                recharge = Double.parseDouble(edtRecharge.getText().toString());
            }catch (Exception em){
                Toast.makeText(this, "Input Recharge Amount", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only an amount strictly above the balance is rejected: with balance 500.0, 500
            // passes and 500.01 is refused.
            if (recharge > balance) {
                Toast.makeText(this, "Recharge Amount is bigger than your balance", Toast.LENGTH_SHORT).show();
                return;
            }
            callRechargeAPI();
        } else if (view == linearHome)
            finish();
    }
}
