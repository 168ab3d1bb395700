package com.elvalio.itelmobiledialer.recharge;

import android.app.Activity;

/**
 * PayPal recharge screen, opened from the recharge menu with PAGE_TYPE "paypal".
 */
public class PaypalRechargeActivity extends Activity {
}
