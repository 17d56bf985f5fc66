/*
 * Checks HomeActivity's menu: the dialer image depends on the stored usertype1, and each image
 * starts its own screen. The test uses the Robolectric runner directly and sets up no server
 * replies.
 */
package com.miterix.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.miterix.dealer.activities.DialerActivity;
import com.miterix.dealer.activities.HomeActivity;
import com.miterix.dealer.activities.InstallActivity;
import com.miterix.dealer.activities.LedgerActivity;
import com.miterix.dealer.activities.RechargeActivity;
import com.miterix.dealer.activities.RenewalActivity;
import com.miterix.dealer.model.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * usertype1 is committed before setupActivity so the screen can read it while it starts.
     */
    private HomeActivity homeAs(String usertype) {
        Global.edGlobal.putString("usertype1", usertype).commit();
        return Robolectric.setupActivity(HomeActivity.class);
    }

    @Test
    public void dialerShowsOnlyForAgents() {
        assertEquals(View.VISIBLE, homeAs("agent").findViewById(R.id.imgDialer).getVisibility());
        // Any other type hides the image as INVISIBLE, not GONE, so it still takes its place in
        // the layout.
        assertEquals(View.INVISIBLE, homeAs("dealer").findViewById(R.id.imgDialer).getVisibility());
    }

    @Test
    public void eachImageOpensItsScreenAndExitCloses() {
        HomeActivity home = homeAs("agent");
        int[] images = {R.id.imgRecharge, R.id.imgRenews, R.id.imgInstall, R.id.imgLedger, R.id.imgDialer};
        Class<?>[] screens = {RechargeActivity.class, RenewalActivity.class, InstallActivity.class,
                LedgerActivity.class, DialerActivity.class};
        // images[k] and screens[k] pair up by index. getNextStartedActivity removes the intent it
        // returns, so each check sees only the intent from that click.
        for (int k = 0; k < images.length; k++) {
            home.findViewById(images[k]).performClick();
            assertEquals(screens[k].getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.imgExit).performClick();
        assertTrue(home.isFinishing());
    }
}
