/*
 * Drives FacebookSharingActivity through its share, private message and invite buttons, each time
 * reading the intent the screen started from its Robolectric shadow and checking whether the
 * screen finished. freshSdk re-initializes the Facebook SDK on the current application and clears
 * any access token before every test, and start() builds the screen with a branchLink extra. The
 * invite tests feed a login result back with receiveResult to reach the cancel and error toasts,
 * and they preset tokens to choose between the login path and the direct answer.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.talkworld.dialer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FacebookSharingActivityTest {

    private Application app;

    @Before
    public void freshSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The SDK expects network permission at startup.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        // Binding to the ads identifier service now returns false, so the SDK gets no service for
        // that action.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The SDK keeps the first test's Application; each test starts it again on its own.
        Field initialized = FacebookSdk.class.getDeclaredField("sdkInitialized");
        // Writing false to the private static flag makes sdkInitialize run its full setup again on
        // this test's application.
        initialized.setAccessible(true);
        initialized.set(null, false);
        FacebookSdk.sdkInitialize(app);
        // The invite branches depend on the current token, so none may carry over from an earlier
        // test.
        AccessToken.setCurrentAccessToken(null);
    }

    private ActivityController<FacebookSharingActivity> start() {
        return Robolectric.buildActivity(FacebookSharingActivity.class,
                new Intent().putExtra("branchLink", "https://link.example.com/app")).setup();
    }

    /**
     * The expiry is relative to now. For example, -60000 gives a token that expired a minute ago,
     * and 3600000 gives one that is valid for an hour.
     */
    private static AccessToken token(long expiresInMillis) {
        return new AccessToken("token", "1234567890", "user", Collections.<String>emptyList(), null,
                AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + expiresInMillis), null);
    }

    @Test
    public void shareButtonPostsTheLinkAndReturningClosesTheScreen() {
        ActivityController<FacebookSharingActivity> controller = start();
        FacebookSharingActivity screen = controller.get();

        ShadowView.clickOn(screen.findViewById(R.id.imageButtonFBShare));
        // The share button is expected to open the SDK's own activity, whose METHOD_ARGS bundle
        // holds a params bundle with the link, name and description.
        Intent post = shadowOf(screen).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), post.getComponent().getClassName());
        Bundle params = post.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("https://link.example.com/app", params.getString("link"));
        assertEquals(screen.getString(R.string.app_name), params.getString("name"));
        assertEquals(screen.getString(R.string.sms_content), params.getString("description"));
        assertFalse(screen.isFinishing());

        // Pausing and then resuming acts as a return from the share dialog, and the screen must
        // finish on that resume.
        controller.pause().resume();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void messengerGetsTheTextWhenInstalled() {
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        // Registering this package makes the package manager report the app as installed.
        shadowOf(app.getPackageManager()).installPackage(messenger);
        FacebookSharingActivity screen = start().get();

        ShadowView.clickOn(screen.findViewById(R.id.send_private_message_button));
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.orca", sent.getPackage());
        assertEquals(screen.getString(R.string.sms_content), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutMessengerItsStorePageOpens() {
        // Activity checking is off at first, so starting the market intent succeeds even though
        // nothing handles it.
        FacebookSharingActivity withStore = start().get();
        ShadowView.clickOn(withStore.findViewById(R.id.send_private_message_button));
        assertEquals(Uri.parse("market://details?id=com.facebook.orca"),
                shadowOf(withStore).getNextStartedActivity().getData());
        assertTrue(withStore.isFinishing());

        Uri webStore = Uri.parse("http://play.google.com/store/apps/details?id=com.facebook.orca");
        // With checkActivities on, only intents that resolve can start. Only the web store intent
        // is registered, so the market intent fails and the screen must open the web page instead.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, webStore), new ResolveInfo());
        FacebookSharingActivity withoutStore = start().get();
        ShadowView.clickOn(withoutStore.findViewById(R.id.send_private_message_button));
        assertEquals(webStore, shadowOf(withoutStore).getNextStartedActivity().getData());
        assertTrue(withoutStore.isFinishing());
    }

    @Test
    public void inviteLogsInFirstThenAnswersTheLogin() {
        FacebookSharingActivity screen = start().get();
        ShadowView.clickOn(screen.findViewById(R.id.send_invite_notification_button));
        // With no token, the invite button starts a login for a result and leaves the screen open.
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        assertFalse(screen.isFinishing());

        // A cancelled login must produce the "Cancelled." toast and close the screen.
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Cancelled.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void inviteBranchesForExpiredAndValidTokensAndLoginError() {
        // An expired token still sends the invite button to the login activity.
        AccessToken.setCurrentAccessToken(token(-60000));
        FacebookSharingActivity screen = start().get();
        ShadowView.clickOn(screen.findViewById(R.id.send_invite_notification_button));
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());

        // RESULT_OK with no data is expected to give a toast starting with "Login Error: " and to
        // finish the screen.
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Login Error: "));
        assertTrue(screen.isFinishing());

        // With a token valid for an hour, no login starts and the screen answers at once with its
        // toast.
        AccessToken.setCurrentAccessToken(token(3600000));
        FacebookSharingActivity withToken = start().get();
        ShadowView.clickOn(withToken.findViewById(R.id.send_invite_notification_button));
        assertEquals("Invitation cannot be sent.", ShadowToast.getTextOfLatestToast());
        assertTrue(withToken.isFinishing());
    }
}
