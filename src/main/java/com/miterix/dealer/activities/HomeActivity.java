/*
 * Shows the main menu of image tiles, each of which opens one screen of the app, and closes on
 * Exit. The dialer tile is offered only to users whose stored "usertype1" is "agent".
 */
package com.miterix.dealer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.miterix.dealer.R;
import com.miterix.dealer.model.Global;
import com.miterix.dealer.netutil.CommonAsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends Activity implements View.OnClickListener {

    ImageView    imgRecharge,imgRenew,imgInstall,imgLedger,imgDialer,imgExit;
    private String strRes;
    private org.json.JSONObject objRes;
    private JSONArray objResArray;
    private CommonAsyncTask mAsyncTask = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        imgRecharge       = findViewById(R.id.imgRecharge);
        imgRenew          = findViewById(R.id.imgRenews);
        imgInstall        = findViewById(R.id.imgInstall);
        imgLedger         = findViewById(R.id.imgLedger);
        imgDialer         = findViewById(R.id.imgDialer);
        imgExit           = findViewById(R.id.imgExit);

        // Hidden by default with INVISIBLE, which keeps its layout space. When the "usertype1" key
        // is missing it reads as an empty string, so the tile stays hidden.
        imgDialer.setVisibility(View.INVISIBLE);
        if(Global.spGlobal.getString("usertype1","").equals("agent")){
            imgDialer.setVisibility(View.VISIBLE);
        }

        imgRecharge.setOnClickListener(this);
        imgRenew.setOnClickListener(this);
        imgInstall.setOnClickListener(this);
        imgLedger.setOnClickListener(this);
        imgDialer.setOnClickListener(this);
        imgExit.setOnClickListener(this);

    }




    @Override
    public void onClick(View v) {
        // Each tile opens its activity on top of this one, so Back returns here; only Exit
        // finishes the home screen.
        if(v==imgRecharge){
            startActivity(new Intent(this,RechargeActivity.class));
        }else if(v==imgRenew){
            startActivity(new Intent(this,RenewalActivity.class));
        }else if(v==imgInstall){
            startActivity(new Intent(this,InstallActivity.class));
        }else if(v==imgLedger){
            startActivity(new Intent(this,LedgerActivity.class));
        }else if(v==imgDialer){
            startActivity(new Intent(this,DialerActivity.class));
        }else if(v==imgExit){
            finish();
        }
    }




}
