/*
 * Shows the dealer's recent transactions. On creation it posts the stored username and password as
 * a multipart form to last_transaction.php. When the reply's status is true, each entry of its
 * response array becomes a LastTransactionModel, and the list is bound to the ListView through
 * LedgerAdapter. The transactions list is shared between the task callback and the adapter. It is
 * cleared before each refill. Tapping the home area closes the screen.
 */
package com.miterix.dealer.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miterix.dealer.R;
import com.miterix.dealer.adapter.LedgerAdapter;
import com.miterix.dealer.model.Global;
import com.miterix.dealer.model.LastTransactionModel;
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

public class LedgerActivity extends Activity implements View.OnClickListener {

    LinearLayout linearHome;
    TextView txtHome, txtScreenTitle;
    private JSONObject objRes;
    private JSONArray objResArray;
    private String strRes;
    ListView listContents;
    LedgerAdapter ledgerAdapter;
    /**
     * The same list instance is handed to every LedgerAdapter, so the screen refreshes by
     * refilling this list and creating a new adapter.
     */
    ArrayList<LastTransactionModel> transactions = new ArrayList<>();
    private CommonAsyncTask mAsyncTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ledger);

        linearHome = findViewById(R.id.linearHome);
        listContents = findViewById(R.id.listContents);
        linearHome.setOnClickListener(this);
        callLedgerInfo();
    }

    /**
     * Runs one request per call. onCreate calls it once, and each call replaces mAsyncTask with a
     * new task.
     */
    public void callLedgerInfo() {
        mAsyncTask = new CommonAsyncTask(this, true, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {
                try {
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("username", Global.spGlobal.getString("username", "")));
                    nameValuePairs.add(new BasicNameValuePair("password", Global.spGlobal.getString("password", "")));
                    // Only the stored credentials are sent. getString falls back to an empty
                    // string, so with nothing saved both fields still go out, empty.
                    RequestBody body = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username", Global.spGlobal.getString("username", ""))
                            .addFormDataPart("password", Global.spGlobal.getString("password", ""))
                            .build();

                    WebServiceClient webServiceClient = new WebServiceClient(LedgerActivity.this);
                    // A reply that is not a JSON object makes the constructor throw, and the catch
                    // turns that into a false result. Malformed replies therefore end in the same
                    // timeout toast as network failures.
                    objRes = new JSONObject(webServiceClient.sendDataToServerNew(Global.SERVER_URL + "last_transaction.php", body));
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
                        // When status is false, no message is shown and the previous list stays on
                        // screen.
                        if (objRes.getBoolean("status") == true) {
                            objResArray = objRes.getJSONArray("response");
                            // Cleared first so that a repeated call replaces the earlier entries
                            // instead of appending to them.
                            transactions.clear();
                            for (int i = 0; i < objResArray.length(); i++) {
                                JSONObject objDetails = objResArray.getJSONObject(i);
                                LastTransactionModel transaction = new LastTransactionModel();
                                // Every key is required. A missing one throws JSONException, which
                                // skips setAdapter and shows the parse-error toast, leaving only
                                // the entries parsed before it in the list.
                                transaction.amount = objDetails.getString("amount");
                                transaction.user = objDetails.getString("user");
                                transaction.vehicle = objDetails.getString("vehicle");
                                transaction.entrytime = objDetails.getString("entrytime");
                                transactions.add(transaction);
                            }
                            setAdapter();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(LedgerActivity.this, "JSON Parse Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(LedgerActivity.this, "Server Connection Timeout!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAsyncTask.execute();
    }

    public void setAdapter() {
        // A fresh adapter over the shared list is built on every successful load, rather than
        // notifying an existing one.
        ledgerAdapter = new LedgerAdapter(this, transactions);
        listContents.setAdapter(ledgerAdapter);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by reference, so only the home area closes the screen.
        if (view == linearHome)
            finish();
    }
}
