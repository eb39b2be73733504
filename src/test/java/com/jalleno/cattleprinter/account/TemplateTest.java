package com.jalleno.cattleprinter.account;

import static com.jalleno.cattleprinter.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.print.ui.GuideFragment;
import app.util.SharedPreferencesHelper;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.TemplateActivity;
import com.jalleno.cattleprinter.ui.TemplatePrintActivity;

import config.AppConfig;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shadows.ShadowPdfRenderer;
import standin.printer.StandInPrinter;
import standin.server.StandInServer;

/** Issue 10: templates listed, downloaded from the stand-in server, printed to the stand-in printer and cancelled. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.Page.class})
public class TemplateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private StandInPrinter printer;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.startServer();
        // The printer listens on a fixed port, so tearDown must stop it before the next test
        // starts another.
        printer = new StandInPrinter(StandInPrinter.DEFAULT_PORT, folder.newFolder("printed"));
        printer.start();
        SharedPreferencesHelper.putValue(app, "sp_printer_ip", "127.0.0.1");
        AppConfig.printerIp = "127.0.0.1";
    }

    @After
    public void tearDown() {
        printer.stop();
        AccountTestSupport.stopServer(server);
    }

    @Test
    public void templateListedDownloadedPrintedAndCancelled() throws Exception {
        TemplateActivity templates = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        String[] titles = app.getResources().getStringArray(R.array.templates);
        assertEquals(6, templates.tabLayout.getTabCount());
        assertEquals(titles[5], templates.tabLayout.getTabAt(5).getText().toString());

        // A one-element array lets the lambda below store the list it finds, since captured locals
        // must be effectively final.
        RecyclerView[] list = new RecyclerView[1];
        waitUntil("the first tab lists its templates", () -> {
            for (Fragment fragment : templates.getSupportFragmentManager().getFragments()) {
                // The "schedule" category is the first tab's GuideFragment.
                if (fragment instanceof GuideFragment && "schedule".equals(((GuideFragment) fragment).category)) {
                    list[0] = ((GuideFragment) fragment).recyclerView;
                }
            }
            // Child views appear only after the template list arrives and is laid out.
            return list[0] != null && list[0].getChildCount() > 0;
        });
        // Counts the adapter's items, not the rows laid out on screen.
        assertEquals(5, list[0].getAdapter().getItemCount());
        View row = list[0].getChildAt(0);
        assertEquals(app.getString(R.string.daily_schedule), ((TextView) row.findViewById(R.id.template_name)).getText().toString());
        ImageView preview = row.findViewById(R.id.template_image);
        waitUntil("the preview image arrives from the server", () -> preview.getDrawable() != null);

        row.performClick();
        Intent open = shadowOf(templates).getNextStartedActivity();
        assertEquals(TemplatePrintActivity.class.getName(), open.getComponent().getClassName());
        // The extra is the template base URL plus the first template's image path.
        assertEquals(server.getTemplateBaseUrl() + "printer/static/model/learn/0rijihuabiao.jpg", open.getStringExtra("template_url"));

        TemplatePrintActivity print = Robolectric.buildActivity(TemplatePrintActivity.class, open).setup().get();
        // The renderer field stays null until the PDF has been downloaded and opened.
        waitUntil("the template PDF is downloaded and shown", () -> print.pdfRenderer != null);
        File pdf = new File(print.getExternalCacheDir(), "template/template.pdf");
        assertTrue(pdf.length() > 0);
        // The page text reads current page / page count.
        assertEquals("1/1", print.pageText.getText().toString());
        assertNotNull(print.previewImage.getDrawable());
        // The paper's margins are white, not transparent.
        assertEquals(Color.WHITE, ((BitmapDrawable) print.previewImage.getDrawable()).getBitmap().getPixel(0, 0));

        print.printButton.performClick();
        // The stand-in's yellow ink is low: the gate asks first, and printing goes on.
        waitUntil("the low-ink question", () -> message().equals(app.getString(R.string.ink_low_tip0)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // finished marks the end of the job as the printer saw it, whether or not it completed.
        waitUntil("the page reaches the printer", () -> !printer.jobs.isEmpty() && printer.jobs.get(0).finished);
        StandInPrinter.Job job = printer.jobs.get(0);
        assertEquals(1, job.pages.size());
        // The page goes out at 300 dpi horizontally.
        assertEquals(300, job.xDpi);
        waitUntil("success is reported", () -> app.getString(R.string.data_send_success).equals(ShadowToast.getTextOfLatestToast()));

        // Cancel the next job. While the test holds the main queue, the print thread's first post after
        // startJob waits, so the page cannot go out before the cancel.
        print.printButton.performClick();
        waitUntil("the low-ink question again", () -> message().equals(app.getString(R.string.ink_low_tip0)));
        // The monitor is the MessageQueue itself, which the queue's posting code locks: other
        // threads' posts wait, while this thread can still click and idle because the lock is
        // reentrant.
        synchronized (Looper.getMainLooper().getQueue()) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The job is open on the printer, but its first page is still held back by the blocked
            // post.
            waitUntil("the second job reaches the printer", () -> printer.jobs.size() == 2);
            // Cancelling the latest dialog, as a back press would, starts the app's cancel.
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            // The cancel is still in progress, so the canceling dialog stays up.
            assertTrue(print.cancelingDialog.isShowing());
        }
        waitUntil("the cancel is reported", () -> app.getString(R.string.print_cancel_success).equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("the printer sees the job broken off", () -> printer.jobs.get(1).finished);
        // Finished without completed and with no pages means the printer saw the job end before
        // any page arrived.
        assertFalse(printer.jobs.get(1).completed);
        assertTrue(printer.jobs.get(1).pages.isEmpty());
        // Once the cancel is done, the dialog is gone and the network callback is released.
        assertFalse(print.cancelingDialog.isShowing());
        assertNull(print.networkManager.callback);
    }

    @Test
    public void connectionOutlivesPauseWithoutStop() {
        // setup() runs the activity through create, start and resume.
        ActivityController<TemplateActivity> controller = Robolectric.buildActivity(TemplateActivity.class).setup();
        // Paused without being stopped, the screen keeps its printer connection.
        controller.pause().resume();
        assertNotNull(controller.get().printerConnection.callback);
    }

    @Test
    public void inkGateStopsOrAsksBeforePrinting() throws Exception {
        Intent open = new Intent(app, TemplatePrintActivity.class)
                .putExtra("template_url", server.getTemplateBaseUrl() + "printer/static/model/learn/5shouju.jpg");
        TemplatePrintActivity print = Robolectric.buildActivity(TemplatePrintActivity.class, open).setup().get();
        // A page count of 1 means the template PDF is loaded.
        waitUntil("the template is shown", () -> print.pageCount == 1);

        // Yellow ink state ZERO at 0 percent, which the gate treats as empty.
        printer.setInk('Y', "ZERO", 0);
        print.printButton.performClick();
        waitUntil("empty ink stops printing", () -> message().equals(app.getString(R.string.ink_exhaust_tip0)));
        // No network callback means no print job was started.
        assertNull(print.networkManager.callback);

        printer.setInk('Y', "LOW", 10);
        print.printButton.performClick();
        waitUntil("low ink asks", () -> message().equals(app.getString(R.string.ink_low_tip0)));
        // Declining the low-ink question must start nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(print.networkManager.callback);
        assertTrue(printer.jobs.isEmpty());
    }

    @Test
    public void failedDownloadShowsItsMessage() throws Exception {
        // A template the server does not have: an error reply.
        Intent missing = new Intent(app, TemplatePrintActivity.class)
                .putExtra("template_url", server.getTemplateBaseUrl() + "printer/static/model/learn/none.jpg");
        TemplatePrintActivity print = Robolectric.buildActivity(TemplatePrintActivity.class, missing).setup().get();
        waitUntil("the server error is shown", () -> message().equals(app.getString(R.string.server_request_failed)));
        assertNull(print.pdfRenderer);
        assertEquals(0, print.pageCount);

        // No server at all: the no-network notice.
        Intent open = new Intent(app, TemplatePrintActivity.class)
                .putExtra("template_url", server.getTemplateBaseUrl() + "printer/static/model/learn/2fangge.jpg");
        // The intent already holds the server's URL; with the server stopped, the request cannot
        // connect.
        server.stop();
        Robolectric.buildActivity(TemplatePrintActivity.class, open).setup();
        waitUntil("the no-network notice is shown", () -> message().equals(app.getString(R.string.no_network_tips)));
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An empty string when no alert is showing lets callers compare with equals without a null
        // check.
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
