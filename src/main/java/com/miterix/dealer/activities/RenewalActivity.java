/*
 * Shows the renewals the server lists for the stored login. onCreate starts callRenewalInfo, which
 * posts the saved username and password as a multipart form to renewal.php on a CommonAsyncTask.
 * The worker step only stores the parsed reply in objRes. onTaskFinish, on the main thread, turns
 * its "response" array into RenewalModel rows in renewals and binds them through setAdapter.
 * Tapping the home bar finishes the screen.
 */
package com.miterix.dealer.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.miterix.dealer.R;
import com.miterix.dealer.adapter.RenewalAdapter;
import com.miterix.dealer.model.Global;
import com.miterix.dealer.model.RenewalModel;
import com.miterix.dealer.netutil.CommonAsyncTask;
import com.miterix.dealer.netutil.WebServiceClient;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the renewals returned by renewal.php for the stored login.
 */
public class RenewalActivity extends Activity implements View.OnClickListener {

    LinearLayout       linearHome;
    ListView           listContents;
    private JSONObject objRes;
    private JSONArray objResArray;
    private CommonAsyncTask mAsyncTask = null;
    RenewalAdapter renewalAdapter;
    /**
     * The adapter is built on this same list, which each successful fetch clears and refills in
     * place.
     */
    ArrayList<RenewalModel> renewals = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renewal);

        linearHome         = findViewById(R.id.linearHome);
        listContents       = findViewById(R.id.listContents);

        linearHome.setOnClickListener(this);
        // The fetch starts straight away, so the list fills with no user action.
        callRenewalInfo();

    }

    /**
     * Fetches the renewal list on the task and fills the list view when "status" is true. Any
     * exception while posting or parsing yields false and the timeout toast.
     */
    public void callRenewalInfo() {
        // Passing true makes CommonAsyncTask show a progress dialog that cannot be cancelled while
        // the post runs.
        mAsyncTask = new CommonAsyncTask(this,true ,new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {

                try {
                    // Missing stored values default to empty strings, so a screen opened without a
                    // login still posts the form.
                    RequestBody formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username",Global.spGlobal.getString("username",""))
                            .addFormDataPart("password",Global.spGlobal.getString("password",""))
                            .build();

                    WebServiceClient service = new WebServiceClient(RenewalActivity.this);
                    // A network IOException, or a body that is not a JSON object, lands in the
                    // catch below and reports false.
                    objRes = new JSONObject(service.sendDataToServerNew(Global.SERVER_URL + "renewal.php",formBody));
                    return objRes!=null;

                } catch (Exception e) {
                    return false;
                }

            }

            @Override
            public void onTaskFinish(Boolean success) {

                if (success) {

                    try {

                        // When status is false, the current list is left as it was.
                        if(objRes.getBoolean("status")){

                            objResArray = objRes.getJSONArray("response");
                            renewals.clear();

                            // getString throws on a missing key. If the second record lacks
                            // "expiry", the first is already added but setAdapter is skipped, the
                            // list view gets no adapter and the parse toast shows.
                            for (int i = 0; i < objResArray.length(); i++) {
                                JSONObject objDetails = objResArray.getJSONObject(i);
                                RenewalModel model=new RenewalModel();
                                model.veh     =objDetails.getString("veh");
                                model.name    =objDetails.getString("name");
                                model.mob     =objDetails.getString("mob");
                                model.plan    =objDetails.getString("plan");
                                model.expiry  =objDetails.getString("expiry");
                                renewals.add(model);
                            }

                            // A fresh adapter is built on every success and replaces the one the
                            // list view held.
                            setAdapter();
                        }

                    } catch (JSONException e) {
                        // Also reached when "status" or "response" is missing from the reply.
                        Toast.makeText(RenewalActivity.this, "JSON Parse Error!",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    // Any failure in the worker step gives this toast, not only a timeout.
                    Toast.makeText(RenewalActivity.this, "Server Connection Timeout!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAsyncTask.execute();
    }

    public void setAdapter() {
        renewalAdapter = new RenewalAdapter(this, renewals);
        listContents.setAdapter(renewalAdapter);
    }

    @Override
    public void onClick(View v) {
        if(v==linearHome){
            finish();
        }
    }
}
