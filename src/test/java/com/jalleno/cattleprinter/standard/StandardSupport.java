package com.jalleno.cattleprinter.standard;

import static com.jalleno.cattleprinter.TestSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalleno.cattleprinter.R;

import app.util.SharedPreferencesHelper;
import base.PrintActivityBase;
import config.AppConfig;
import standin.printer.StandInPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the standard-photo and certificate tests. */
final class StandardSupport {
    private StandardSupport() {
    }

    static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    static boolean toasted(int id) {
        return text(id).equals(ShadowToast.getTextOfLatestToast());
    }

    /** A JPEG of w x h, left half red and right half blue. */
    static File jpeg(File file, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        canvas.clipRect(w / 2, 0, w, h);
        canvas.drawColor(Color.BLUE);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    static boolean reddish(int pixel) {
        return Color.red(pixel) > 160 && Color.blue(pixel) < 100;
    }

    static boolean bluish(int pixel) {
        return Color.blue(pixel) > 160 && Color.red(pixel) < 100;
    }

    /** The stand-in printer on 127.0.0.1:9100, which the app is pointed at. */
    static StandInPrinter startPrinter() throws Exception {
        StandInPrinter printer = new StandInPrinter(StandInPrinter.DEFAULT_PORT, null);
        printer.start();
        SharedPreferencesHelper.putValue(RuntimeEnvironment.getApplication(), "sp_printer_ip", "127.0.0.1");
        AppConfig.printerIp = "127.0.0.1";
        return printer;
    }

    /** Clicks print and lets the Wi-Fi request time out, so the status query runs. */
    static void clickPrint(PrintActivityBase activity) {
        activity.printButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
    }

    /** Waits for the low-ink question the status gate asks; returns its Print button. */
    static View lowInkPrintButton(String message) throws InterruptedException {
        waitFor("low-ink dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
    }

    /** The one page of the printer's last finished job, checked for its size in pixels. */
    static Bitmap printedPage(StandInPrinter printer, int width, int height) throws InterruptedException {
        waitFor("job at the printer", () -> !printer.jobs.isEmpty() && printer.jobs.get(0).finished);
        StandInPrinter.Job job = printer.jobs.get(0);
        assertTrue(job.completed);
        assertEquals(1, job.pages.size());
        byte[] png = job.pages.get(0).png;
        Bitmap page = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(width + "x" + height, page.getWidth() + "x" + page.getHeight());
        return page;
    }

    /**
     * Prints through the low-ink question, but first stops the printer and leaves 127.0.0.1:9100
     * listening with a full accept queue, so the job hangs in connect; cancels its progress dialog
     * there and waits for the screen to report the cancel.
     */
    static void cancelWhileConnecting(StandInPrinter printer, PrintActivityBase activity, String lowInk) throws Exception {
        clickPrint(activity);
        View print = lowInkPrintButton(lowInk);
        printer.stop();
        try (ServerSocket blocker = new ServerSocket()) {
            blocker.setReuseAddress(true);
            blocker.bind(new InetSocketAddress("127.0.0.1", StandInPrinter.DEFAULT_PORT), 1);
            Socket[] fill = {new Socket(), new Socket()};
            for (Socket s : fill) {
                try {
                    s.connect(blocker.getLocalSocketAddress(), 1000);
                } catch (IOException full) {
                    // the queue is full already
                }
            }
            print.performClick();
            waitFor("job connecting", () -> Thread.getAllStackTraces().values().stream().anyMatch(stack ->
                    Arrays.stream(stack).anyMatch(f -> f.getMethodName().equals("startJob"))
                    && Arrays.stream(stack).anyMatch(f -> f.getMethodName().equals("connect"))));
            ShadowDialog.getLatestDialog().onBackPressed();
            waitFor("canceling dialog", () -> activity.cancelingDialog != null);
            TextView canceling = activity.cancelingDialog.findViewById(R.id.tipTextView);
            assertEquals(text(R.string.print_canceling), canceling.getText().toString());
            waitFor("cancel reported", () -> toasted(R.string.print_cancel_success));
            assertTrue(!activity.cancelingDialog.isShowing());
            for (Socket s : fill) s.close();
        }
    }

    /** Lengths of the printed (opaque, not white) runs along one row or column. */
    static List<Integer> runs(Bitmap page, boolean across, int at) {
        ArrayList<Integer> runs = new ArrayList<>();
        int n = across ? page.getWidth() : page.getHeight();
        int length = 0;
        for (int i = 0; i <= n; i++) {
            int p = i < n ? (across ? page.getPixel(i, at) : page.getPixel(at, i)) : 0;
            boolean ink = (p >>> 24) > 128 && ((p >> 16 & 0xff) < 200 || (p >> 8 & 0xff) < 200 || (p & 0xff) < 200);
            if (ink) {
                length++;
            } else if (length > 0) {
                runs.add(length);
                length = 0;
            }
        }
        return runs;
    }

    /** Checks that runs holds count runs, each length long to within 3 px. */
    static void assertRuns(List<Integer> runs, int count, int length) {
        assertEquals(runs.toString(), count, runs.size());
        for (int run : runs) assertEquals(runs.toString(), length, run, 3);
    }
}
