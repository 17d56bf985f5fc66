/*
 * Runs an agent's pass through the customers returned by dialer.php. onCreate binds the views and
 * starts callRenewalInfo, whose parsed reply lands in objRes; callNextCustomer then shows one
 * record per step. Each shown record fills mycarid, usercode, mobile and objMobArray, which the
 * Call button, the complaint and comment uploads, the bank-details SMS and the alternate-numbers
 * dialog read. Next can only move on through callSaveComment, while the skip and jump buttons
 * change nextIndex directly. Each request is built in onTaskExecuting of a CommonAsyncTask and its
 * result is handled in onTaskFinish.
 */
package com.miterix.dealer.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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
 * Lets an agent work through the customer list returned by dialer.php one record at a time. The
 * field nextIndex is the cursor. The current customer's ids and number are kept in mycarid,
 * usercode and mobile for the call, complaint and comment requests.
 */
public class DialerActivity extends Activity implements View.OnClickListener{

    LinearLayout       linearHome;
    ListView           listContents;
    Button             btnNextCall,btnComplaint,btnShareBank,btnCallCust,btnPrev,btnSkipNext,btnSkipPrev,btnJumpTo;
    EditText           edtLoginId,edtRentPlan,edtCurrentBalance,edtExpiryDate,edtLastPaymentDate,edtComplaint,edtJumpTo;
    EditText           edtComment1,edtComment2,edtComment3,edtCommentToday;
    TextView           txtVehicleNumber,txtCustomerName, txtCallSeq;
    /**
     * objRes is written by the background step of callRenewalInfo and read in its onTaskFinish and
     * in callNextCustomer. It stays null until the first fetch parses, so earlier reads end in the
     * parse-error toast.
     */
    public org.json.JSONObject objRes,objCommentRes,objComplaintRes;
    /**
     * objMobArray is replaced with the "altmob" array of each record shown, and callOpenDetails
     * reads it.
     */
    public JSONArray objResArray,objMobArray;
    /**
     * Each request method overwrites this with a new task; a task already running is not cancelled
     * here.
     */
    private CommonAsyncTask mAsyncTask = null;
    ArrayList<RenewalModel> renewals = new ArrayList<>();
    // index of the next customer to show
    public int nextIndex=0;
    /**
     * These stay null until the first record is shown. The click handlers check only mobile for
     * null before using them.
     */
    public String mycarid,usercode,mobile;

