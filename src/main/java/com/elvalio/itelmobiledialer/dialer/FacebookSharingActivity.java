/*
 * Screen offering three ways to spread the app through the Facebook SDK: posting a link with the
 * SDK share button, sending text to the com.facebook.orca package (or opening its store page), and
 * an app invite that first logs in when there is no valid token. onCreate initializes the SDK and
 * reads the link from the "branchLink" extra. setupShare then creates one CallbackManager for
 * share and login results and wires up the buttons. onActivityResult hands every result to that
 * manager, which is how the callbacks fire. Most paths finish the activity directly. The link
 * share instead sets shareRequested, and the screen closes when it resumes.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareButton;
import com.facebook.share.widget.ShareDialog;
import com.talkworld.dialer.R;

import java.util.Arrays;

public class FacebookSharingActivity extends Activity {

    private CallbackManager callbackManager;
    private TextView shareTextView, privateMessageButton, inviteButton;
    private ShareDialog shareDialog;
    private AppInviteContent appInviteContent;
    private ShareLinkContent shareLinkContent;
    /**
     * Static, so the action waiting on login outlives this instance. sendInvite sets it to 2, and
     * the login callback reads it.
     */
    private static int pendingAction;
    /**
     * Token from the last successful login. sendInvite checks the SDK's current token, not this
     * field.
     */
    private static AccessToken accessToken;
    /**
     * Set when the share button is tapped. onResume then closes the screen once the share flow
     * returns here.
     */
    public boolean shareRequested;
    String branchLink = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The SDK is initialized before setContentView because the layout holds the SDK's
        // ShareButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_facebook);

        // This value becomes the link URL that shareLink puts on the share button.
        branchLink = getIntent().getStringExtra("branchLink");

        System.out.println("facebookBranchLink = "+branchLink);

        shareRequested = false;

        shareButton = findViewById(R.id.imageButtonFBShare);
        shareButton.setBackgroundResource(R.drawable.btn_facebook_items_back);
        shareButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Enabled before it holds content, so that its tap can set the link content it then posts.
        shareButton.setEnabled(true);
        // Must come after the shareButton lookup, because setupShare registers a callback on
        // shareButton.
        setupShare();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs on first start, when the flag is still false. So only a return after
        // tapping share closes the screen.
        if (shareRequested) {
            shareRequested = false;
            finish();
        }
    }

    ShareButton shareButton;

    /**
     * Title and description come from string resources; the URL comes from branchLink.
     */
    public void shareLink() {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(branchLink))
                .setContentTitle(getString(R.string.app_name))
                .setContentDescription(getString(R.string.sms_content))
                .build();

        shareButton.setShareContent(content);
    }

    /**
     * Both paths finish the screen right after starting the other activity.
     */
    private void shareViaMessenger() {
        if (isPackageInstalled("com.facebook.orca")) {
            sendMessengerIntent();
        } else {
            openStore("com.facebook.orca");
        }
        finish();
    }

    /**
     * Without a usable token, this records action 2 and starts a read-permission login. The login
     * callback then calls this method again. With the new token it takes the second branch, shows
     * the invite dialog if the SDK allows it, and finishes.
     */
    private void sendInvite() {
        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {
            pendingAction = 2;
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
        } else {
            if (AppInviteDialog.canShow()) {
                AppInviteDialog.show(this, appInviteContent);
            } else {
                showToast("Invitation cannot be sent.");
            }
            finish();
        }
    }

    private void setupShare(){
        FacebookSdk.sdkInitialize(getApplicationContext());
        // One manager receives both share and login results. onActivityResult must pass results to
        // it, or none of the callbacks below run.
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (result.getPostId() != null) {
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                showToast("Post Error: " + error.getMessage());
            }
        });

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                accessToken = loginResult.getAccessToken();
                // Action 1 puts the stored link content on the share button. Action 2 reruns
                // sendInvite with the new token.
                if (pendingAction == 1) {
                    shareAppLink();
                } else if (pendingAction == 2) {
                    sendInvite();
                }
                finish();
            }

            @Override
            public void onCancel() {
                showToast("Cancelled.");
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                showToast("Login Error: " + error.getMessage());
                finish();
            }
        });

        // Same id as shareButton, so the click listener below is attached to the share button
        // itself.
        shareTextView = findViewById(R.id.imageButtonFBShare);
        privateMessageButton = findViewById(R.id.send_private_message_button);
        inviteButton = findViewById(R.id.send_invite_notification_button);

        appInviteContent = new AppInviteContent.Builder()
                .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                .setPreviewImageUrl("http://203.0.113.10/512X512.png")
                .build();



        shareLinkContent = new ShareLinkContent.Builder()
                .setContentTitle(getString(R.string.app_name))
                .setContentDescription(getString(R.string.sms_content).replaceAll("name", getString(R.string.app_name)))
                .setImageUrl(Uri.parse("http://203.0.113.10/512X512.png"))
                .build();

        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareRequested = true;
                shareLink();
            }
        });

        privateMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareViaMessenger();
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvite();
            }
        });

        // A second registration on the same manager, for shares made through the button rather
        // than through shareDialog.
        shareButton.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (result.getPostId() != null) {
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                showToast("Post Error: " + error.getMessage());
            }
        });
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void shareAppLink() {
        shareButton.setShareContent(shareLinkContent);
    }

    private void sendMessengerIntent() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.setPackage("com.facebook.orca");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sms_content));
        // CLEAR_TOP together with SINGLE_TOP reuses a running instance of the target activity in
        // the task instead of stacking a new one on top.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(shareIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needed so that login and share results reach the callbacks registered in setupShare.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // that maps to false.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void openStore(String appPackageName){
        try {
            // The market: scheme is tried first. When no app handles it, startActivity throws
            // ActivityNotFoundException and the web store page opens instead.
            openUrl("market://details?id=" + appPackageName);
        } catch (ActivityNotFoundException anfe) {
            openUrl("http://play.google.com/store/apps/details?id=" + appPackageName);
        }
    }

    private void openUrl(String url){
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(myIntent);
    }
}
