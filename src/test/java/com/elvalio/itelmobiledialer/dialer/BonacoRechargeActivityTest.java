/*
 * Clicks each option of the BonacoRechargeActivity menu, checks which screen it starts and which
 * PAGE_TYPE extra it carries, then checks that the back button finishes the menu.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvalio.itelmobiledialer.recharge.AmountSelectActivity;
import com.elvalio.itelmobiledialer.recharge.PaypalRechargeActivity;
import com.elvalio.itelmobiledialer.recharge.RechargeHistoryActivity;
import com.elvalio.itelmobiledialer.recharge.RechargeVoucherActivity;
import com.talkworld.dialer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BonacoRechargeActivityTest {

    @Test
    public void eachOptionOpensItsScreenAndBackClosesTheMenu() {
        BonacoRechargeActivity menu = Robolectric.setupActivity(BonacoRechargeActivity.class);

        assertOpens(menu, R.id.rechargeByCard, AmountSelectActivity.class, "card");
        assertOpens(menu, R.id.rechargeByPayPal, PaypalRechargeActivity.class, "paypal");
        assertOpens(menu, R.id.rechargeByVoucher, RechargeVoucherActivity.class, null);
        assertOpens(menu, R.id.rlRechargeHistory, RechargeHistoryActivity.class, null);
        // Opening the four screens leaves the menu itself running.
        assertFalse(menu.isFinishing());

        assertTrue(menu.findViewById(R.id.back).performClick());
        assertTrue(menu.isFinishing());
    }

    private static void assertOpens(BonacoRechargeActivity menu, int id, Class<?> screen, String pageType) {
        // performClick returns true only when the view has a click listener, so an unwired option
        // fails here.
        assertTrue(menu.findViewById(id).performClick());
        // getNextStartedActivity removes the intent from the queue, so each call sees the intent
        // from its own click.
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // A null pageType asserts that the intent has no PAGE_TYPE extra at all.
        assertEquals(pageType, started.getStringExtra("PAGE_TYPE"));
    }
}
