/*
 * Loads the installation list from installation.php with the stored credentials and shows it in a
 * ListView. callInstallInfo posts the form in CommonAsyncTask's background step, parses the reply
 * into objRes, and on a true status turns each "response" entry into an InstallModel in installs.
 * setAdapter then binds that list through InstallAdapter. The only other action is the home area,
 * which closes the screen.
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
import com.miterix.dealer.adapter.InstallAdapter;
import com.miterix.dealer.model.Global;
import com.miterix.dealer.model.InstallModel;
import com.miterix.dealer.netutil.CommonAsyncTask;
import com.miterix.dealer.netutil.WebServiceClient;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallActivity extends Activity implements View.OnClickListener {

    LinearLayout       linearHome;
    ListView           listContents;
    TextView           txtHome,txtScreenTitle;
    private String strRes;
    private org.json.JSONObject objRes;
    private JSONArray objResArray;
    private CommonAsyncTask mAsyncTask = null;
    InstallAdapter installAdapter;
    ArrayList<InstallModel> installs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);

        linearHome         = findViewById(R.id.linearHome);
        listContents       = findViewById(R.id.listContents);

        linearHome.setOnClickListener(this);
        // Runs after listContents is bound, because the finished task calls setAdapter on it.
        callInstallInfo();

    }

    public void callInstallInfo() {
        mAsyncTask = new CommonAsyncTask(this,true ,new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {

                try {
                    ArrayList<BasicNameValuePair> nameValuePairs;
                    nameValuePairs = new ArrayList<BasicNameValuePair>();

                    nameValuePairs.add(new BasicNameValuePair("username",Global.spGlobal.getString("username","")));
                    nameValuePairs.add(new BasicNameValuePair("password",Global.spGlobal.getString("password","")));

                    // The request goes as a multipart form with the username and password from
                    // Global.spGlobal, each sent as an empty string when missing.
                    RequestBody formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username",Global.spGlobal.getString("username",""))
                            .addFormDataPart("password",Global.spGlobal.getString("password",""))
                            .build();

                    WebServiceClient service = new WebServiceClient(InstallActivity.this);
                    strRes = service.sendDataToServerNew(Global.SERVER_URL + "installation.php",formBody);

                    // A reply that is not a JSON object throws here and is reported as false.
                    objRes = new JSONObject(strRes);
                    if(objRes!=null){
                        return true;
                    }else{
                        return false;
                    }

                } catch (Exception e) {
                    return false;
                }

            }

            @Override
            public void onTaskFinish(Boolean success) {

                if (success) {

                    try {

                        // A false status leaves the list as it was with no message; a missing key
                        // gives the parse-error toast.
                        if(objRes.getBoolean("status")){

                            objResArray = objRes.getJSONArray("response");

                            // Clearing first means that a repeated load replaces the rows instead
                            // of appending to them.
                            installs.clear();

                            for (int i = 0; i < objResArray.length(); i++) {
                                // Each of the six keys is required. A missing key ends the loop
                                // with the toast and skips setAdapter, and the models added before
                                // it stay in installs.
                                JSONObject objDetails = objResArray.getJSONObject(i);
                                InstallModel model=new InstallModel();
                                model.ins_date   =objDetails.getString("ins_date");
                                model.cust_name      =objDetails.getString("cust_name");
                                model.device_model     =objDetails.getString("device_model");
                                model.cust_mob          =objDetails.getString("cust_mob");
                                model.cust_veh         = objDetails.getString("cust_veh");
                                model.dealer          = objDetails.getString("dealer");
                                installs.add(model);
                            }

                            // Called only after the whole array has parsed.
                            setAdapter();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(InstallActivity.this, "JSON Parse Error!",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    // Shown for any failure in the background step, a malformed reply included.
                    Toast.makeText(InstallActivity.this, "Server Connection Timeout!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAsyncTask.execute();
    }

    /**
     * Builds a new adapter over installs each time and replaces the one on the list.
     */
    public void setAdapter() {

        installAdapter = new InstallAdapter(this, installs);
        listContents.setAdapter(installAdapter);
    }

    @Override
    public void onClick(View v) {
        // The home area is the only view with a listener here, and it closes the screen.
        if(v==linearHome){
            finish();
        }
    }
}
