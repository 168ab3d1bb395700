package com.elvalio.itelmobiledialer.recharge;

import android.app.Activity;

/**
 * Card recharge screen, opened from the recharge menu with PAGE_TYPE "card".
 */
public class AmountSelectActivity extends Activity {
}
