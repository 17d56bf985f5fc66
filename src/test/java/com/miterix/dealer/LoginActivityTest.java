/*
 * Drives LoginActivity's login button against canned replies. A success posts the credentials with
 * device and version details, stores the user and usertype1, and opens HomeActivity. Blank fields,
 * refusals and a dead server end in toasts, and an update refusal opens the store page instead of
 * Home. The login reply nests status, usertype and msg inside a "response" object.
 */
package com.miterix.dealer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.miterix.dealer.activities.HomeActivity;
import com.miterix.dealer.activities.LoginActivity;
import com.miterix.dealer.model.Global;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTest {

    private static final String OK = "{\"response\":{\"status\":true,\"usertype\":\"agent\"}}";

    /**
     * Grants READ_PHONE_STATE and gives the shadow telephony service an IMEI before the screen
     * starts, so the posted imei field can be checked. It then fills the form, clicks login and
     * settles.
     */
    private LoginActivity loginAs(String username, String password, boolean rememberMe) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("356938035643809");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.edtUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        ((CheckBox) activity.findViewById(R.id.chkRememberMe)).setChecked(rememberMe);
        activity.findViewById(R.id.btnLogin).performClick();
        settle();
        return activity;
    }

    /**
     * Builds a status-false reply whose msg decides what the screen does.
     */
    private String refusal(String msg) {
        return "{\"response\":{\"status\":false,\"msg\":\"" + msg + "\"}}";
    }

    @Test
    public void loginSendsTheDeviceStoresTheUserAndOpensHome() throws Exception {
        reply(OK);
        LoginActivity activity = loginAs("dealer1", "secret", false);

        Map<String, String> fields = request("login.php");
        assertEquals("dealer1", fields.get("username"));
        assertEquals("secret", fields.get("password"));
        assertEquals("356938035643809", fields.get("imei"));
        assertEquals("1.0", fields.get("app_version"));
        // Only the tail of info is fixed: the app version, 35 and the device model, joined by
        // underscores.
        assertTrue(fields.get("info").endsWith("_1.0_35_" + Build.MODEL));
        assertEquals("Version: 1.0", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());

        assertEquals("dealer1", Global.spGlobal.getString("username", ""));
        assertEquals("secret", Global.spGlobal.getString("password", ""));
        // usertype1 is the key HomeActivity reads for the dialer image.
        assertEquals("agent", Global.spGlobal.getString("usertype1", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Login finishes itself after starting Home, so Back does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneStateIsAskedForWhenNotGranted() {
        // No permission is granted here, so starting the screen asks for READ_PHONE_STATE.
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void blankFieldsAreRefusedWithoutARequest() throws Exception {
        loginAs("", "secret", false);
        assertEquals("Input Username", ShadowToast.getTextOfLatestToast());
        loginAs("dealer1", "", false);
        assertEquals("Input password", ShadowToast.getTextOfLatestToast());
        // Neither blank field reaches the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void refusedLoginsShowWhyOrOpenTheStore() throws Exception {
        // Three refusals, used one per login in this order.
        reply(refusal("Blocked"), refusal("Invalid Username or Password"), refusal("Update Application"));
        loginAs("blocked1", "secret", false);
        // The msg "Blocked" maps to its own text with a leading space, while "Invalid Username or
        // Password" is shown as sent.
        assertEquals(" Login Blocked, Please Contact Distributor !", ShadowToast.getTextOfLatestToast());
        loginAs("dealer1", "wrong", false);
        assertEquals("Invalid Username or Password", ShadowToast.getTextOfLatestToast());

        LoginActivity activity = loginAs("dealer1", "secret", false);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.miterix.dealer", store.getDataString());
        // An update refusal opens the store page but keeps the login screen open and stores no
        // username.
        assertFalse(activity.isFinishing());
        assertEquals("", Global.spGlobal.getString("username", ""));
    }

    @Test
    public void noServerGivesTheTimeoutToast() throws Exception {
        // With the server shut down the post fails, giving the timeout toast.
        server.shutdown();
        loginAs("dealer1", "secret", false);
        assertEquals("Server Connection Timeout!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberMeFillsTheFieldsOnTheNextStart() throws Exception {
        reply(OK);
        loginAs("dealer1", "secret", true);

        // A fresh LoginActivity started after a checked login finds the fields and the box filled
        // from the saved values.
        LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("dealer1", ((EditText) next.findViewById(R.id.edtUsername)).getText().toString());
        assertEquals("secret", ((EditText) next.findViewById(R.id.edtPassword)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.chkRememberMe)).isChecked());
    }
}
