package com.jalleno.cattleprinter.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.personal_center.QuestionAnswerActivity;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNsdManager;

/** Shared steps of the printer-setup tests: waiting on the app's threads, and the outside world's side. */
final class SetupTestSupport {
    static final String PRINTER_TYPE = "_printer._tcp";

    private SetupTestSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds, for at most seconds. */
    static void waitUntil(long seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within " + seconds + " s");
            Thread.sleep(50);
        }
    }

    /** The next activity the screen started; it must be of the given class. */
    static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Presses the positive button of the latest alert, as the user would. */
    static void clickAlertOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns both location providers of this screen on or off. */
    static void location(Activity activity, boolean on) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** The Wi-Fi scan results the phone holds (Robolectric's default is null, a phone's an empty list). */
    static void wifiScan(ScanResult... results) {
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(results));
    }

    /**
     * Clicks the link of a tip text and checks the FAQ it opens: QuestionAnswerActivity with
     * question_type X1100 and the given number, showing that question.
     */
    static void assertFaqLink(Activity activity, int textId, int number, int questionText) {
        TextView view = activity.findViewById(textId);
        ClickableSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(view);
        Intent intent = started(activity, QuestionAnswerActivity.class);
        assertEquals("X1100", intent.getStringExtra("question_type"));
        assertEquals(number, intent.getIntExtra("question_number", -1));
        QuestionAnswerActivity faq = Robolectric.buildActivity(QuestionAnswerActivity.class, intent).setup().get();
        assertEquals(activity.getString(questionText), ((TextView) faq.findViewById(R.id.tv_question)).getText().toString());
    }

    /**
     * Plays the LAN for one discovery round: waits for a new _printer._tcp discovery (other than
     * previous), reports each name as found and, where the app resolves it, answers with host.
     * Returns the round's listener.
     */
    static NsdManager.DiscoveryListener answerDiscovery(NsdManager.DiscoveryListener previous, String host, String... names)
            throws Exception {
        ShadowNsdManager nsd = Shadow.extract(app().getSystemService(Context.NSD_SERVICE));
        NsdManager.DiscoveryListener[] current = new NsdManager.DiscoveryListener[1];
        waitUntil(10, () -> {
            List<NsdManager.DiscoveryListener> listeners = nsd.getDiscoveryListeners(PRINTER_TYPE);
            current[0] = listeners == null || listeners.isEmpty() ? null : listeners.get(0);
            return current[0] != null && current[0] != previous;
        });
        for (String name : names) {
            NsdServiceInfo found = new NsdServiceInfo();
            found.setServiceName(name);
            found.setServiceType(PRINTER_TYPE + ".");
            current[0].onServiceFound(found);
            List<NsdManager.ResolveListener> resolvers = nsd.getResolveListeners(found);
            if (resolvers != null && !resolvers.isEmpty()) {
                NsdServiceInfo resolved = new NsdServiceInfo();
                resolved.setServiceName(name);
                resolved.setServiceType(PRINTER_TYPE + ".");
                resolved.setHost(InetAddress.getByName(host));
                resolved.setPort(9100);
                resolvers.get(0).onServiceResolved(resolved);
            }
        }
        return current[0];
    }
}
