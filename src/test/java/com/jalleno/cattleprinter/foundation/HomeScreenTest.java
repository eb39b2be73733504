package com.jalleno.cattleprinter.foundation;

import static com.jalleno.cattleprinter.TestSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.multi_image_selector.MultiImageSelectorActivity;
import com.jalleno.cattleprinter.ui.AlbumPrintActivity;
import com.jalleno.cattleprinter.ui.CertificateTypeActivity;
import com.jalleno.cattleprinter.ui.FilePrintActivity;
import com.jalleno.cattleprinter.ui.MainActivity;
import com.jalleno.cattleprinter.ui.PhotoPrintActivity;
import com.jalleno.cattleprinter.ui.PrinterAddActivity;
import com.jalleno.cattleprinter.ui.StandardSizeActivity;
import com.jalleno.cattleprinter.ui.TemplateActivity;
import com.jalleno.cattleprinter.ui.TypeSelectActivity;
import com.jalleno.cattleprinter.ui.personal_center.PersonalCenterActivity;
import com.jalleno.cattleprinter.ui.personal_center.PrivacyPolicyActivity;
import com.jalleno.cattleprinter.ui.personal_center.UserAgreementActivity;
import com.jalleno.cattleprinter.ui.settings.SettingsActivity;

import app.util.SharedPreferencesHelper;
import permission.StoragePermissions;
import popup.AgreementDialog;
import standin.printer.StandInPrinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's jobs (issue 13), against the stand-in printer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built in a test, in build order; stopAll walks it and homeScreenTest's
     * recreate step takes the test's first home from index 0.
     */
    private final List<ActivityController<MainActivity>> homes = new ArrayList<>();
    /**
     * Built but not started here; only the tests that need a reachable printer call start().
     */
    private final StandInPrinter printer = new StandInPrinter(StandInPrinter.DEFAULT_PORT, null);

    @Before
    public void savePrinterAddress() {
        SharedPreferencesHelper.putValue(app, "sp_printer_ip", "127.0.0.1");
    }

    @After
    public void stopAll() {
        // Each home is paused before the printer stops, so no home screen is still resumed when
        // the printer goes away.
        for (ActivityController<MainActivity> home : homes) {
            home.pause();
        }
        printer.stop();
    }

    @Test
    public void privacyGateDeclineFinishesAcceptStartsPolling() throws Exception {
        // Nothing saves "sp_privacy" before this first home, so the latest dialog is expected to
        // be the AgreementDialog.
        MainActivity first = home(null).get();
        AgreementDialog gate = (AgreementDialog) ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        TextView tips = gate.findViewById(R.id.tv_privacy_tips);
        Set<String> linked = new HashSet<>();
        // Every clickable span in the tips text is clicked and the class it started is collected;
        // the set must equal exactly the two agreement screens, so a missing link, an extra link,
        // or two links to the same screen all fail.
        for (ClickableSpan link : ((Spanned) tips.getText()).getSpans(0, tips.length(), ClickableSpan.class)) {
            link.onClick(tips);
            linked.add(shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList(UserAgreementActivity.class.getName(), PrivacyPolicyActivity.class.getName())), linked);
        gate.findViewById(R.id.btn_exit).performClick();
        assertFalse(gate.isShowing());
        assertTrue(first.isFinishing());
        // The default passed is TRUE, so this only passes if declining actually saved false rather
        // than leaving the key absent.
        assertFalse((Boolean) SharedPreferencesHelper.getValue(app, "sp_privacy", Boolean.TRUE));

        // The printer starts only now, so the second home's polling finds a listener.
        printer.start();
        Uri photo = Uri.parse("file:///sdcard/Pictures/cat.png");
        MainActivity second = home(new Intent(Intent.ACTION_VIEW, photo)).get();
        // While the agreement is still open the VIEW intent is not acted on; only after btn_enter
        // does AlbumPrintActivity start with the same photo URI, so routing waits for acceptance.
        assertNull(shadowOf(second).getNextStartedActivity());
        AgreementDialog gate2 = (AgreementDialog) ShadowDialog.getLatestDialog();
        gate2.findViewById(R.id.btn_enter).performClick();
        assertFalse(gate2.isShowing());
        assertTrue((Boolean) SharedPreferencesHelper.getValue(app, "sp_privacy", Boolean.FALSE));
        assertEquals(photo, assertStarted(second, AlbumPrintActivity.class).getData());
        assertNotNull(second.printerConnectionHelper.callback);
        // The poll is seen on the printer side as the line "@PJL STATUS UPDATE=?"; waitFor keeps
        // checking until it arrives.
        waitFor("a poll", () -> printer.received.contains("@PJL STATUS UPDATE=?"));

        // With "sp_privacy" now true, a third home adds no dialog, so the shown-dialog count is
        // unchanged.
        int shown = ShadowDialog.getShownDialogs().size();
        home(null);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void statusFollowsStandInPrinter() throws Exception {
        SharedPreferencesHelper.putValue(app, "sp_privacy", true);
        printer.start();
        MainActivity home = home(null).get();
        // Status updates come from polling, so the test waits for the text rather than reading it
        // at once; the 85 %, cyan 80 and yellow status 1 are what the printer reports before any
        // setter is called.
        waitFor("online", () -> "Online".equals(home.printerStatusTextView.getText().toString()));
        assertEquals(app.getColor(R.color.green), home.printerStatusView.viewColor);
        assertEquals("85%", home.remainBatteryTextView.getText().toString());
        assertEquals(85, home.batteryView.batteryLevel);
        assertEquals(80, home.cyanInkView.inkValue);
        assertEquals(1, home.yellowInkView.inkStatus);

        // Paper out with battery "NONE" shows "Out of paper" in yellow2 and an empty battery text,
        // which differs from the "0%" shown when the printer is unreachable.
        printer.setPaperOut();
        printer.setBattery("NONE", 0);
        waitFor("paper out", () -> "Out of paper".equals(home.printerStatusTextView.getText().toString()));
        assertEquals(app.getColor(R.color.yellow2), home.printerStatusView.viewColor);
        assertEquals("", home.remainBatteryTextView.getText().toString());

        // Once the printer stops, polling fails and the home falls back to "Offline", gray, "0%"
        // and an ink value of 0.
        printer.stop();
        waitFor("offline", () -> "Offline".equals(home.printerStatusTextView.getText().toString()));
        assertEquals(app.getColor(R.color.gray), home.printerStatusView.viewColor);
        assertEquals("0%", home.remainBatteryTextView.getText().toString());
        assertEquals(0, home.cyanInkView.inkValue);
    }

    @Test
    public void openedFilesAreRouted() {
        SharedPreferencesHelper.putValue(app, "sp_privacy", true);
        // The upper-case ".JPEG" ending is still routed as an image, to AlbumPrintActivity.
        Uri image = Uri.parse("content://media/external/photos/IMG_1.JPEG");
        ActivityController<MainActivity> controller = home(new Intent(Intent.ACTION_VIEW, image));
        MainActivity home = controller.get();
        assertEquals(image, assertStarted(home, AlbumPrintActivity.class).getData());

        Uri document = Uri.parse("file:///sdcard/Download/report.pdf");
        // newIntent delivers the next intent to the already running home, so routing must also run
        // for intents that arrive after creation: a PDF goes to FilePrintActivity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, document));
        assertEquals(document, assertStarted(home, FilePrintActivity.class).getData());

        // An intent with no data but a "bluetoothName" extra starts PrinterAddActivity and passes
        // the name on unchanged.
        controller.newIntent(new Intent().putExtra("bluetoothName", "LPC2180"));
        assertEquals("LPC2180", assertStarted(home, PrinterAddActivity.class).getStringExtra("bluetoothName"));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        // First press only toasts and keeps the screen open.
        MainActivity home = home(null).get();
        back(home);
        assertFalse(home.isFinishing());
        assertEquals("Press Back again to exit CattlePrinter", ShadowToast.getTextOfLatestToast());
        // Moving the last press 2500 ms into the past puts it outside the two-second window, so
        // the next press counts as a first press again; the third press then follows within the
        // window and finishes.
        home.lastBackPressTime -= 2500;
        back(home);
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void templateNoticeShownOncePerHomeScreen() {
        SharedPreferencesHelper.putValue(app, "sp_privacy", true);
        MainActivity home = home(null).get();
        // The first click shows the internet notice and starts nothing; TemplateActivity starts
        // only after the positive button and an idle main looper.
        home.templateButton.performClick();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.template_require_internet_tips),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(home, TemplateActivity.class);

        int shown = ShadowDialog.getShownDialogs().size();
        // A second click on the same home starts TemplateActivity directly, with no new dialog.
        home.templateButton.performClick();
        assertStarted(home, TemplateActivity.class);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // A fresh home shows the notice again (shown + 1), so "already shown" is kept per
        // MainActivity instance, not saved.
        home(null).get().templateButton.performClick();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void languageBroadcastRelabelsHome() {
        SharedPreferencesHelper.putValue(app, "sp_privacy", true);
        MainActivity home = home(null).get();
        assertEquals("Photo Print", home.photoPrintButton.getText().toString());
        // setPackage keeps the broadcast inside the app; idling the main looper lets the receiver
        // run before the labels are read.
        app.sendBroadcast(new Intent("com.jalleno.cattleprinter.languagechange")
                .setPackage(app.getPackageName()).putExtra("newLanguage", "zh"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("拍照打印", home.photoPrintButton.getText().toString());
        assertEquals("文档打印", home.fileButton.getText().toString());
        // No printer was started, so the status label is the zh text for the offline state.
        assertEquals("离线", home.printerStatusTextView.getText().toString());
    }

    @Test
    public void homeButtonsOpenTheirScreens() throws Exception {
        SharedPreferencesHelper.putValue(app, "sp_privacy", true);
        MainActivity home = home(null).get();
        ShadowActivity shadow = shadowOf(home);
        // Each row pairs a view id with the screen its click must start; both add buttons lead to
        // TypeSelectActivity.
        Object[][] routes = {{R.id.addImageButton, TypeSelectActivity.class}, {R.id.addPrinterImageButton, TypeSelectActivity.class},
                {R.id.settingsImageButton, SettingsActivity.class}, {R.id.myImageButton, PersonalCenterActivity.class},
                {R.id.standardPhotoButton, StandardSizeActivity.class}, {R.id.certificatePrintButton, CertificateTypeActivity.class}};
        for (Object[] route : routes) {
            home.findViewById((Integer) route[0]).performClick();
            assertStarted(home, (Class<?>) route[1]);
        }

        // With storage and camera permissions granted, the album button goes straight to the
        // picker, which must be asked for at most 9 images.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StoragePermissions.permission(), Manifest.permission.CAMERA);
        home.albumButton.performClick();
        assertEquals(9, assertStarted(home, MultiImageSelectorActivity.class).getIntExtra(MultiImageSelectorActivity.EXTRA_MAX_COUNT, 0));

        home.fileButton.performClick();
        // The file button starts the system document picker for a result; the returned data URI is
        // then handed to FilePrintActivity.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Uri document = Uri.parse("content://docs/report.docx");
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals(document, assertStarted(home, FilePrintActivity.class).getData());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // A resolver entry for ACTION_IMAGE_CAPTURE is registered so the photo button finds a
        // camera app to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        home.photoPrintButton.performClick();
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The file is created here as the camera would write it; RESULT_OK then starts
        // PhotoPrintActivity with its absolute path, and RESULT_CANCELED deletes it.
        assertTrue(home.photoFile.createNewFile());
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(home.photoFile.getAbsolutePath(), assertStarted(home, PhotoPrintActivity.class).getStringExtra("photoPath"));
        shadow.receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertFalse(home.photoFile.exists());

        // Recreated while the camera app is in front, the home screen still takes the photo.
        home.photoPrintButton.performClick();
        // The path is taken before recreation; the recreated home receives the result with request
        // code 1 and must start PhotoPrintActivity with that same path, so the photo path survives
        // recreation.
        String photoPath = home.photoFile.getAbsolutePath();
        MainActivity recreated = homes.get(0).recreate().get();
        recreated.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(photoPath, assertStarted(recreated, PhotoPrintActivity.class).getStringExtra("photoPath"));
    }

    private ActivityController<MainActivity> home(Intent intent) {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // stopAll can pause it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        homes.add(controller);
        return controller;
    }

    private static Intent assertStarted(Activity activity, Class<?> screen) {
        // Each call consumes one started intent, so consecutive assertStarted calls check
        // consecutive starts in order.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void back(Activity activity) {
        // A full press is sent as key down followed by key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
