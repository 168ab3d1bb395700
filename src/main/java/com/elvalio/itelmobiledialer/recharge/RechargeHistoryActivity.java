package com.elvalio.itelmobiledialer.recharge;

import android.app.Activity;

/**
 * Recharge history screen, opened from the recharge menu.
 */
public class RechargeHistoryActivity extends Activity {
}
