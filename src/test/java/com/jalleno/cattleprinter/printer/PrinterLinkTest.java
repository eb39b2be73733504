/*
 * Robolectric tests of the printer link at two levels: PrinterQuery status and device-info queries
 * parsed from what the in-process StandInPrinter replies, and print jobs sent through
 * PrinterNativeClass with startJob, startPage, printEnd and printCancel. Each test starts its own
 * printer through PrinterTestSupport.startPrinter with command-line options, and @After stops it.
 * Query results carry a code: 0 with a parsed status on success, -5 when the reply is missing or
 * lacks a marker, and -6 for an address that cannot be valid, and the query lock is checked to be
 * free after each failure. One further test checks that the home screen's status thread ends when
 * the screen is destroyed.
 */
package com.jalleno.cattleprinter.printer;

import static com.jalleno.cattleprinter.printer.PrinterTestSupport.startPrinter;
import static com.jalleno.cattleprinter.TestSteps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import app.printer.query.PrinterQuery;
import com.jalleno.cattleprinter.ui.MainActivity;
import com.xprint.sdk.PrinterNativeClass;
import model.PrinterResult;
import model.PrinterStatus;
import standin.printer.StandInPrinter;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Issue 4, the printer link: PJL status queries through PrinterQuery/PrinterClient and print jobs
 * through the SDK, against the stand-in printer in-process (started with its README options).
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterLinkTest {

    /**
     * The loopback host that every query and job in this class uses.
     */
    private static final String LOCAL = "127.0.0.1";
    private StandInPrinter printer;

    @After
    public void stopPrinter() {
        if (printer != null) printer.stop();
    }

    /**
     * Fails the test unless the query returned code 0, then hands back the parsed status.
     */
    private PrinterStatus status() {
        PrinterResult result = PrinterQuery.queryStatus(LOCAL);
        assertEquals(0, result.code);
        return result.status;
    }

    @Test
    public void statusQueryIsParsedFromWhatThePrinterReports() throws Exception {
        // Options: paper out, cyan low, black empty, battery discharging at 40 percent.
        printer = startPrinter("--paper-out", "--ink-low=C", "--ink-empty=K", "--battery=DISCHARGE,40");
        PrinterStatus s = status();
        // The expected values follow the field order of the second array, from deviceState to
        // batteryPercent.
        assertArrayEquals(new int[]{3, 16, 1, 8, 0, 75, 1, 15, 2, 0, 0, 40},
                new int[]{s.deviceState, s.deviceCode, s.cyanState, s.cyanPercent, s.magentaState, s.magentaPercent,
                        s.yellowState, s.yellowPercent, s.blackState, s.blackPercent, s.batteryState, s.batteryPercent});
        // Each printer is stopped before the next one starts on the same port with new options.
        printer.stop();

        printer = startPrinter("--battery=NONE");
        assertEquals(3, status().batteryState);
        printer.stop();

        printer = startPrinter();
        s = status();
        assertEquals(1, s.deviceState);
        // With no battery option the battery state is 1, unlike the 3 that --battery=NONE gives.
        assertEquals(1, s.batteryState);
        printer.stop();

        // a printer that answers nothing
        printer = startPrinter("--silent");
        // A printer that never answers gives -5, and the lock is still released.
        assertEquals(-5, PrinterQuery.queryStatus(LOCAL).code);
        assertFalse(PrinterQuery.queryLock.isLocked());
    }

    @Test
    public void replyWithoutAMarkerOrBadAddressIsRefused() throws Exception {
        printer = startPrinter();
        // Leaving out the battery marker makes both the status query and the device-info query
        // refuse the reply.
        printer.omitted.add("BATTERY STATUS");
        assertEquals(-5, PrinterQuery.queryStatus(LOCAL).code);
        assertEquals(-5, PrinterQuery.queryDeviceInfo(LOCAL).code);
        assertFalse(PrinterQuery.queryLock.isLocked());

        // Cleared so the final check proves that a bad address never reaches the printer.
        printer.received.clear();
        // An octet of 256 is rejected with -6 before anything is sent.
        assertEquals(-6, PrinterQuery.queryStatus("256.1.1.1").code);
        assertEquals(-6, PrinterQuery.queryDeviceInfo("256.1.1.1").code);
        assertTrue(printer.received.isEmpty());
    }

    @Test
    public void twoPagePrintJobArrivesAsTwoPngs() throws Exception {
        printer = startPrinter();
        Bitmap first = page(300, 420, Color.RED);
        Bitmap second = page(240, 180, Color.BLUE);
        // The job announces two pages, which the printer records as totalPages.
        assertEquals(0, PrinterNativeClass.startJob(LOCAL, 9100, 1, 300, 300, 2, 1, 0));
        assertEquals(0, PrinterNativeClass.startPage(first, 1, 0, 1, 0, 0));
        assertEquals(0, PrinterNativeClass.startPage(second, 2, 0, 1, 0, 0));
        assertEquals(0, PrinterNativeClass.printEnd());
        // The printer takes the job on its own thread, so the test waits until the job is marked
        // finished.
        waitFor("the job", () -> printer.jobs.size() == 1 && printer.jobs.get(0).finished);

        StandInPrinter.Job job = printer.jobs.get(0);
        assertTrue(job.completed);
        assertEquals(2, job.totalPages);
        assertEquals(2, job.pages.size());
        Bitmap[] sent = {first, second};
        // Each page is saved as a PNG file with the same size as the bitmap that was sent.
        for (int i = 0; i < 2; i++) {
            File file = job.pages.get(i).file;
            assertTrue(file.getName().endsWith(".png"));
            Bitmap png = BitmapFactory.decodeFile(file.getPath());
            assertEquals(sent[i].getWidth(), png.getWidth());
            assertEquals(sent[i].getHeight(), png.getHeight());
        }
    }

    @Test
    public void cancelledJobReturnsOne() throws Exception {
        printer = startPrinter();
        assertEquals(0, PrinterNativeClass.startJob(LOCAL, 9100, 1, 300, 300, 2, 1, 0));
        assertEquals(0, PrinterNativeClass.startPage(page(100, 100, Color.GREEN), 1, 0, 1, 0, 0));
        PrinterNativeClass.printCancel();
        // After printCancel the next startPage returns 1, and the job ends finished but not
        // completed.
        assertEquals(1, PrinterNativeClass.startPage(page(100, 100, Color.GREEN), 2, 0, 1, 0, 0));
        waitFor("the job to break off", () -> printer.jobs.size() == 1 && printer.jobs.get(0).finished);
        assertFalse(printer.jobs.get(0).completed);
    }

    @Test
    public void statusPollerEndsWithTheHomeScreen() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() runs the home screen through resume, so its status thread is already in place
        // here.
        Thread poller = home.get().statusThread;
        home.pause().stop().destroy();
        // Waits at most five seconds for the thread to end after destroy.
        poller.join(5000);
        assertFalse(poller.isAlive());
    }

    /**
     * Builds a bitmap page of one colour for the print jobs.
     */
    private static Bitmap page(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
