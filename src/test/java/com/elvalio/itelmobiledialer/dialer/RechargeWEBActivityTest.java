/*
 * Checks that RechargeWEBActivity takes its title and address from the static pageTitle and url
 * fields, loads the address under a progress dialog and keeps followed links in the same WebView.
 * The fields must be set before setupActivity, and clearStatics resets them to empty after each
 * test so the defaults test starts clean.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talkworld.dialer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RechargeWEBActivityTest {

    @After
    public void clearStatics() {
        RechargeWEBActivity.pageTitle = "";
        RechargeWEBActivity.url = "";
    }

    @Test
    public void loadsTheUrlUnderTheProgressDialogAndKeepsLinksInside() {
        RechargeWEBActivity.pageTitle = "Top up";
        RechargeWEBActivity.url = "https://pay.example.com/topup";
        RechargeWEBActivity screen = Robolectric.setupActivity(RechargeWEBActivity.class);

        assertEquals("Top up", ((TextView) screen.findViewById(R.id.page_title)).getText().toString());
        WebView webView = screen.findViewById(R.id.webView1);
        assertEquals("https://pay.example.com/topup", shadowOf(webView).getLastLoadedUrl());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning true means the client handles the link itself, and it loads the link into the
        // same WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://pay.example.com/done"));
        assertEquals("https://pay.example.com/done", shadowOf(webView).getLastLoadedUrl());

        // Finishing a page load must dismiss the progress dialog shown at start.
        client.onPageFinished(webView, "https://pay.example.com/done");
        assertFalse(progress.isShowing());
    }

    @Test
    public void emptyTitleAndUrlShowTheDefaultTitleAndLoadNothing() {
        // With both fields empty, the default title is shown.
        RechargeWEBActivity screen = Robolectric.setupActivity(RechargeWEBActivity.class);

        assertEquals("Recharge on Web", ((TextView) screen.findViewById(R.id.page_title)).getText().toString());
        assertNull(shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadedUrl());
        // No dialog was created, so an empty url also skips the progress dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
