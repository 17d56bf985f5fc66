/*
 * Drives the recharge screen under Robolectric against the mock server from ServerTest. Each test
 * queues JSON replies in the order the screen will ask for them, opens the activity, fills the
 * three inputs and clicks, then checks the form fields the server received, the latest toast and
 * the views. The credentials saved before each test are the ones sent with every balance and
 * recharge request.
 */
package com.miterix.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.miterix.dealer.activities.RechargeActivity;
import com.miterix.dealer.model.Global;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RechargeActivityTest extends ServerTest {

    /**
     * A balance of 2500.0 shows as "Rs. 2500.0"; the refusal test asks for 2500.5, just above it.
     */
    private static final String BALANCE = "{\"status\":true,\"response\":{\"balance\":2500.0}}";

    @Before
    public void loggedIn() {
        // Committed before the activity opens, so the first balance request can read these values.
        Global.edGlobal.putString("username", "dealer1").putString("password", "secret").commit();
    }

    private RechargeActivity open() throws Exception {
        RechargeActivity activity = Robolectric.setupActivity(RechargeActivity.class);
        // Waits for the opening balance request and its result, so the balance text is filled in
        // before any check.
        settle();
        return activity;
    }

    private String text(RechargeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void recharge(RechargeActivity activity, String account, String vehicle, String amount) throws Exception {
        ((EditText) activity.findViewById(R.id.edtAccountName)).setText(account);
        ((EditText) activity.findViewById(R.id.edtVehicle)).setText(vehicle);
        ((EditText) activity.findViewById(R.id.edtRechargeValue)).setText(amount);
        activity.findViewById(R.id.btnRecharge).performClick();
        // Waits for any request the click starts, and for the balance reload that a success
        // starts.
        settle();
    }

    @Test
    public void rechargeSendsTheFormAndReadsTheBalanceAgain() throws Exception {
        // Replies are served in request order: first balance, recharge success, then the reloaded
        // balance of 2000.0.
        reply(BALANCE, "{\"status\":true}", "{\"status\":true,\"response\":{\"balance\":2000.0}}");
        RechargeActivity activity = open();
        Map<String, String> fields = request("balance.php");
        assertEquals("dealer1", fields.get("username"));
        assertEquals("secret", fields.get("password"));
        assertEquals("Rs. 2500.0", text(activity, R.id.txtBalanceVal));

        recharge(activity, "cust101", "KA01AB1234", "500");
        fields = request("recharge.php");
        assertEquals("dealer1", fields.get("username"));
        assertEquals("cust101", fields.get("acc_name"));
        assertEquals("KA01AB1234", fields.get("vehicle"));
        // The typed "500" arrives as "500.0", so the amount is sent as a number.
        assertEquals("500.0", fields.get("amount"));
        assertEquals("Recharge Success!", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.edtAccountName));
        assertEquals("", text(activity, R.id.edtVehicle));
        assertEquals("", text(activity, R.id.edtRechargeValue));
        // Takes the reload request off the queue so the next check sees its result.
        request("balance.php");
        assertEquals("Rs. 2000.0", text(activity, R.id.txtBalanceVal));
    }

    @Test
    public void incompleteOrTooLargeRechargesAreRefusedWithoutARequest() throws Exception {
        reply(BALANCE);
        RechargeActivity activity = open();
        recharge(activity, "", "KA01AB1234", "500");
        assertEquals("Input Account Name", ShadowToast.getTextOfLatestToast());
        recharge(activity, "cust101", "", "500");
        assertEquals("Input Vehicle Number", ShadowToast.getTextOfLatestToast());
        recharge(activity, "cust101", "KA01AB1234", "");
        assertEquals("Input Recharge Amount", ShadowToast.getTextOfLatestToast());
        recharge(activity, "cust101", "KA01AB1234", "2500.5");
        assertEquals("Recharge Amount is bigger than your balance", ShadowToast.getTextOfLatestToast());
        // Only the opening balance request reached the server, so each of the four refusals
        // happened before anything was sent.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void aRefusedRechargeShowsTheServersMessage() throws Exception {
        reply(BALANCE, "{\"status\":false,\"msg\":\"Vehicle not found\"}");
        RechargeActivity activity = open();
        recharge(activity, "cust101", "XX00", "100");
        assertEquals("Vehicle not found", ShadowToast.getTextOfLatestToast());
        // On a refusal the inputs keep their text, unlike after a success.
        assertEquals("cust101", text(activity, R.id.edtAccountName));
    }

    @Test
    public void theHomeBarClosesTheScreen() throws Exception {
        reply(BALANCE);
        RechargeActivity activity = open();
        activity.findViewById(R.id.linearHome).performClick();
        assertTrue(activity.isFinishing());
    }
}
