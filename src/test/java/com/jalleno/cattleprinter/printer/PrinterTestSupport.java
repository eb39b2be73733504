package com.jalleno.cattleprinter.printer;

import static com.jalleno.cattleprinter.TestSteps.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.TestSteps;

import app.util.SharedPreferencesHelper;
import locale.AppBootstrap;
import standin.printer.StandInPrinter;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the printer-area tests share: the stand-in printer on 127.0.0.1:9100 saved as the app's
 * printer, Wi-Fi up, list rows as the screen shows them, and bounded waits that run the main looper
 * while the app's worker threads talk to the stand-ins.
 */
final class PrinterTestSupport {

    private PrinterTestSupport() {
    }

    /** The stand-in printer started on 9100 with its command-line options. */
    static StandInPrinter startPrinter(String... options) throws Exception {
        File folder = Files.createTempDirectory("standin-printer").toFile();
        String[] args = new String[options.length + 2];
        args[0] = String.valueOf(StandInPrinter.DEFAULT_PORT);
        args[1] = folder.getPath();
        System.arraycopy(options, 0, args, 2, options.length);
        StandInPrinter printer = StandInPrinter.fromArgs(args);
        printer.start();
        return printer;
    }

    /** Saves the printer address as the app does (sp_printer_ip) and loads it as its start does; Wi-Fi up. */
    static void usePrinterAt(String ip) {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper.putValue(app, "sp_printer_ip", ip);
        AppBootstrap.getInstance(app).start();
        TestSteps.connectWifi();
        ShadowToast.reset();
        ShadowAlertDialog.reset();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a row of the screen's list and returns the screen it started, if any. */
    static Intent tapRow(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The value text a list row shows. */
    static String rowValue(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listView);
        View row = list.getAdapter().getView(position, null, list);
        return String.valueOf(((TextView) row.findViewById(R.id.valueTextView)).getText());
    }

    static int rowCount(Activity screen) {
        return ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount();
    }

    /** Waits until the text is shown, as a toast or in a message dialog (title or message). */
    static void waitForMessage(String text) throws InterruptedException {
        waitFor("message \"" + text + "\"", () -> {
            if (ShadowToast.showedToast(text)) return true;
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            return alert != null && alert.isShowing() && (text.equals(String.valueOf(shadowOf(alert).getMessage()))
                    || text.equals(String.valueOf(shadowOf(alert).getTitle())));
        });
    }

    /** The last message dialog, once it is showing. */
    static AlertDialog waitForAlert() throws InterruptedException {
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
