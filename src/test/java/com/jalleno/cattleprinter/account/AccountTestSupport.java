package com.jalleno.cattleprinter.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.ListView;

import app.util.ApiServiceFactory;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.server.StandInServer;

/** Shared by the account and template tests: the stand-in server, polling, list clicks. */
final class AccountTestSupport {

    private AccountTestSupport() {
    }

    /**
     * Starts the stand-in server on a free port of 127.0.0.1 and points the app at it. The device's
     * mobile data (Robolectric's active network) gets its cellular capability, so the app's network
     * requests are answered at once.
     */
    static StandInServer startServer() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), cellular);
        StandInServer server = new StandInServer(0);
        server.start();
        System.setProperty(ApiServiceFactory.BASE_URL_PROPERTY, server.getBaseUrl());
        System.setProperty(ApiServiceFactory.TEMPLATE_URL_PROPERTY, server.getTemplateBaseUrl());
        ApiServiceFactory.service = null;
        return server;
    }

    static void stopServer(StandInServer server) {
        server.stop();
        System.clearProperty(ApiServiceFactory.BASE_URL_PROPERTY);
        System.clearProperty(ApiServiceFactory.TEMPLATE_URL_PROPERTY);
        ApiServiceFactory.service = null;
    }

    /**
     * Lets the main looper and the app's threads run until the condition holds (at most ~10 s).
     * The looper's clock moves on with each round, so the network request's time-out can pass.
     */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Clicks a row of a list, as a tap on it does. */
    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }
}
