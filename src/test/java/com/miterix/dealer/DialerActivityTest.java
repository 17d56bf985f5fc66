/*
 * Drives DialerActivity through a logged-in agent's call session against three customer records
 * that the server returns for dialer.php. Most tests open the screen with those records in place.
 * They then tap buttons and check the shown fields, the toasts, the started intents and the form
 * fields posted to addcomment.php and addcomplaint.php. Button taps go through tap(), which
 * settles after each click.
 */
package com.miterix.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.miterix.dealer.activities.DialerActivity;
import com.miterix.dealer.model.Global;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DialerActivityTest extends ServerTest {

    /**
     * Builds one customer record from a single digit n. For n = 1 it gives vehicle KA01AB1234,
     * login cust101, usercode U101, mycarid C101, mobile 9800000001, expiry 2027-01-01 and
     * alternate numbers 911 to 915. A two-digit n would break the padded vehicle and date strings.
     */
    private static String customer(int n) {
        return "{\"veh\":\"KA0" + n + "AB1234\",\"name\":\"Customer " + n + "\",\"distributor\":\"dealer1\","
                + "\"login\":\"cust10" + n + "\",\"plan\":\"Basic 300\",\"balance\":\"150\",\"expiry\":\"2027-01-0" + n + "\","
                + "\"lastpay\":\"2026-11-30\",\"com1\":\"busy\",\"com2\":\"call back\",\"com3\":\"paid\","
                + "\"mycarid\":\"C10" + n + "\",\"usercode\":\"U10" + n + "\",\"mob\":\"980000000" + n + "\","
                + "\"altmob\":[{\"m1\":\"9" + n + "1\",\"m2\":\"9" + n + "2\",\"m3\":\"9" + n + "3\",\"m4\":\"9" + n + "4\",\"m5\":\"9" + n + "5\"}]}";
    }

    /**
     * Three records with status true, so the screen counts from 1/3 to 3/3.
     */
    private static final String RECORDS = "{\"status\":true,\"response\":[" + customer(1) + "," + customer(2) + "," + customer(3) + "]}";
    /**
     * The status-only reply that the comment and complaint posts receive.
     */
    private static final String OK = "{\"status\":true}";

    /**
     * Runs before every test and saves the login whose username the posted forms must carry.
     */
    @Before
    public void loggedInAgent() {
        Global.edGlobal.putString("username", "agent1").putString("password", "secret").commit();
    }

    /**
     * The records reply is set before setupActivity because starting the screen already posts to
     * dialer.php, which request then checks.
     */
    private DialerActivity open() throws Exception {
        reply(RECORDS);
        DialerActivity activity = Robolectric.setupActivity(DialerActivity.class);
        settle();
        request("dialer.php");
        return activity;
    }

    private String text(DialerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(DialerActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Every click is settled before returning, so callers can assert straight after a tap.
     */
    private void tap(DialerActivity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    @Test
    public void callCommentAndNextWalkTheRecords() throws Exception {
        // Granting CALL_PHONE first lets the call button start the call intent instead of asking
        // for the permission, as nextNeedsACallAndAComment shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        DialerActivity activity = open();
        assertEquals("1/3", text(activity, R.id.txtCallSeq));
        assertEquals("KA01AB1234", text(activity, R.id.txtVehicleNumber));
        // The name field joins the customer name with "Dist:" and the distributor, with no space
        // between them.
        assertEquals("Customer 1Dist:dealer1", text(activity, R.id.txtCustomerName));
        assertEquals("cust101", text(activity, R.id.edtLoginId));
        assertEquals("2027-01-01", text(activity, R.id.edtExpiryDate));
        assertEquals("call back", text(activity, R.id.edtComment2));
        // Today's comment stays disabled until the customer has been called.
        assertFalse(activity.findViewById(R.id.edtCommentToday).isEnabled());

        tap(activity, R.id.btnCallCust);
        assertTrue(activity.findViewById(R.id.edtCommentToday).isEnabled());
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9800000001", call.getDataString());

        // Reply for the addcomment.php post that Next sends.
        reply(OK);
        type(activity, R.id.edtCommentToday, "will pay friday");
        tap(activity, R.id.btnNext);
        Map<String, String> fields = request("addcomment.php");
        assertEquals("agent1", fields.get("username"));
        assertEquals("will pay friday", fields.get("comment"));
        assertEquals("U101", fields.get("usercode"));
        assertEquals("cust101", fields.get("login"));
        assertEquals("9800000001", fields.get("mobileno"));
        // A saved comment moves the screen to the next record, and the comment box is cleared and
        // disabled again.
        assertEquals("2/3", text(activity, R.id.txtCallSeq));
        assertEquals("cust102", text(activity, R.id.edtLoginId));
        assertFalse(activity.findViewById(R.id.edtCommentToday).isEnabled());
        assertEquals("", text(activity, R.id.edtCommentToday));
    }

    @Test
    public void nextNeedsACallAndAComment() throws Exception {
        DialerActivity activity = open();
        tap(activity, R.id.btnNext);
        assertEquals("Cant Proceed Without Calling Customer", ShadowToast.getTextOfLatestToast());
        tap(activity, R.id.btnCallCust);
        // Without CALL_PHONE the button only asks for it, yet Next now complains about the comment
        // instead of the missing call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        tap(activity, R.id.btnNext);
        assertEquals("Comment Cannot Be Blank", ShadowToast.getTextOfLatestToast());
        // Only the dialer.php fetch went out; neither refused Next tap posts anything.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void skipAndJumpMoveThroughTheRecords() throws Exception {
        DialerActivity activity = open();
        // Skipping back from the first record stays at 1/3.
        tap(activity, R.id.btnSkipPrev);
        assertEquals("1/3", text(activity, R.id.txtCallSeq));
        tap(activity, R.id.btnSkipNext);
        assertEquals("2/3", text(activity, R.id.txtCallSeq));
        assertEquals("KA02AB1234", text(activity, R.id.txtVehicleNumber));
        tap(activity, R.id.btnSkipPrev);
        assertEquals("1/3", text(activity, R.id.txtCallSeq));
        assertEquals("cust101", text(activity, R.id.edtLoginId));

        tap(activity, R.id.btnJumpTo);
        assertEquals("Please Enter Value !!", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edtJumpTo, "3");
        tap(activity, R.id.btnJumpTo);
        assertEquals("3/3", text(activity, R.id.txtCallSeq));
        assertEquals("U103", activity.usercode);
        // Eleven digits, past the int range, get the same prompt as an empty box.
        type(activity, R.id.edtJumpTo, "99999999999");
        tap(activity, R.id.btnJumpTo);
        assertEquals("Please Enter Value !!", ShadowToast.getTextOfLatestToast());

        // Skipping past the last of three records shows the parse-error toast and leaves record 3
        // on screen.
        tap(activity, R.id.btnSkipNext);
        assertEquals("JSON Parse Error!", ShadowToast.getTextOfLatestToast());
        assertEquals("KA03AB1234", text(activity, R.id.txtVehicleNumber));
    }

    @Test
    public void complaintIsFiledForTheCustomerShown() throws Exception {
        DialerActivity activity = open();
        tap(activity, R.id.btnComplaint);
        assertEquals("Complaint Can't Be Blank", ShadowToast.getTextOfLatestToast());

        reply(OK);
        type(activity, R.id.edtComplaint, "device offline");
        tap(activity, R.id.btnComplaint);
        Map<String, String> fields = request("addcomplaint.php");
        assertEquals("device offline", fields.get("problem"));
        assertEquals("U101", fields.get("usercode"));
        assertEquals("C101", fields.get("mycarid"));
        assertEquals("9800000001", fields.get("mobileno"));
        assertEquals("Complaint Logged SuccessFully !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareBankWithNoCustomerShownSaysTheNumberIsInvalid() throws Exception {
        // With the server shut down no records load, so no customer is shown.
        server.shutdown();
        DialerActivity empty = Robolectric.setupActivity(DialerActivity.class);
        settle();
        tap(empty, R.id.btnShareBank);
        assertEquals("Mobile Number is Invalid", ShadowToast.getTextOfLatestToast());
        // No SMS intent is started for the missing number.
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void bankDetailsGoByTextToTheCustomerOrAnAlternateNumber() throws Exception {
        DialerActivity activity = open();
        tap(activity, R.id.btnShareBank);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("sms:9800000001", sms.getDataString());
        // The body carries the bank details; the test checks only the IFSC line.
        assertTrue(sms.getStringExtra("sms_body").contains("IFSC Code: XXXX0000000"));

        // btnPrev opens the alternate-number dialog built from the customer's altmob entry.
        tap(activity, R.id.btnPrev);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Alternate Numbers", ((TextView) dialog.findViewById(R.id.txtDialogTitle)).getText().toString());
        // For customer 1, m5 is "9" + 1 + "5" = 915.
        assertEquals("915", ((TextView) dialog.findViewById(R.id.txtDMobile5)).getText().toString());
        dialog.findViewById(R.id.txtSend3).performClick();
        // Send on the third line texts m3, which is 913.
        assertEquals("sms:913", shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.imgClose).performClick();
        assertFalse(dialog.isShowing());
    }
}
