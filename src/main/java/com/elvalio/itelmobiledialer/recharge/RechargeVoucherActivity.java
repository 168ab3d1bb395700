package com.elvalio.itelmobiledialer.recharge;

import android.app.Activity;

/**
 * Voucher recharge screen, opened from the recharge menu.
 */
public class RechargeVoucherActivity extends Activity {
}
