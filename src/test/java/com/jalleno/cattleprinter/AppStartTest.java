package com.jalleno.cattleprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalleno.cattleprinter.ui.MainActivity;

import app.util.SharedPreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import shadows.ShadowPdfRenderer;

/**
 * The app's start, as Android does it: the launcher activity named by the manifest, left to run
 * until it hands on, then the home screen, drawn to target/screens/home.png. The README's start
 * command runs this class; it saves the printer address -Dprinter.ip (127.0.0.1, this machine,
 * unless given) first, so the app calls no address that the code names, and
 * -Dstart.agree=true taps Agree on the first run's privacy dialog. PDF pages render through the
 * host's stand-in for PdfRenderer, as in the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.Page.class})
public class AppStartTest {

    @Test
    public void launcherOpensHomeScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper.putValue(app, "sp_printer_ip", System.getProperty("printer.ip", "127.0.0.1"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (Boolean.getBoolean("start.agree") && privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.btn_enter).performClick();
        }
        // the app's worker threads run in real time; the main looper follows in steps
        for (long end = System.currentTimeMillis() + 1000 * Long.getLong("start.seconds", 4L); System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertNotNull(home.findViewById(R.id.photoPrintButton));
        draw(home, new File("target/screens/home.png"));
    }

    /** Draws the activity's window, and a dialog shown over it, into a PNG. */
    private static void draw(Activity activity, File png) throws Exception {
        int w = 1080, h = 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawView(activity.getWindow().getDecorView(), canvas, w, h);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            canvas.drawARGB(0x80, 0, 0, 0);
            View d = dialog.getWindow().getDecorView();
            int dw = w * 9 / 10;
            d.measure(View.MeasureSpec.makeMeasureSpec(dw, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            d.layout(0, 0, dw, d.getMeasuredHeight());
            canvas.save();
            canvas.translate((w - dw) / 2f, (h - d.getMeasuredHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void drawView(View root, Canvas canvas, int w, int h) {
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        root.draw(canvas);
    }
}
