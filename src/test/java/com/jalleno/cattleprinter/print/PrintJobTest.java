/*
 * Prints through PhotoPrintActivity and AlbumPrintActivity onto a StandInPrinter that
 * PrintTestKit.startPrinter starts before each test and tearDown stops. job() presses a button,
 * waits until the printer holds a finished job and the success toast appears, then checks that the
 * job completed and the screen's networkManager callback is cleared. The tests decode the PNG
 * pages the printer received to check page size and colours, show that the status check refuses to
 * print on certain printer states, and that cancelling the progress dialog leaves the printer with
 * an unfinished job.
 */
package com.jalleno.cattleprinter.print;

import static com.jalleno.cattleprinter.print.PrintTestKit.choose;
import static com.jalleno.cattleprinter.print.PrintTestKit.confirm;
import static com.jalleno.cattleprinter.print.PrintTestKit.idle;
import static com.jalleno.cattleprinter.print.PrintTestKit.openSettings;
import static com.jalleno.cattleprinter.print.PrintTestKit.photo;
import static com.jalleno.cattleprinter.TestSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.AlbumPrintActivity;
import com.jalleno.cattleprinter.ui.PhotoPrintActivity;
import com.jalleno.cattleprinter.ui.PrintSettingsActivity;

import base.PrintActivityBase;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.printer.StandInPrinter;

