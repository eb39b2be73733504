package com.jalleno.cattleprinter.print;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.TestSteps;
import com.jalleno.cattleprinter.ui.PrintSettingsActivity;

import base.PrintActivityBase;
import config.AppConfig;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.printer.StandInPrinter;

/** Shared steps of the print-screen tests: the stand-in printer on Wi-Fi, photos, settings rows. */
final class PrintTestKit {
    private PrintTestKit() {
    }

    /** The stand-in printer on 127.0.0.1:9100, all inks normal, reached over a connected Wi-Fi. */
    static StandInPrinter startPrinter() throws Exception {
        AppConfig.printerIp = "127.0.0.1";
        TestSteps.connectWifi();
        StandInPrinter printer = new StandInPrinter(StandInPrinter.DEFAULT_PORT, null);
        for (char c : "CMYK".toCharArray()) printer.setInk(c, "NORMAL", 80);
        printer.start();
        return printer;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A PNG photo of w x h pixels in one colour, or of random colours for colour 0. */
    static String photo(File dir, String name, int w, int h, int color) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        if (color == 0) {
            Random random = new Random(7);
            int[] pixels = new int[w * h];
            for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt();
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Presses the print screen's settings control and opens the settings screen it asked for (request 1). */
    static PrintSettingsActivity openSettings(PrintActivityBase printScreen) {
        printScreen.findViewById(R.id.settingsButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(printScreen).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        PrintSettingsActivity settings = Robolectric.buildActivity(PrintSettingsActivity.class, started.intent).setup().get();
        assertEquals(printScreen.moduleName, settings.moduleName);
        assertEquals(printScreen.printOptions.toString(), settings.printParameter.toString());
        return settings;
    }

    /** Opens settings row `row` and picks item `which` of its single-choice dialog. */
    static void choose(PrintSettingsActivity settings, int row, int which) {
        ListView list = settings.findViewById(R.id.listView);
        list.performItemClick(null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle();
    }

    /** Opens text row `row` (page range or copies), types `text` and presses OK. */
    static String type(PrintSettingsActivity settings, int row, String text) {
        ListView list = settings.findViewById(R.id.listView);
        list.performItemClick(null, row, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) shadowOf(dialog).getView();
        field.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return settings.settingValues[row];
    }

    /** Presses the confirm item; if the screen closed, hands its result back to the print screen. */
    static void confirm(PrintSettingsActivity settings, Activity printScreen) {
        shadowOf(settings).clickMenuItem(R.id.confirmItem);
        if (settings.isFinishing()) {
            shadowOf(printScreen).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(),
                    shadowOf(settings).getResultIntent());
        }
        idle();
    }
}
