/*
 * Robolectric tests, with native graphics on a fixed xxhdpi 360x640 dp screen, for the certificate
 * flow. The type list opens the add screen, and each slot gets a photo or a picked image through
 * permission prompts. The camera screen crops and turns a shot to its guide frame, and the print
 * screen lays certificates out on A4. Crop results are fed back through onNewIntent by cropped,
 * and printed output is checked by scanning pixel runs against sizes in millimetres at the job's
 * dpi. Tests that start a StandInPrinter keep it in the printer field so that @After stops it.
 */
package com.jalleno.cattleprinter.standard;

import static com.jalleno.cattleprinter.TestSteps.waitFor;
import static com.jalleno.cattleprinter.standard.StandardSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.multi_image_selector.MultiImageSelectorActivity;
import com.jalleno.cattleprinter.ui.CertificateAddActivity;
import com.jalleno.cattleprinter.ui.CertificatePhotoActivity;
import com.jalleno.cattleprinter.ui.CertificatePrintActivity;
import com.jalleno.cattleprinter.ui.CertificateTypeActivity;
import com.jalleno.cattleprinter.ui.ImageEditActivity;
import com.jalleno.cattleprinter.ui.view.CameraSurfaceView;
import com.jalleno.cattleprinter.ui.view.CameraTopRectView;

