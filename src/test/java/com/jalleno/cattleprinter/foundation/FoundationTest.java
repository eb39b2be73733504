/*
 * Checks the startup rules that MainActivity-independent screens depend on, using Robolectric and
 * the application context. The tests show that a saved "language" value changes the strings both
 * an activity and the application resolve, that AppBootstrap.start copies the saved printer
 * address and name into the static AppConfig fields, and that DialogUtils shows a loading dialog
 * with the two given texts and dismisses it again.
 */
package com.jalleno.cattleprinter.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.WelcomeActivity;

import app.util.DialogUtils;
import app.util.SharedPreferencesHelper;
import config.AppConfig;
import locale.AppBootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The foundation rules every screen rests on (issue 2). */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void savedLanguageAppliesToScreenTexts() {
        // The instance is obtained before the static AppBootstrap.editor is used, and commit()
        // writes synchronously, so the WelcomeActivity created next already finds "zh" saved.
        AppBootstrap.getInstance(app);
        AppBootstrap.editor.putString("language", "zh").commit();
        Activity zh = Robolectric.buildActivity(WelcomeActivity.class).create().get();
        assertEquals("拍照打印", zh.getString(R.string.photo_print));
        // The activity check alone does not cover the application context, so start() is run and
        // the same zh string is then expected from app.getString as well.
        AppBootstrap.getInstance(app).start();
        assertEquals("拍照打印", app.getString(R.string.photo_print));
    }

    @Test
    public void bootstrapLoadsSavedPrinterIntoAppConfig() {
        // The field is cleared first, so the assertion can only pass if start() itself read
        // "sp_printer_ip" and not because a value was left over from another test in the same
        // process.
        AppConfig.printerIp = null;
        SharedPreferencesHelper.putValue(app, "sp_printer_ip", "127.0.0.1");
        SharedPreferencesHelper.putValue(app, "sp_printer_name", "Desk printer");
        AppBootstrap.getInstance(app).start();
        assertEquals("127.0.0.1", AppConfig.printerIp);
        assertEquals("Desk printer", AppConfig.printerName);
    }

    @Test
    public void loadingDialogShowsItsText() {
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).create().get();
        Dialog dialog = DialogUtils.showLoadingDialog(activity, "Connecting", "Keep the printer on");
        assertTrue(dialog.isShowing());
        assertEquals("Connecting", ((TextView) dialog.findViewById(R.id.tipTextView)).getText().toString());
        assertEquals("Keep the printer on", ((TextView) dialog.findViewById(R.id.tipDetailTextView)).getText().toString());
        // After dismissDialog the same Dialog object must report not showing; the text views are
        // found through the ids tipTextView and tipDetailTextView in the dialog's layout.
        DialogUtils.dismissDialog(dialog);
        assertTrue(!dialog.isShowing());
    }
}
