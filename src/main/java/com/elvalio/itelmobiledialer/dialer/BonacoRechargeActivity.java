/*
 * Recharge menu screen that opens a different screen for each option tapped. onCreate shows the
 * layout and opens the "MobileDialer" preferences. onClick picks the target from the tapped view's
 * id and starts it. The card and PayPal targets learn which page to show from a PAGE_TYPE extra.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.elvalio.itelmobiledialer.recharge.AmountSelectActivity;
import com.elvalio.itelmobiledialer.recharge.PaypalRechargeActivity;
import com.elvalio.itelmobiledialer.recharge.RechargeHistoryActivity;
import com.elvalio.itelmobiledialer.recharge.RechargeVoucherActivity;
import com.talkworld.dialer.R;

public class BonacoRechargeActivity extends Activity{

    private int requestCode = 1010;
    private String defaultValue = "";
    private String placeholder = "";

    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        setContentView(R.layout.bonaco_recharge_activity);
        // Same preference file that RateDetailsActivity reads the username from.
        prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);

    }

    /**
     * Only logs. Every screen started from here uses startActivity, so none of them returns a
     * result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("inside onActivityResult");

    }

    /**
     * Public and takes a View, so it can serve as a click handler. Ids that match no case below
     * are ignored.
     */
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.rechargeByCard:

                Intent cardIntent = new Intent(getApplicationContext(), AmountSelectActivity.class);
                cardIntent.putExtra("PAGE_TYPE", "card");
                startActivity(cardIntent);

                break;

            case R.id.rechargeByPayPal:

                Intent paypalIntent = new Intent(getApplicationContext(), PaypalRechargeActivity.class);
                paypalIntent.putExtra("PAGE_TYPE", "paypal");
                startActivity(paypalIntent);

                break;

            case R.id.rechargeByVoucher:

                Intent rechargeVoucherIntent = new Intent(getApplicationContext(), RechargeVoucherActivity.class);
                startActivity(rechargeVoucherIntent);

                break;

            // The back tile behaves like the system back key.
            case R.id.back:
                onBackPressed();
                break;

            case R.id.rlRechargeHistory:
                Intent rechargeHistoryIntent = new Intent(getApplicationContext(), RechargeHistoryActivity.class);
                startActivity(rechargeHistoryIntent);
                break;
        }

    }
}