import standin.printer.StandInPrinter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** Issue 8, jobs 5-7: certificate type and add, certificate photo, certificate print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CertificateTest {
    /**
     * In list order: row i of the type list must open the add screen with TYPES[i].
     */
    private static final String[] TYPES = {"common_certificates", "household_registration_book",
            "motor_vehicle_certificate", "business_license", "combination_certificate"};
    /**
     * Set by printScreen. stopPrinter stops only the printer held here last.
     */
    private StandInPrinter printer;

    @After
    public void stopPrinter() {
        if (printer != null) printer.stop();
    }

    /**
     * The folder the add screen passes on as certificate_dir; extras are compared with
     * File.equals, so the path must match exactly.
     */
    private static File dir() {
        return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "certificate");
    }

    private static CertificateAddActivity addScreen(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CertificateAddActivity.class).putExtra("certificate_type", type);
        return Robolectric.buildActivity(CertificateAddActivity.class, intent).setup().get();
    }

    /**
     * Delivers a crop result the way the crop screen does, as a new intent carrying
     * certificate_path.
     */
    private static void cropped(CertificateAddActivity activity, String path) {
        activity.onNewIntent(new Intent().putExtra("certificate_path", path));
    }

    @Test
    public void typesOpenAddScreenAndConfirmNeedsAnImage() throws Exception {
        CertificateTypeActivity types = Robolectric.buildActivity(CertificateTypeActivity.class).setup().get();
        ListView list = types.findViewById(R.id.listView);
        assertEquals(5, list.getAdapter().getCount());
        // Expected firstAspectRatio per type. 1.5851852 is 85.6/54 and 1.3619047 is 143/105, the
        // ID card and household page sizes in millimetres used by the print test.
        float[] ratios = {1.5851852F, 1.3619047F, 1.4666667F, 0.70714283F, 1.5851852F};
        for (int i = 0; i < 5; i++) {
            // Each click must start exactly one activity, which getNextStartedActivity consumes
            // before the next row.
            list.performItemClick(null, i, i);
            Intent add = shadowOf(types).getNextStartedActivity();
            assertEquals(CertificateAddActivity.class.getName(), add.getComponent().getClassName());
            assertEquals(TYPES[i], add.getStringExtra("certificate_type"));
            CertificateAddActivity activity = addScreen(TYPES[i]);
            assertEquals(TYPES[i], ratios[i], activity.firstAspectRatio, 1e-6f);
            // The business licence (row 3) has one tall slot: the second slot is hidden and the
            // first is two slots high plus 50/180 of a slot.
            boolean license = i == 3;
            assertEquals(TYPES[i], license ? View.GONE : View.VISIBLE, activity.secondCerRelativeLayout.getVisibility());
            // 180 dp in pixels. At xxhdpi densityDpi is 480, so slot = 480 * 180 / 160 = 540, and
            // the licence height is 2 * 540 + 540 * 50 / 180 = 1080 + 150 = 1230.
            int slot = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().densityDpi * 180 / 160;
            assertEquals(license ? 2 * slot + slot * 50 / 180 : slot, activity.firstCerRelativeLayout.getLayoutParams().height);
        }

        CertificateAddActivity activity = addScreen("motor_vehicle_certificate");
        ShadowActivity shadow = shadowOf(activity);
        // With no image yet, confirm only shows a toast and starts nothing.
        activity.findViewById(R.id.btn_confirm).performClick();
        assertTrue(toasted(R.string.add_picture_tips));
        assertNull(shadow.getNextStartedActivity());

        // first slot, take photo: camera permission with 1008, then the camera for the front
        activity.firstCerRelativeLayout.performClick();
        assertTrue(activity.bottomSheetDialog.isShowing());
        View sheet = activity.bottomSheetDialog.findViewById(R.id.takePhotoTextView).getRootView();
        sheet.findViewById(R.id.takePhotoTextView).performClick();
        assertFalse(activity.bottomSheetDialog.isShowing());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(1008, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // Clears the intents queued so far, so the next one read is the one started by the
        // permission result.
        shadow.clearNextStartedActivities();
        // The result carries the request's own code 1008, which is what leads to the camera
        // launch.
        activity.onRequestPermissionsResult(1008, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.rationaleDialog.isShowing());
        Intent camera = shadow.getNextStartedActivity();
        assertEquals(CertificatePhotoActivity.class.getName(), camera.getComponent().getClassName());
        // The first slot asks for the front side, and the camera also gets the type's ratio and
        // the shared certificate folder.
        assertTrue(camera.getBooleanExtra("certificate_front", false));
        assertEquals(1.4666667F, camera.getFloatExtra("certificate_aspect_ratio", 0), 1e-6f);
        assertEquals(dir(), camera.getSerializableExtra("certificate_dir"));
        assertEquals("motor_vehicle_certificate", camera.getStringExtra("certificate_type"));
        // Once a crop comes back, the slot shows the image and hides its placeholder.
        cropped(activity, "/front.jpg");
        assertEquals(View.VISIBLE, activity.firstCerImageView.getVisibility());
        assertEquals(View.GONE, activity.firstCerRelativeLayout.getVisibility());

        // second slot, choose: storage permission with 1006, then the picker for the certificate module
        activity.secondCerRelativeLayout.performClick();
        // Both slots use the same sheet, so the root view found earlier is reused.
        sheet.findViewById(R.id.choosePhotoTextView).performClick();
        request = shadow.getLastRequestedPermission();
        assertEquals(1006, request.requestCode);
        shadow.clearNextStartedActivities();
        // A denial only shows a toast; the grant that follows, with the same code, opens the
        // picker.
        activity.onRequestPermissionsResult(1006, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(toasted(R.string.permission_denied));
        activity.onRequestPermissionsResult(1006, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("certificate_print_module", picker.getStringExtra("clip_module"));
        assertEquals(1.4666667F, picker.getFloatExtra("clip_aspect_ratio", 0), 1e-6f);

        // with one image the confirm opens the print screen
        activity.findViewById(R.id.btn_confirm).performClick();
        Intent print = shadow.getNextStartedActivity();
        assertEquals(CertificatePrintActivity.class.getName(), print.getComponent().getClassName());
        // Only the front was cropped, so one path is sent and no second ratio extra is added.
        assertEquals(Arrays.asList("/front.jpg"), print.getStringArrayListExtra("certificatePaths"));
        assertEquals(1.4666667F, print.getFloatExtra("certificate_aspect_ratio", 0), 1e-6f);
        assertFalse(print.hasExtra("certificate_aspect_ratio2"));
        assertEquals("motor_vehicle_certificate", print.getStringExtra("certificate_type"));
    }

    /**
     * Clicks a slot of the combination type, checks how many kinds its list offers, and picks row
     * which. It returns the dialog so callers can check that it closed.
     */
    private static AlertDialog choose(View slot, int count, int which) {
        slot.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(count, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, which, which);
        return dialog;
    }

    @Test
    public void combinationListsSetKindAndRatioOfEachSlot() throws Exception {
        // Granting CAMERA up front lets "take photo" open the camera at once, with no permission
        // round.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CertificateAddActivity activity = addScreen("combination_certificate");
        // Picking a kind closes the list and opens the take-or-choose sheet for that slot.
        AlertDialog first = choose(activity.firstCerRelativeLayout, 3, 1);
        assertFalse(first.isShowing());
        assertTrue(activity.bottomSheetDialog.isShowing());
        // Cancel only closes the sheet; the crop result is then delivered directly.
        activity.bottomSheetDialog.findViewById(R.id.cancelTextView).performClick();
        assertFalse(activity.bottomSheetDialog.isShowing());
        cropped(activity, "/id.jpg");
        // firstCheckedIndex records the kind picked, which sets the ratio sent for the first image
        // (1.5851852 below).
        assertEquals(1, activity.firstCheckedIndex);

        // second slot: household page, then a photo taken at its ratio
        choose(activity.secondCerRelativeLayout, 2, 0);
        // Row 0 of the second slot's list sets the household ratio, 143/105.
        assertEquals(1.3619047F, activity.aspectRatio, 1e-6f);
        activity.bottomSheetDialog.findViewById(R.id.takePhotoTextView).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // The second slot's camera asks for the back side.
        assertFalse(camera.getBooleanExtra("certificate_front", true));
        assertEquals(1.3619047F, camera.getFloatExtra("certificate_aspect_ratio", 0), 1e-6f);
        cropped(activity, "/household.jpg");
        assertEquals(0, activity.secondCheckedIndex);
        // choosing the driving licence now changes only the next photo's ratio
        choose(activity.secondCerImageView, 2, 1);
        assertEquals(1.4666667F, activity.aspectRatio, 1e-6f);

        activity.findViewById(R.id.btn_confirm).performClick();
        Intent print = shadowOf(activity).getNextStartedActivity();
        // Paths come in slot order. The second ratio is the one in force when its photo was taken
        // (1.3619047), not the 1.4666667 chosen afterwards.
        assertEquals(Arrays.asList("/id.jpg", "/household.jpg"), print.getStringArrayListExtra("certificatePaths"));
        assertEquals(1.5851852F, print.getFloatExtra("certificate_aspect_ratio", 0), 1e-6f);
        assertEquals(1.3619047F, print.getFloatExtra("certificate_aspect_ratio2", 0), 1e-6f);
    }

    /** The device's camera: each shot stops the preview and hands the JPEG callback a picture. */
    @Implements(Camera.class)
    public static class ShadowShootingCamera extends ShadowCamera {
        /**
         * Static so the test can set the JPEG bytes before the shutter is pressed; every
         * takePicture hands out these same bytes until they are reassigned.
         */
        static byte[] shot;
        /**
         * The Camera this shadow backs, passed to the callback in place of the device camera.
         */
        @RealObject
        Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The preview stops first, so the screen must restart it on retake, as the test checks
            // after cancel. The JPEG callback runs synchronously on the calling thread, so the
            // result is ready when performClick returns; the shutter and raw callbacks are never
            // called.
            stopPreview();
            jpeg.onPictureTaken(shot, camera);
        }
    }

    /** Measures and lays out the screen, as the next frame does after a view's size changed. */
    private static void layoutPass(CertificatePhotoActivity activity) {
        // Uses the decor view's current size as EXACTLY specs, so the window keeps its size while
        // changed views get new bounds.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    @Test
    @Config(shadows = ShadowShootingCamera.class)
    public void cameraCropsToFrameRetakesAndAccepts() throws Exception {
        // Back side (certificate_front false), motor vehicle type and its ratio.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CertificatePhotoActivity.class)
                .putExtra("certificate_dir", dir()).putExtra("certificate_front", false)
                .putExtra("certificate_type", "motor_vehicle_certificate").putExtra("certificate_aspect_ratio", 1.4666667F);
        // The folder must exist before jpeg and the activity write files into it.
        dir().mkdirs();
        CertificatePhotoActivity activity = Robolectric.buildActivity(CertificatePhotoActivity.class, intent).setup().get();
        CameraSurfaceView surface = activity.cameraSurfaceView;
        // The test calls the SurfaceHolder callbacks itself, with the view's own size, so that the
        // camera opens and starts its preview.
        surface.surfaceCreated(surface.getHolder());
        surface.surfaceChanged(surface.getHolder(), 0, surface.viewWidth, surface.viewHeight);
        // Gives the guide frame its bounds before the shot.
        layoutPass(activity);
        assertTrue(shadowOf(surface.camera).isPreviewing());
        CameraTopRectView frame = activity.findViewById(R.id.rectOnCamera);
        // a landscape JPEG, red on the left
        ShadowShootingCamera.shot = Files.readAllBytes(jpeg(new File(dir(), "frame.jpg"), 1280, 960).toPath());

        View shutter = activity.findViewById(R.id.photoImageButton);
        // The click runs takePicture synchronously, and the layout pass then sizes the confirm
        // layout.
        shutter.performClick();
        layoutPass(activity);
        assertEquals(View.GONE, activity.photoLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.photoConfirmLayout.getVisibility());
        // The shutter is clickable again after the shot, so a retake can fire.
        assertTrue(shutter.isClickable());
        Bitmap cut = activity.capturedBitmap;
        // The cut is exactly the guide frame in pixels, and its ratio is within 0.003 of the
        // 1.4666667 asked for.
        assertEquals(frame.getRectRight() - frame.getRectLeft(), cut.getWidth());
        assertEquals(frame.getRectBottom() - frame.getRectTop(), cut.getHeight());
        assertEquals(1.4666667F, cut.getWidth() / (float) cut.getHeight(), 0.003f);
        // turned upright: the left of the sensor image is the top of the photo
        assertTrue(reddish(cut.getPixel(cut.getWidth() / 2, 3)));
        // The blue right side of the sensor image ends up at the bottom.
        assertTrue(bluish(cut.getPixel(cut.getWidth() / 2, cut.getHeight() - 3)));

        // Cancel returns to shooting and the preview runs again, even though the shadow camera
        // stopped it.
        activity.findViewById(R.id.cancelImageButton).performClick();
        assertEquals(View.VISIBLE, activity.photoLayout.getVisibility());
        assertEquals(View.GONE, activity.photoConfirmLayout.getVisibility());
        assertTrue(shadowOf(surface.camera).isPreviewing());

        // A second shot of the same bytes, then accept.
        shutter.performClick();
        layoutPass(activity);
        activity.findViewById(R.id.confirmImageButton).performClick();
        // Because certificate_front is false the file is certificate_back.jpg, and it has the same
        // size as the first cut.
        File back = new File(dir(), "certificate_back.jpg");
        Bitmap saved = BitmapFactory.decodeFile(back.getPath());
        assertEquals(cut.getWidth() + "x" + cut.getHeight(), saved.getWidth() + "x" + saved.getHeight());
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(back.getPath(), crop.getStringExtra("image_path"));
        assertEquals(1.4666667F, crop.getFloatExtra("clip_aspect_ratio", 0), 1e-6f);
        assertEquals("certificate_print_module", crop.getStringExtra("clip_module"));
        assertEquals("motor_vehicle_certificate", crop.getStringExtra("clip_image_type"));
        assertEquals(dir(), crop.getSerializableExtra("clip_image_dir"));
        // Accepting hands the file to the crop screen and closes the camera.
        assertTrue(activity.isFinishing());
    }

    /**
     * Writes one 1011x637 JPEG per name into dir(), starts a printer and opens the print screen.
     * ratio2 is put even when it is 0.
     */
    private CertificatePrintActivity printScreen(String type, float ratio, float ratio2, String... names) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) paths.add(jpeg(new File(dir(), name), 1011, 637).getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CertificatePrintActivity.class)
                .putStringArrayListExtra("certificatePaths", paths).putExtra("certificate_type", type)
                .putExtra("certificate_aspect_ratio", ratio).putExtra("certificate_aspect_ratio2", ratio2);
        // Kept in the field so that stopPrinter stops it if the test fails.
        printer = startPrinter();
        return Robolectric.buildActivity(CertificatePrintActivity.class, intent).setup().get();
    }

    @Test
    public void certificatePrintLaysOutA4AtRealSizes() throws Exception {
        // preview, 150 dpi: one household page (143 x 105 mm) centred on A4 (210 x 297 mm)
        CertificatePrintActivity single = printScreen("household_registration_book", 1.3619047F, 0, "IMG_1.jpg");
        Bitmap preview = ((BitmapDrawable) single.previewImage.getDrawable()).getBitmap();
        // At 150 dpi, 210 mm is 1240.2 px and 297 mm is 1753.9 px, truncated to 1240x1753.
        assertEquals("1240x1753", preview.getWidth() + "x" + preview.getHeight());
        // The run lengths are the household page at 150 dpi: 143 mm ≈ 844 px across the middle row
        // and 105 mm ≈ 620 px down the middle column.
        assertRuns(runs(preview, true, 1753 / 2), 1, 844);
        assertRuns(runs(preview, false, 1240 / 2), 1, 620);
        // The next printScreen overwrites the field, and stopPrinter stops only the printer it
        // holds, so this one is stopped here.
        printer.stop();

        // print, 600 x 300 dpi: two ID cards (85.6 x 54 mm) one above the other
        CertificatePrintActivity activity = printScreen("common_certificates", 1.5851852F, 1.5851852F, "IMG_1.jpg", "IMG_2.jpg");
        clickPrint(activity);
        // Printing goes ahead through the low-ink prompt's print button.
        lowInkPrintButton(text(R.string.ink_low_tip0)).performClick();
        // 210 mm at 600 dpi is 4960 px wide and 297 mm at 300 dpi is 3507 px high.
        Bitmap page = printedPage(printer, 4960, 3507);
        StandInPrinter.Job job = printer.jobs.get(0);
        assertEquals(600 + "x" + 300, job.xDpi + "x" + job.yDpi);
        // Down the middle column there are two cards, each 54 mm at 300 dpi ≈ 637 px high.
        assertRuns(runs(page, false, 4960 / 2), 2, 637);
        // Across the first card, 85.6 mm at 600 dpi ≈ 2022 px. The row (3507 - 1274) / 3 + 318 =
        // 744 + 318 = 1062 is the first card's middle when the spare height is split into three
        // equal gaps.
        assertRuns(runs(page, true, (3507 - 2 * 637) / 3 + 637 / 2), 1, 2022);
        waitFor("sent", () -> toasted(R.string.data_send_success));
        // After sending, the screen drops its network callback.
        assertNull(activity.networkManager.callback);
    }

    @Test
    public void certificatePrintStatusGateAndCancel() throws Exception {
        CertificatePrintActivity activity = printScreen("motor_vehicle_certificate", 1.4666667F, 0, "IMG_1.jpg");
        // With black ink at ZERO, printing is blocked: an alert shows, no job is sent and the
        // callback is cleared.
        printer.setInk('K', "ZERO", 0);
        clickPrint(activity);
        waitFor("ink-out message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(text(R.string.ink_exhaust_tip0), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(printer.jobs.isEmpty());
        assertNull(activity.networkManager.callback);

        printer.setInk('K', "NORMAL", 60);
        // Both shadows keep the last dialog, so they are reset before the next prompt is looked
        // up.
        ShadowAlertDialog.reset();
        ShadowDialog.reset();
        cancelWhileConnecting(printer, activity, text(R.string.ink_low_tip0));
        assertNull(activity.networkManager.callback);
    }
}
