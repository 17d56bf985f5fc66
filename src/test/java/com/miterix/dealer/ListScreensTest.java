/*
 * Checks the installation, ledger and renewal screens against canned server replies. Each screen
 * posts the stored login to its own php page when it starts and binds one row per record. A record
 * missing a key gives a parse-error toast and no adapter, and a later reply with status false
 * leaves the list as it was. The ledger shows the timeout toast when no server answers, and the
 * home bar closes every screen.
 */
package com.miterix.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miterix.dealer.activities.InstallActivity;
import com.miterix.dealer.activities.LedgerActivity;
import com.miterix.dealer.activities.RenewalActivity;
import com.miterix.dealer.model.Global;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ListScreensTest extends ServerTest {

    private static final String INSTALLS = "{\"status\":true,\"response\":["
            + "{\"ins_date\":\"2026-06-01\",\"cust_name\":\"Ravi\",\"device_model\":\"GT06\",\"cust_mob\":\"9800000001\",\"cust_veh\":\"KA01AB1234\",\"dealer\":\"dealer1\"},"
            + "{\"ins_date\":\"2026-07-15\",\"cust_name\":\"Asha\",\"device_model\":\"TK103\",\"cust_mob\":\"9800000002\",\"cust_veh\":\"KA02CD5678\",\"dealer\":\"dealer1\"}]}";
    private static final String LEDGER = "{\"status\":true,\"response\":["
            + "{\"amount\":\"500\",\"user\":\"cust101\",\"vehicle\":\"KA01AB1234\",\"entrytime\":\"2026-12-01 10:00:00\"}]}";
    private static final String RENEWALS = "{\"status\":true,\"response\":["
            + "{\"veh\":\"KA02CD5678\",\"name\":\"Asha\",\"mob\":\"9800000002\",\"plan\":\"Basic 300\",\"expiry\":\"2027-01-05\"},"
            + "{\"veh\":\"KA01AB1234\",\"name\":\"Ravi\",\"mob\":\"9800000001\",\"plan\":\"Gold 600\",\"expiry\":\"2027-02-10\"}]}";
    /**
     * A refusal: status false with no response array.
     */
    private static final String NOT_NOW = "{\"status\":false}";

    @Before
    public void loggedIn() {
        // Saved before each test; the posted forms are checked for these values.
        Global.edGlobal.putString("username", "dealer1").putString("password", "secret").commit();
    }

    private <T extends Activity> T open(Class<T> screen) throws Exception {
        T activity = Robolectric.setupActivity(screen);
        settle();
        return activity;
    }

    private ListView list(Activity activity) {
        return activity.findViewById(R.id.listContents);
    }

    /** The texts a row shows, top to bottom. */
    private List<String> row(Activity activity, int position) {
        // A null convertView makes the adapter inflate a fresh row. Every direct child is then
        // read as a TextView, in layout order.
        ViewGroup row = (ViewGroup) list(activity).getAdapter().getView(position, null, list(activity));
        List<String> texts = new ArrayList<>();
        for (int k = 0; k < row.getChildCount(); k++)
            texts.add(((TextView) row.getChildAt(k)).getText().toString());
        return texts;
    }

    @Test
    public void installationsShowARowPerRecord() throws Exception {
        reply(INSTALLS);
        InstallActivity activity = open(InstallActivity.class);
        assertEquals("secret", request("installation.php").get("password"));
        assertEquals(2, list(activity).getAdapter().getCount());
        // Position 1 is the second record, Asha's.
        assertEquals(Arrays.asList("2026-07-15", "Asha", "TK103", "9800000002", "KA02CD5678", "dealer1"), row(activity, 1));
    }

    @Test
    public void theLedgerShowsARowPerTransaction() throws Exception {
        reply(LEDGER);
        LedgerActivity activity = open(LedgerActivity.class);
        assertEquals("dealer1", request("last_transaction.php").get("username"));
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals(Arrays.asList("500", "cust101", "KA01AB1234", "2026-12-01 10:00:00"), row(activity, 0));
    }

    @Test
    public void renewalsShowARowPerCustomer() throws Exception {
        reply(RENEWALS);
        RenewalActivity activity = open(RenewalActivity.class);
        assertEquals("dealer1", request("renewal.php").get("username"));
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals(Arrays.asList("KA02CD5678", "Asha", "9800000002", "Basic 300", "2027-01-05"), row(activity, 0));
    }

    @Test
    public void aRecordWithoutAKeyGivesTheParseErrorAndNoList() throws Exception {
        // Each reply loses one key: the first install record's "dealer" becomes "delear", the
        // ledger record's "user" becomes "usr", and the second renewal record's "expiry" becomes
        // "exp". For renewals, the first record is added, then getString("expiry") throws, so
        // setAdapter is never reached.
        String[] replies = {INSTALLS.replace("\"dealer\":\"dealer1\"},", "\"delear\":\"dealer1\"},"),
                LEDGER.replace("\"user\"", "\"usr\""), RENEWALS.replace("\"expiry\":\"2027-02-10\"", "\"exp\":\"\"")};
        Class<?>[] screens = {InstallActivity.class, LedgerActivity.class, RenewalActivity.class};
        for (int k = 0; k < screens.length; k++) {
            reply(replies[k]);
            Activity activity = open(screens[k].asSubclass(Activity.class));
            assertEquals("JSON Parse Error!", ShadowToast.getTextOfLatestToast());
            // No adapter at all, not an empty one.
            assertNull(list(activity).getAdapter());
            // Cleared so the next screen's toast is checked on its own.
            ShadowToast.reset();
        }
    }

    @Test
    public void aRefusalLeavesTheListAsItWas() throws Exception {
        // Replies are used in order: each screen gets its list when it starts and then the refusal
        // from the explicit second call.
        reply(INSTALLS, NOT_NOW, LEDGER, NOT_NOW, RENEWALS, NOT_NOW);
        InstallActivity install = open(InstallActivity.class);
        install.callInstallInfo();
        settle();
        // Still two rows, because on status false the list is neither cleared nor rebuilt.
        assertEquals(2, list(install).getAdapter().getCount());

        LedgerActivity ledger = open(LedgerActivity.class);
        ledger.callLedgerInfo();
        settle();
        assertEquals(1, list(ledger).getAdapter().getCount());

        RenewalActivity renewal = open(RenewalActivity.class);
        renewal.callRenewalInfo();
        settle();
        assertEquals(2, list(renewal).getAdapter().getCount());
        // A refusal shows no toast at all.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void noServerGivesTheTimeoutToast() throws Exception {
        // With nothing answering, the post fails and the task reports false.
        server.shutdown();
        open(LedgerActivity.class);
        assertEquals("Server Connection Timeout!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHomeBarClosesEachList() throws Exception {
        reply(INSTALLS, LEDGER, RENEWALS);
        // The three replies are used in the same order as the screens are opened.
        for (Class<? extends Activity> screen : Arrays.asList(InstallActivity.class, LedgerActivity.class, RenewalActivity.class)) {
            Activity activity = open(screen);
            activity.findViewById(R.id.linearHome).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
