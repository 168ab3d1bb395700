/*
 * Web page screen for recharging. onCreate sets up a WebView with JavaScript enabled and a wide,
 * zoomed-out layout, takes the header from pageTitle, and loads url if it is not empty. Its
 * WebViewClient keeps link clicks inside the view and hides the loading dialog when a page
 * finishes.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talkworld.dialer.R;

public class RechargeWEBActivity extends Activity {

    private WebView webView;
    private ProgressDialog progressDialog;

    /**
     * These are static and read in onCreate, so url and pageTitle must hold values before this
     * activity starts. An empty url shows the screen with nothing loaded and no progress dialog.
     */
    static String title = "";
    static String url = "";
    public static String pageTitle = "";
    TextView pageTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recharge_web_activity);

        this.webView = findViewById(R.id.webView1);
        this.webView.setWebViewClient(new RechargeWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDefaultTextEncodingName("utf-8");
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setBuiltInZoomControls(true);

        pageTitleView = findViewById(R.id.page_title);
        // An empty pageTitle falls back to a fixed heading.
        if(pageTitle.length()>0)
            pageTitleView.setText(pageTitle);
        else
            pageTitleView.setText("Recharge on Web");



        try{
            if (url.length() > 0) {
                System.out.println("inside if url = " + url);
                showProgress();
                webView.loadUrl(url);
            }

            else
            {
                System.out.println("errorrrrr");
            }

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void showProgress() {
        progressDialog = ProgressDialog.show(this, "", "Loading..", true);
        progressDialog.setCancelable(true);
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private class RechargeWebViewClient extends WebViewClient {

        /**
         * Loads every clicked link in this same WebView. Returning true stops the system from
         * handing the link to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("onPageFinished");
            // Runs for each finished page. hideProgress nulls the dialog on the first call, so
            // later calls do nothing.
            hideProgress();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            System.out.println("onReceivedSslError");
        }
    }
}
