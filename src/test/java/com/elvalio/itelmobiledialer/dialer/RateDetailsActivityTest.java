/*
 * Runs RateDetailsActivity against a local rate server process, started once for the class from a
 * temporary rates file. The tests check the listed rates, the empty-list message, and the balance
 * and registration indicators. Before building each screen, startRates stores a username and the
 * server address in the "MobileDialer" preferences. It then steps the main looper until the
 * progress dialog closes. The balance test also sets ITelMobileDialerGUI.balance and
 * SIPProvider.registered before the screen starts.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.talkworld.dialer.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RateDetailsActivityTest {

    private static Process rateServer;
    private static String rateServerAddress;

    @BeforeClass
    public static void startRateServer() throws Exception {
        File rates = File.createTempFile("rates", ".csv");
        rates.deleteOnExit();
        // Two names begin with "United", and Turkey has two records, the second of which has no
        // rate field.
        Files.write(rates.toPath(), Arrays.asList(
                "44,United Kingdom,0.02", "1,United States,0.01", "90,Turkey,0.03", "90,Turkey Mobile"));
        // The server runs on the running JVM's own java launcher, and port 0 lets the system pick
        // a free port. Error output is merged into standard output, so the first line read is
        // whatever the process prints first.
        rateServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/RateServer.java", "0", rates.getPath()).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(rateServer.getInputStream())).readLine();
        rateServerAddress = "127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1);
    }

    @AfterClass
    public static void stopRateServer() {
        // The server process must not outlive the test run.
        rateServer.destroy();
    }

    private static RateDetailsActivity startRates(String server, String countryName) throws Exception {
        // commit writes synchronously, so the values are stored before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
                .putString("username", "alice").putString("rateServer", server).commit();
        RateDetailsActivity screen = Robolectric.buildActivity(RateDetailsActivity.class,
                new Intent().putExtra("countryName", countryName)).setup().get();
        // This allows up to 500 rounds of 20 ms, about ten seconds. Sleeping lets the background
        // request progress, and idling runs the work it posted to the main thread.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    private static boolean emptyMessageShown(RateDetailsActivity screen) {
        return screen.findViewById(R.id.emptyListText).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsTheRatesOfTheCountryAskedAndBackCloses() throws Exception {
        // "United" matches both United records. The title shows the query exactly as given, and
        // the rows follow file order, so United States is row 1.
        RateDetailsActivity screen = startRates(rateServerAddress, "United");

        assertEquals("United", ((TextView) screen.findViewById(R.id.country_name)).getText().toString());
        ListView list = screen.findViewById(R.id.rates_list);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, list);
        assertEquals("United States", ((TextView) row.findViewById(R.id.country_name)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.country_code)).getText().toString());
        assertEquals("0.01", ((TextView) row.findViewById(R.id.call_rate)).getText().toString());
        assertFalse(emptyMessageShown(screen));

        screen.findViewById(R.id.imageIconBack).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void showsTheEmptyListMessageWhenNoRateCanBeListed() throws Exception {
        // No record matches this name, so the list is empty. The long title is expected at 18sp,
        // converted with the screen's display metrics.
        RateDetailsActivity unknown = startRates(rateServerAddress, "Republic of Nowhere Islands");
        assertTrue(emptyMessageShown(unknown));
        float eighteenSp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                unknown.getResources().getDisplayMetrics());
        assertEquals(eighteenSp, ((TextView) unknown.findViewById(R.id.country_name)).getTextSize(), 0.01f);

        // Nothing listens on port 1 of the local host, so the request fails and the empty message
        // must appear.
        assertTrue(emptyMessageShown(startRates("127.0.0.1:1", "United Kingdom")));

        RateDetailsActivity shortRecord = startRates(rateServerAddress, "Turkey");
        assertTrue(emptyMessageShown(shortRecord));
        // Both Turkey records come back, but only one row is listed, and the empty message is
        // shown as well.
        assertEquals(1, ((ListView) shortRecord.findViewById(R.id.rates_list)).getAdapter().getCount());
    }

    @Test
    public void showsTheBalanceAndRegistrationAndFollowsTheirBroadcasts() throws Exception {
        // These statics are read when the screen starts, so they must be set before startRates.
        // "France" matches no record, so only the header indicators matter here.
        ITelMobileDialerGUI.balance = "$5.00";
        SIPProvider.registered = true;
        RateDetailsActivity screen = startRates(rateServerAddress, "France");
        TextView info = screen.findViewById(R.id.info);
        View status = screen.findViewById(R.id.registration_status);
        assertEquals("$5.00", info.getText().toString());
        assertEquals(R.drawable.active, shadowOf(status.getBackground()).getCreatedFromResId());

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(screen);
        broadcasts.sendBroadcast(new Intent("com.elvalio.dialer.dialpad_intent_filter")
                .putExtra("com.elvalio.itelmobiledialer.message.update_balance", "$4.25"));
        broadcasts.sendBroadcast(new Intent("com.elvalio.dialer.dialpad_intent_filter")
                .putExtra("com.elvalio.itelmobiledialer.message.update_registration_image", false));
        // LocalBroadcastManager delivers sendBroadcast through a main-thread handler, so the
        // receivers run only when the looper idles.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("$4.25", info.getText().toString());
        assertEquals(R.drawable.inactive, shadowOf(status.getBackground()).getCreatedFromResId());
    }
}
