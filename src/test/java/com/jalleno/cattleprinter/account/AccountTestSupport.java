package com.jalleno.cattleprinter.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.ListView;

import app.util.ApiServiceFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.server.StandInServer;

/** Shared by the account and template tests: the stand-in server, polling, list clicks, a gallery. */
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

    /**
     * The gallery for the tests (register it with Robolectric.buildContentProvider(...).create(MediaStore.AUTHORITY)):
     * the rows in SQLite, each image in a file of the app's cache.
     */
    public static final class MediaStoreStandIn extends ContentProvider {
        private SQLiteDatabase rows;

        @Override
        public boolean onCreate() {
            rows = SQLiteDatabase.create(null);
            rows.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, mime_type TEXT, relative_path TEXT)");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, rows.insert("images", null, values));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return rows.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(uri));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return rows.delete("images", "_id = ?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