/** Issue 7: a camera photo and album photos printed on the stand-in printer; the status gate; cancel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new printer for every test, so the jobs list starts empty.
     */
    private StandInPrinter printer;

    @Before
    public void setUp() throws Exception {
        printer = PrintTestKit.startPrinter();
    }

    @After
    public void tearDown() {
        printer.stop();
    }

    private ActivityController<PhotoPrintActivity> photoScreen(File cacheDir) throws Exception {
        // as MainActivity hands on a camera photo
        String path = photo(cacheDir, "camera.png", 300, 200, Color.RED);
        // "picCacheDir" names the directory the screen clears when destroyed; the camera photo is
        // written into it.
        Intent intent = new Intent(app, PhotoPrintActivity.class).putExtra("picCacheDir", cacheDir).putExtra("photoPath", path);
        return Robolectric.buildActivity(PhotoPrintActivity.class, intent).setup();
    }

    private AlbumPrintActivity albumScreen() throws Exception {
        File dir = new File(app.getFilesDir(), "photos");
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(
                photo(dir, "red.png", 200, 300, Color.RED), photo(dir, "blue.png", 300, 200, Color.BLUE)));
        Intent intent = new Intent(app, AlbumPrintActivity.class).putStringArrayListExtra("selectPhotos", paths);
        return Robolectric.buildActivity(AlbumPrintActivity.class, intent).setup().get();
    }

    /** Presses `press` and returns the job the printer then took in whole. */
    private StandInPrinter.Job job(PrintActivityBase screen, View press) throws Exception {
        // The job at index `before` is the one this press made, even when earlier presses in the
        // same test left jobs in the list.
        int before = printer.jobs.size();
        press.performClick();
        waitFor("a finished job", () -> printer.jobs.size() > before && printer.jobs.get(before).finished);
        waitFor("the sent toast", () -> screen.getString(R.string.data_send_success).equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so the next job's toast wait cannot be satisfied by this toast.
        ShadowToast.reset();
        StandInPrinter.Job job = printer.jobs.get(before);
        assertTrue(job.completed);
        // A null callback shows the screen released its hold on the network manager after sending.
        assertNull("hold released", screen.networkManager.callback);
        return job;
    }

    private static Bitmap png(StandInPrinter.Job job, int page) {
        byte[] png = job.pages.get(page).png;
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void cameraPhotoAfterInkLowConfirmArrivesAsOnePageOfThePaperAtTheJobResolution() throws Exception {
        // Yellow ink reported LOW at level 10 makes the screen ask the ink_low_tip0 question
        // first; no job reaches the printer until the positive button is pressed.
        printer.setInk('Y', "LOW", 10);
        File cacheDir = new File(app.getCacheDir(), "camera");
        ActivityController<PhotoPrintActivity> controller = photoScreen(cacheDir);
        PhotoPrintActivity screen = controller.get();
        assertEquals("1/1", screen.pageText.getText().toString());

        screen.printButton.performClick();
        waitFor("the ink-low question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.ink_low_tip0), shadowOf(ask).getMessage().toString());
        assertTrue(printer.jobs.isEmpty());
        StandInPrinter.Job job = job(screen, ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, job.totalPages);
        assertEquals(1, job.pages.size());
        Bitmap page = png(job, 0);
        // 4x6 in (102 x 152 mm), borderless, photo quality: the page is the paper at the job's dpi
        assertEquals((int) (102 / 25.4 * job.xDpi), page.getWidth());
        assertEquals((int) (152 / 25.4 * job.yDpi), page.getHeight());
        // The 300 x 200 red photo covers the centre of the borderless page.
        assertEquals(Color.RED, page.getPixel(page.getWidth() / 2, page.getHeight() / 2));

        controller.pause().stop().destroy();
        // Destroying the screen must empty the directory, including camera.png that was written
        // into it.
        assertEquals("picCacheDir emptied", 0, cacheDir.list().length);
    }

    @Test
    public void albumTwoPhotosMakeTwoPagesAtOneUpAndOneSheetAtTwoUp() throws Exception {
        AlbumPrintActivity album = albumScreen();
        assertEquals("1/2", album.pageText.getText().toString());
        album.nextButton.performClick();
        assertEquals("2/2", album.pageText.getText().toString());

        // At one photo per sheet the two photos arrive as two pages in selection order, red first.
        StandInPrinter.Job oneUp = job(album, album.printButton);
        assertEquals(2, oneUp.totalPages);
        assertEquals(2, oneUp.pages.size());
        assertEquals(Color.RED, png(oneUp, 0).getPixel(100, 100));
        assertEquals(Color.BLUE, png(oneUp, 1).getPixel(100, 100));

        // the settings round trip: request 1 with printParameter/currentModule, back to a redrawn preview
        PrintSettingsActivity settings = openSettings(album);
        choose(settings, 10, 1);
        confirm(settings, album);
        // After the settings round trip the two photos share one sheet, so the page count drops to
        // 1/1 and the preview shows red in its upper quarter and blue in its lower quarter.
        assertEquals(2, album.itemsPerSheet);
        assertEquals("1/1", album.pageText.getText().toString());
        Bitmap preview = ((BitmapDrawable) album.previewImage.getDrawable()).getBitmap();
        assertEquals(Color.RED, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 4));
        assertEquals(Color.BLUE, preview.getPixel(preview.getWidth() / 2, preview.getHeight() * 3 / 4));

        StandInPrinter.Job twoUp = job(album, album.printButton);
        assertEquals(1, twoUp.totalPages);
        assertEquals(1, twoUp.pages.size());
        // The single page is sent with a pageScale of 2 and holds both photos in the same top and
        // bottom arrangement as the preview.
        assertEquals(2, twoUp.pages.get(0).pageScale);
        Bitmap sheet = png(twoUp, 0);
        assertEquals(Color.RED, sheet.getPixel(sheet.getWidth() / 2, sheet.getHeight() / 4));
        assertEquals(Color.BLUE, sheet.getPixel(sheet.getWidth() / 2, sheet.getHeight() * 3 / 4));
    }

    @Test
    public void statusGateStopsOnPaperOutNoCartridgeMotorFailAndEmptyInk() throws Exception {
        // Both screens go through four cases each; the status codes and the message array are
        // paired by index.
        PrintActivityBase[] screens = {photoScreen(new File(app.getCacheDir(), "camera")).get(), albumScreen()};
        int[] messages = {R.string.paper_shortage, R.string.ink_cartridge_not_installed, R.string.motor_return_fail, R.string.ink_exhaust_tip0};
        for (PrintActivityBase screen : screens) {
            for (int i = 0; i < messages.length; i++) {
                // Both settings are changed under the printer's lock, as one update.
                synchronized (printer) {
                    // The first three cases report ERROR with a code; the fourth reports READY
                    // with code 0 but black ink ZERO at level 0, which must show ink_exhaust_tip0.
                    printer.setDeviceStatus(i < 3 ? "ERROR" : "READY", new int[]{16, 48, 130, 0}[i]);
                    printer.setInk('K', i == 3 ? "ZERO" : "NORMAL", i == 3 ? 0 : 80);
                }
                // Cleared so the wait sees only the dialog from this click.
                ShadowAlertDialog.reset();
                screen.printButton.performClick();
                waitFor("the gate's message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
                assertEquals(screen.getString(messages[i]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
                assertNull("hold released", screen.networkManager.callback);
            }
        }
        // None of the eight clicks may send a job.
        assertTrue(printer.jobs.isEmpty());
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheJob() throws Exception {
        // a noise photo makes a page PNG larger than the socket buffers, so its sending is still under way
        File dir = new File(app.getFilesDir(), "noise");
        String noise = photo(dir, "noise.png", 1800, 2400, 0);
        Intent photoIntent = new Intent(app, PhotoPrintActivity.class).putExtra("photoPath", noise);
        // Neither intent names a picCacheDir; the album gets the same photo twice.
        Intent albumIntent = new Intent(app, AlbumPrintActivity.class).putStringArrayListExtra("selectPhotos", new ArrayList<>(Arrays.asList(noise, noise)));
        PrintActivityBase[] screens = {Robolectric.buildActivity(PhotoPrintActivity.class, photoIntent).setup().get(),
                Robolectric.buildActivity(AlbumPrintActivity.class, albumIntent).setup().get()};
        for (PrintActivityBase screen : screens) {
            // Job headers are counted from the received lines, which show a job has started before
            // printer.jobs holds a finished entry.
            int jobsBefore = jobHeaders();
            screen.printButton.performClick();
            Dialog progress = null;
            // Up to 400 rounds, 25 ms apart, look for a showing dialog with a cancel listener,
            // taken to be the progress dialog; it is cancelled only after the job header has
            // reached the printer.
            for (int i = 0; i < 400 && progress == null; i++) {
                synchronized (printer) { // while held, the printer takes in no job data
                    idle();
                    Dialog shown = ShadowDialog.getLatestDialog();
                    if (shown != null && shown.isShowing() && shadowOf(shown).getOnCancelListener() != null) {
                        progress = shown;
                        waitFor("the job to reach the printer", () -> jobHeaders() > jobsBefore);
                        progress.cancel();
                        idle();
                    }
                }
                Thread.sleep(25);
            }
            waitFor("the cancel toast", () -> screen.getString(R.string.print_cancel_success).equals(ShadowToast.getTextOfLatestToast()));
            // Exactly one new job must be recorded, finished but not completed, and the canceling
            // dialog must be gone with the hold released.
            waitFor("the printer to drop the job", () -> printer.jobs.size() == jobsBefore + 1 && printer.jobs.get(jobsBefore).finished);
            assertFalse(printer.jobs.get(jobsBefore).completed);
            assertFalse(screen.cancelingDialog.isShowing());
            assertNull("hold released", screen.networkManager.callback);
            // Cleared so the next screen's toast wait starts fresh.
            ShadowToast.reset();
        }
    }

    private int jobHeaders() {
        // The list is locked while streamed over, so the count is taken from a consistent list;
        // every line starting with "@PJL JOB" counts.
        synchronized (printer.received) {
            return (int) printer.received.stream().filter(line -> line.startsWith("@PJL JOB")).count();
        }
    }
}