    RenewalAdapter renewalAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialer);

        edtLoginId          = findViewById(R.id.edtLoginId);
        edtRentPlan         = findViewById(R.id.edtRentPlan);
        edtCurrentBalance   = findViewById(R.id.edtCurrentBalance);
        edtExpiryDate       = findViewById(R.id.edtExpiryDate);
        edtLastPaymentDate  = findViewById(R.id.edtLastPaymentDate);
        edtComment1         = findViewById(R.id.edtComment1);
        edtComment2         = findViewById(R.id.edtComment2);
        edtComment3         = findViewById(R.id.edtComment3);
        edtCommentToday     = findViewById(R.id.edtCommentToday);
        edtJumpTo           = findViewById(R.id.edtJumpTo);
        edtComplaint        = findViewById(R.id.edtComplaint);

        // These fields are display-only. edtCommentToday's enabled state also serves as the flag
        // that Next checks, and it starts disabled until Call is tapped.
        edtLoginId.setEnabled(false);
        edtRentPlan.setEnabled(false);
        edtCurrentBalance.setEnabled(false);
        edtExpiryDate.setEnabled(false);
        edtLastPaymentDate.setEnabled(false);
        edtComment1.setEnabled(false);
        edtComment2.setEnabled(false);
        edtComment3.setEnabled(false);
        edtCommentToday.setEnabled(false);

        linearHome         = findViewById(R.id.linearHome);
        listContents       = findViewById(R.id.listContents);

        // Tapping linearHome closes the screen.
        linearHome.setOnClickListener(this);

        btnNextCall       = findViewById(R.id.btnNext);
        btnNextCall.setOnClickListener(this);
        btnCallCust       = findViewById(R.id.btnCallCust);
        btnCallCust.setOnClickListener(this);

        btnPrev           = findViewById(R.id.btnPrev);
        btnPrev.setOnClickListener(this);
        btnSkipNext       = findViewById(R.id.btnSkipNext);
        btnSkipNext.setOnClickListener(this);
        btnSkipPrev       = findViewById(R.id.btnSkipPrev);
        btnSkipPrev.setOnClickListener(this);
        btnJumpTo         = findViewById(R.id.btnJumpTo);
        btnJumpTo.setOnClickListener(this);
        btnComplaint      = findViewById(R.id.btnComplaint);
        btnComplaint.setOnClickListener(this);
        btnShareBank      = findViewById(R.id.btnShareBank);
        btnShareBank.setOnClickListener(this);

        txtVehicleNumber  = findViewById(R.id.txtVehicleNumber);
        txtCustomerName   = findViewById(R.id.txtCustomerName);
        txtCallSeq        = findViewById(R.id.txtCallSeq);

        // Called last because callNextCustomer writes into the views bound above.
        callRenewalInfo();
    }

    /**
     * Shows the record at index nextIndex of objRes "response" and then advances nextIndex. The
     * counter is 1-based: with nextIndex=0 and 12 records it reads "1/12". Any exception here only
     * shows a toast, including a missing key, an index outside 0..len-1, or objRes still null.
     * Fields filled before the failing read keep their new values.
     */
    public void callNextCustomer(){

        try {

            objResArray = objRes.getJSONArray("response");
            int len=objResArray.length();
            txtCallSeq.setText((nextIndex+1)+"/"+len);

            JSONObject objDetails = objResArray.getJSONObject(nextIndex);
            txtVehicleNumber.setText(objDetails.getString("veh"));
            txtCustomerName.setText(objDetails.getString("name")+"Dist:"
                    +objDetails.getString("distributor"));
            edtLoginId.setText(objDetails.getString("login"));
            edtRentPlan.setText(objDetails.getString("plan"));
            edtCurrentBalance.setText(objDetails.getString("balance"));
            edtExpiryDate.setText(objDetails.getString("expiry"));
            edtLastPaymentDate.setText(objDetails.getString("lastpay"));
            edtComment1.setText(objDetails.getString("com1"));
            edtComment2.setText(objDetails.getString("com2"));
            edtComment3.setText(objDetails.getString("com3"));
            mycarid=objDetails.getString("mycarid");
            usercode=objDetails.getString("usercode");
            mobile=objDetails.getString("mob");
            objMobArray = objDetails.getJSONArray("altmob");

            // Advanced only after every read has succeeded, so a failed read leaves nextIndex on the
            // same record.
            nextIndex++;

        } catch (Exception e) {
            Toast.makeText(this, "JSON Parse Error!",Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Opens the SMS app with the bank details prefilled for the given number. Nothing is sent
     * until the user sends it there.
     */
    private void shareBank(String number) {
        String smsBody     ="A/C Name: SAMPLE COMMUNICATIONS CO" +"\n"+
                "A/C No.: 000000000000"+"\n"+"A/C Type: CURRENT A/C"+"\n"+"Bank: ICICI Bank"+"\n"+
                "IFSC Code: XXXX0000000"+"\n"+"Branch: Example Branch";

        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+number));
        sendIntent.putExtra("sms_body",smsBody );
        startActivity(sendIntent);
    }

    /**
     * Opens a dialog with the alternate numbers m1 to m5 from objMobArray, each with a Send
     * control that passes that number to shareBank. If objMobArray is null or a key is missing, a
     * toast is shown and the dialog still opens with whatever fields were filled before the
     * failure. Always returns null.
     */
    public View callOpenDetails() {
        final Dialog dia=new Dialog(this);
        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dia.setContentView(R.layout.dialog_cust_mob);

        ImageView    imgClose     =dia.findViewById(R.id.imgClose);
        TextView     txtDialogTitle=dia.findViewById(R.id.txtDialogTitle);
        final TextView     txtDMobile1=dia.findViewById(R.id.txtDMobile1);
        final TextView     txtDMobile2=dia.findViewById(R.id.txtDMobile2);
        final TextView     txtDMobile3=dia.findViewById(R.id.txtDMobile3);
        final TextView     txtDMobile4=dia.findViewById(R.id.txtDMobile4);
        final TextView     txtDMobile5=dia.findViewById(R.id.txtDMobile5);
        TextView     txtSend1     =dia.findViewById(R.id.txtSend1);
        TextView     txtSend2     =dia.findViewById(R.id.txtSend2);
        TextView     txtSend3     =dia.findViewById(R.id.txtSend3);
        TextView     txtSend4     =dia.findViewById(R.id.txtSend4);
        TextView     txtSend5     =dia.findViewById(R.id.txtSend5);

        try {
            int len=objMobArray.length();

            txtDialogTitle.setText("Alternate Numbers");
            // Only the first object of the array is read; any further objects are ignored.
            JSONObject objDetails = objMobArray.getJSONObject(0);
            txtDMobile1.setText(objDetails.getString("m1"));
            txtDMobile2.setText(objDetails.getString("m2"));
            txtDMobile3.setText(objDetails.getString("m3"));
            txtDMobile4.setText(objDetails.getString("m4"));
            txtDMobile5.setText(objDetails.getString("m5"));

            // Each listener reads its TextView at tap time, so it sends whatever number is shown
            // then.
            txtSend1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareBank(txtDMobile1.getText().toString());
                }
            });

            txtSend2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    shareBank(txtDMobile2.getText().toString());

                }
            });

            txtSend3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    shareBank(txtDMobile3.getText().toString());

                }
            });

            txtSend4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    shareBank(txtDMobile4.getText().toString());

                }
            });

            txtSend5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    shareBank(txtDMobile5.getText().toString());

                }
            });

        } catch (Exception e) {
            Toast.makeText(this, "Mobile JSON Parse Error!",Toast.LENGTH_SHORT).show();
        }

        // Called outside the try, so the dialog opens even after the parse-error toast.
        dia.show();
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dia.dismiss();
            }
        });

        return null;
    }


    /**
     * Fetches the customer list using the username and password stored in Global.spGlobal; either
     * one missing is sent as an empty string.
     */
    public void callRenewalInfo() {
        mAsyncTask = new CommonAsyncTask(this,true ,new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {

                try {
                    RequestBody formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username",Global.spGlobal.getString("username",""))
                            .addFormDataPart("password",Global.spGlobal.getString("password",""))
                            .build();

                    WebServiceClient service = new WebServiceClient(DialerActivity.this);
                    String strRes = service.sendDataToServerNew(Global.SERVER_URL + "dialer.php",formBody);
                    // The JSONObject constructor throws on a reply that is not a JSON object, and
                    // the catch below turns that into false.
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

                        // A false status leaves the screen empty with no message; a missing
                        // "status" key gives the parse-error toast.
                        if(objRes.getBoolean("status")){

                            // nextIndex is still 0 on this first load, so record 1 is shown and
                            // the cursor moves to 1.
                            callNextCustomer();

                        }

                    } catch (JSONException e) {
                        Toast.makeText(DialerActivity.this, "JSON Parse Error!",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    // Every exception in the background step lands here, a malformed reply
                    // included, so this toast does not always mean a timeout.
                    Toast.makeText(DialerActivity.this, "Server Connection Timeout!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAsyncTask.execute();
    }


    /**
     * Logs the complaint text against the shown record's usercode, mycarid and mobile. On success
     * only a toast is shown: the complaint box keeps its text and the cursor does not move.
     */
    public void callComplaint() {
        mAsyncTask = new CommonAsyncTask(this,true ,new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {

                try {
                    RequestBody formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username",Global.spGlobal.getString("username",""))
                            .addFormDataPart("password",Global.spGlobal.getString("password",""))
                            .addFormDataPart("problem",edtComplaint.getText().toString())
                            .addFormDataPart("usercode",usercode)
                            .addFormDataPart("mycarid",mycarid)
                            .addFormDataPart("mobileno",mobile)
                            .build();

                    WebServiceClient service = new WebServiceClient(DialerActivity.this);
                    String strRes = service.sendDataToServerNew(Global.SERVER_URL + "addcomplaint.php",formBody);
                    objComplaintRes = new JSONObject(strRes);
                    if(objComplaintRes!=null){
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

                        if(objComplaintRes.getBoolean("status")){


                            Toast.makeText(DialerActivity.this, "Complaint Logged SuccessFully !",Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(DialerActivity.this, "JSON Parse Error!",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(DialerActivity.this, "Server Connection Timeout!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAsyncTask.execute();
    }

    /**
     * Saves today's comment for the shown record, with the login taken from the edtLoginId text.
     * On success the box is cleared and disabled and the next record is shown, so the following
     * Next needs another Call tap. On a false status the box stays enabled with its text for a
     * retry.
     */
    public void callSaveComment() {
        mAsyncTask = new CommonAsyncTask(this,true ,new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {

                try {
                    RequestBody formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username",Global.spGlobal.getString("username",""))
                            .addFormDataPart("password",Global.spGlobal.getString("password",""))
                            .addFormDataPart("comment",edtCommentToday.getText().toString())
                            .addFormDataPart("usercode",usercode)
                            .addFormDataPart("login",edtLoginId.getText().toString())
                            .addFormDataPart("mobileno",mobile)
                            .build();

                    WebServiceClient service = new WebServiceClient(DialerActivity.this);
                    String strRes = service.sendDataToServerNew(Global.SERVER_URL + "addcomment.php",formBody);
                    objCommentRes = new JSONObject(strRes);
                    if(objCommentRes!=null){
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

                        if(objCommentRes.getBoolean("status")){

                            edtCommentToday.setEnabled(false);
                            edtCommentToday.setText("");
                            callNextCustomer();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(DialerActivity.this, "JSON Parse Error!",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(DialerActivity.this, "Server Connection Timeout!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAsyncTask.execute();
    }

    /**
     * Dials the given number if CALL_PHONE is granted; otherwise it only asks for the permission
     * with request code 1, and that tap places no call. The number is an int, so it is written in
     * decimal and cannot carry leading zeros.
     */
    public void callCustomer(int number){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE}, 1);
        }else{
            startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + number)));
        }

    }

    @Override
    public void onClick(View v) {
        if(v==linearHome){
            finish();
        }else if(v==btnCallCust){
            // Enabled before the permission check, so a comment can be entered even when the
            // permission is missing and no call is placed.
            edtCommentToday.setEnabled(true);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE}, 1);
            }else{
                 startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + mobile)));
            }
        }else if(v==btnNextCall){
            // Next needs a Call tap since the last save, a non-empty comment and a customer shown.
            if(edtCommentToday.isEnabled()){
                if(edtCommentToday.getText().toString().length()!=0){
                    // mobile is null only before any record has been shown.
                    if(mobile!=null){
                        callSaveComment();
                    }else{
                        Toast.makeText(this,"Mobile Number is Invalid",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this,"Comment Cannot Be Blank",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this,"Cant Proceed Without Calling Customer",Toast.LENGTH_SHORT).show();
            }
        }else if(v==btnPrev){
            // btnPrev opens the alternate-numbers dialog; it does not move the cursor.
            callOpenDetails();
        }else if(v==btnSkipPrev){
            // nextIndex points one past the record shown, so the previous record is nextIndex-2.
            // After showing index 4 (nextIndex=5), this shows index 3. Nothing happens on the first
            // record.
            if(nextIndex>=2){
                nextIndex=nextIndex-2;
                callNextCustomer();
            }
        }else if(v==btnSkipNext){
            // Skips without saving. The comment box keeps its enabled state and text, and past the
            // last record this gives the parse-error toast and leaves nextIndex where it was.
            callNextCustomer();
        }else if(v==btnShareBank){

            if(mobile!=null){
                shareBank(mobile);
            }else{
                Toast.makeText(this,"Mobile Number is Invalid",Toast.LENGTH_SHORT).show();
            }


        }else if(v==btnComplaint){
            // length() counts the characters of the text, so a complaint made only of spaces
            // passes this check.
            if(edtComplaint.length()!=0){
                if(mobile!=null){
                    callComplaint();
                }else{
                    Toast.makeText(this,"Mobile Number is Invalid",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this, "Complaint Can't Be Blank", Toast.LENGTH_SHORT).show();
            }
        }else if(v==btnJumpTo){
            // The entered position is 1-based. Entering 3 sets nextIndex=2 and shows "3/len". A
            // position outside the list gives the parse error toast and leaves nextIndex at that
            // value.
            if(edtJumpTo.length()!=0){
                try{
                    // Text that parseInt rejects, such as letters or a value beyond the int range,
                    // gives the toast below and leaves nextIndex unchanged. Entering 0 sets
                    // nextIndex to -1, so the read fails.
                    nextIndex=Integer.parseInt(edtJumpTo.getText().toString());
                    nextIndex=nextIndex-1;
                    callNextCustomer();
                }catch (NumberFormatException e){
                    Toast.makeText(this, "Please Enter Value !!", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this, "Please Enter Value !!", Toast.LENGTH_SHORT).show();
            }

        }
    }


}
