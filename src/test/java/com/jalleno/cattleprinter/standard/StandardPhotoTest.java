/*
 * Robolectric tests, with native graphics on an xxhdpi 360x640 dp screen, for the standard-photo
 * flow. The size list sets a name and an aspect ratio and opens a take-or-choose sheet. The
 * CameraX screen crops a saved shot to its guide frame, and the crop screen rotates, restores and
 * saves according to its module. The print screen then tiles the photo on a 4x6 in page. Camera
 * results are injected by calling TakePictureCallback.onImageSaved on a JPEG the test writes, and
 * printed pages are checked by pixel runs against millimetre sizes at the job's dpi.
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
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.multi_image_selector.MultiImageSelectorActivity;
import com.jalleno.cattleprinter.ui.CertificateAddActivity;
import com.jalleno.cattleprinter.ui.ImageEditActivity;
import com.jalleno.cattleprinter.ui.StandardPhotoActivity;
import com.jalleno.cattleprinter.ui.StandardPrintActivity;
import com.jalleno.cattleprinter.ui.StandardSizeActivity;
import com.jalleno.cattleprinter.ui.view.ClipViewLayout;
import com.jalleno.cattleprinter.ui.view.CameraXTopView;
import com.jalleno.cattleprinter.ui.view.TakePictureCallback;

import permission.StoragePermissions;
import standin.printer.StandInPrinter;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Issue 8, jobs 1-4: standard size, standard photo, crop, standard print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StandardPhotoTest {
    /**
     * Set by printScreen and stopped after each test by stopPrinter.
     */
    private StandInPrinter printer;

    @After
    public void stopPrinter() {
        if (printer != null) printer.stop();
    }

    /**
     * Passed as standard_photo_dir, and expected as the parent folder of every crop output.
     */
    private static File dir() {
        return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "standard");
    }

    @Test
    public void sizeListOpensSheetToTakeOrChoosePhoto() throws Exception {
        StandardSizeActivity activity = Robolectric.buildActivity(StandardSizeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ListView list = activity.findViewById(R.id.listView);
        String[] names = {"一寸", "二寸", "小一寸", "小二寸", "大一寸", "大二寸"};
        // Width over height, in the same order as names; for example the first is 25/35 ≈ 0.714.
        float[] ratios = {25f / 35, 35f / 49, 22f / 32, 35f / 45, 33f / 48, 35f / 53};
        assertEquals(6, list.getAdapter().getCount());
        // Walks from the last row to the first so that the final selection is names[0], which the
        // intents below expect.
        for (int i = 5; i >= 0; i--) {
            list.performItemClick(null, i, i);
            assertEquals(names[i], activity.selectedSize);
            assertEquals(names[i], ratios[i], activity.aspectRatio, 1e-6f);
            assertTrue(activity.sheetDialog.isShowing());
        }
        // The sheet's root is found once, and the same views are clicked after each show().
        View sheet = activity.sheetDialog.findViewById(R.id.cancelTextView).getRootView();
        sheet.findViewById(R.id.cancelTextView).performClick();
        assertFalse(activity.sheetDialog.isShowing());

        // take photo: camera permission asked with 1008 under a rationale; granted -> camera screen
        activity.sheetDialog.show();
        sheet.findViewById(R.id.takePhotoTextView).performClick();
        assertFalse(activity.sheetDialog.isShowing());
        // A loading dialog stays up while the camera permission is pending.
        assertTrue(activity.loadingDialog.isShowing());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(1008, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        shadow.clearNextStartedActivities();
        // A denial shows a toast and opens nothing; the grant that follows uses the same code.
        activity.onRequestPermissionsResult(1008, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(toasted(R.string.permission_denied));
        assertNull(shadow.getNextStartedActivity());
        activity.onRequestPermissionsResult(1008, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant dismisses the loading dialog and opens the camera screen with the selected
        // size, its ratio and the folder.
        assertFalse(activity.loadingDialog.isShowing());
        Intent camera = shadow.getNextStartedActivity();
        assertEquals(StandardPhotoActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(names[0], camera.getStringExtra("standard_photo_type"));
        assertEquals(ratios[0], camera.getFloatExtra("standard_photo_aspect_ratio", 0), 1e-6f);
        assertEquals(dir(), camera.getSerializableExtra("standard_photo_dir"));

        // choose photo: storage permission asked with 1006; granted -> picker for the standard module
        activity.sheetDialog.show();
        sheet.findViewById(R.id.choosePhotoTextView).performClick();
        request = shadow.getLastRequestedPermission();
        assertEquals(1006, request.requestCode);
        assertArrayEquals(new String[]{StoragePermissions.permission()}, request.requestedPermissions);
        shadow.clearNextStartedActivities();
        // Granting on the application as well makes the permission held for later checks, not just
        // for this result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StoragePermissions.permission());
        activity.onRequestPermissionsResult(1006, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("standard_print_module", picker.getStringExtra("clip_module"));
        assertEquals(names[0], picker.getStringExtra("clip_image_type"));
        assertEquals(ratios[0], picker.getFloatExtra("clip_aspect_ratio", 0), 1e-6f);
        // The picker allows a single image.
        assertEquals(1, picker.getIntExtra(MultiImageSelectorActivity.EXTRA_MAX_COUNT, 0));
        // with the permission held, the picker opens at once
        activity.sheetDialog.show();
        sheet.findViewById(R.id.choosePhotoTextView).performClick();
        assertEquals(MultiImageSelectorActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraCapturesToFrameSwitchesRetakesAndAccepts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StandardPhotoActivity.class)
                .putExtra("standard_photo_dir", dir()).putExtra("standard_photo_type", "二寸")
                .putExtra("standard_photo_aspect_ratio", 35f / 49);
        dir().mkdirs();
        // The controller is kept so that the finally block can destroy the activity.
        ActivityController<StandardPhotoActivity> controller = Robolectric.buildActivity(StandardPhotoActivity.class, intent).setup();
        StandardPhotoActivity activity = controller.get();
        // The camera provider binds asynchronously, and capture needs imageCapture to be set.
        waitFor("camera provider", () -> activity.cameraView.imageCapture != null);
        try {
            capture(activity);
        } finally {
            // CameraX's threads would keep the test JVM alive
            controller.destroy();
            ProcessCameraProvider.shutdown().get(10, TimeUnit.SECONDS);
        }
    }

    /**
     * Runs the capture steps: a failed capture, an injected shot, a retake on the front lens, then
     * accept and hand-off to the crop.
     */
    private static void capture(StandardPhotoActivity activity) throws Exception {
        View shutter = activity.findViewById(R.id.photoImageButton);
        View shoot = activity.findViewById(R.id.photoRelativeLayout);
        View confirm = activity.findViewById(R.id.photoConfirmRelativeLayout);
        CameraXTopView frame = activity.findViewById(R.id.rectOnCamera);

        // the host has no camera: CameraX reports the capture as failed
        shutter.performClick();
        waitFor("capture failure", () -> toasted(R.string.photo_fail));
        // After the failure the shutter is clickable again and the shooting layout stays, so a
        // retry is possible.
        assertTrue(shutter.isClickable());
        assertEquals(View.VISIBLE, shoot.getVisibility());

        // a frame of our own: cropped to the guide frame of the size's ratio
        File photo = jpeg(new File(activity.photoPath), 960, 1280);
        assertEquals(new File(dir(), "standard.jpg"), photo);
        // Calls the save callback directly, at the point where CameraX would report the file
        // written.
        new TakePictureCallback(activity.cameraView, photo).onImageSaved(null);
        assertEquals(View.GONE, shoot.getVisibility());
        assertEquals(View.VISIBLE, confirm.getVisibility());
        Bitmap shot = activity.photoBitmap;
        // The shot is cut to the guide frame: frame-sized in pixels, with a ratio within 0.002 of
        // 35/49.
        assertEquals(frame.getRectRight() - frame.getRectLeft(), shot.getWidth());
        assertEquals(frame.getRectBottom() - frame.getRectTop(), shot.getHeight());
        assertEquals(35f / 49, shot.getWidth() / (float) shot.getHeight(), 0.002f);
        // Red stays on the left, so the back lens's shot is neither turned nor mirrored.
        assertTrue(reddish(shot.getPixel(5, shot.getHeight() / 2)));

        // retake, switch to the front camera: its shot is mirrored
        activity.findViewById(R.id.cancelImageButton).performClick();
        assertEquals(View.VISIBLE, shoot.getVisibility());
        assertEquals(View.GONE, confirm.getVisibility());
        // The switch button flips the lens; 0 is CameraX's LENS_FACING_FRONT.
        activity.findViewById(R.id.shotCutImageButton).performClick();
        assertEquals(0, activity.cameraView.lensFacing);
        // The same picture shot with the front lens has blue on the left, so it is mirrored.
        new TakePictureCallback(activity.cameraView, jpeg(photo, 960, 1280)).onImageSaved(null);
        assertTrue(bluish(activity.photoBitmap.getPixel(5, activity.photoBitmap.getHeight() / 2)));
        // Back while confirming returns to shooting instead of closing the screen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, shoot.getVisibility());
        assertFalse(activity.isFinishing());

        // accept: the shot is written over standard.jpg and goes to the crop with the size's ratio
        new TakePictureCallback(activity.cameraView, jpeg(photo, 960, 1280)).onImageSaved(null);
        activity.findViewById(R.id.confirmImageButton).performClick();
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // The saved file has the first shot's size, because the guide frame has not changed.
        assertEquals(shot.getWidth() + "x" + shot.getHeight(), saved.getWidth() + "x" + saved.getHeight());
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(35f / 49, crop.getFloatExtra("clip_aspect_ratio", 0), 1e-6f);
        assertEquals("二寸", crop.getStringExtra("clip_image_type"));
        assertEquals(photo.getPath(), crop.getStringExtra("image_path"));
        assertEquals(dir(), crop.getSerializableExtra("clip_image_dir"));
        assertEquals("standard_print_module", crop.getStringExtra("clip_module"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the crop screen for an image in the given module and type, then waits for the image to
     * load into the frame. It checks the frame's ratio, that the frame is centred across the
     * width, and that the mapped image covers it.
     */
    private static ImageEditActivity crop(String module, String type, float ratio, File image) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putExtra("image_path", image.getPath()).putExtra("clip_module", module)
                .putExtra("clip_image_type", type).putExtra("clip_aspect_ratio", ratio)
                .putExtra("clip_image_dir", image.getParentFile());
        ImageEditActivity activity = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        ClipViewLayout clip = activity.findViewById(R.id.clipViewLayout);
        // Loading is asynchronous, and both the frame and the drawable must be set before
        // checking.
        waitFor("image in the crop frame", () -> !clip.cropRect.isEmpty() && clip.imageView.getDrawable() != null);
        Rect frame = clip.cropRect;
        assertEquals(ratio, frame.width() / (float) frame.height(), 0.003f);
        // Equal left and right margins.
        assertEquals(frame.left, clip.getWidth() - frame.right);
        assertTrue(covers(clip.getMappedRect(clip.imageMatrix), frame));
        return activity;
    }

    /**
     * Half a pixel of slack on each side absorbs float rounding in the mapped rectangle.
     */
    private static boolean covers(RectF image, Rect frame) {
        return image.left <= frame.left + 0.5f && image.top <= frame.top + 0.5f
                && image.right >= frame.right - 0.5f && image.bottom >= frame.bottom - 0.5f;
    }

    @Test
    public void cropRotatesRestoresCancelsAndSavesByModule() throws Exception {
        // A 1200x900 landscape source used by both modules.
        File image = jpeg(new File(dir(), "pick.jpg"), 1200, 900);
        // At xxhdpi densityDpi is 480, so dp = 480 / 160 = 3, and margins of 10 dp and 50 dp are
        // 30 px and 150 px.
        int dp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().densityDpi / 160;

        // certificate module: 10 dp each side; a quarter turn scales the image up to cover the frame
        ImageEditActivity certificate = crop("certificate_print_module", "common_certificates", 1.5851852F, image);
        ClipViewLayout clip = certificate.findViewById(R.id.clipViewLayout);
        assertEquals(10 * dp, clip.cropRect.left);
        RectF before = clip.getMappedRect(clip.imageMatrix);
        // One rotate is a quarter turn: the matrix then has zero X scale and positive Y skew, as a
        // 90° rotation does, and the image's aspect is swapped.
        certificate.findViewById(R.id.btn_rotate).performClick();
        RectF turned = clip.getMappedRect(clip.imageMatrix);
        float[] m = new float[9];
        clip.imageMatrix.getValues(m);
        assertEquals(0f, m[Matrix.MSCALE_X], 1e-4f);
        assertTrue(m[Matrix.MSKEW_Y] > 0);
        assertEquals(before.width() / before.height(), turned.height() / turned.width(), 0.01f);
        // After turning, the image is scaled to cover the frame again, and the view shows that
        // same matrix.
        assertTrue(covers(turned, clip.cropRect));
        assertEquals(clip.imageMatrix, clip.imageView.getImageMatrix());
        // Restore puts back the matrix the image was first fitted with.
        certificate.findViewById(R.id.btn_restore).performClick();
        assertEquals(clip.initialMatrix, clip.imageMatrix);
        // In the certificate module, confirm sends the crop back to CertificateAddActivity and
        // leaves this screen open; only cancel finishes it.
        certificate.findViewById(R.id.btn_confirm).performClick();
        Intent back = shadowOf(certificate).getNextStartedActivity();
        assertEquals(CertificateAddActivity.class.getName(), back.getComponent().getClassName());
        checkCrop(back.getStringExtra("certificate_path"), clip.cropRect);
        assertFalse(certificate.isFinishing());
        certificate.findViewById(R.id.btn_cancel).performClick();
        assertTrue(certificate.isFinishing());

        // standard module: 50 dp each side; confirm goes on to the standard print
        ImageEditActivity standard = crop("standard_print_module", "小二寸", 35f / 45, image);
        clip = standard.findViewById(R.id.clipViewLayout);
        assertEquals(50 * dp, clip.cropRect.left);
        // Confirm after a rotate still saves exactly the frame's size, and the standard module
        // goes on to StandardPrintActivity and finishes.
        standard.findViewById(R.id.btn_rotate).performClick();
        standard.findViewById(R.id.btn_confirm).performClick();
        Intent print = shadowOf(standard).getNextStartedActivity();
        assertEquals(StandardPrintActivity.class.getName(), print.getComponent().getClassName());
        assertEquals("小二寸", print.getStringExtra("standardSize"));
        checkCrop(print.getStringExtra("standardPhotoPath"), clip.cropRect);
        assertTrue(standard.isFinishing());
    }

    /**
     * Checks a saved crop: it lies in dir(), is named IMG_ plus 13 digits, and decodes to the
     * frame's size.
     */
    private static void checkCrop(String path, Rect frame) {
        File file = new File(path);
        assertEquals(dir(), file.getParentFile());
        assertTrue(file.getName(), file.getName().matches("IMG_\\d{13}\\.jpg"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(frame.width() + "x" + frame.height(), saved.getWidth() + "x" + saved.getHeight());
    }

    /**
     * Writes the photo as IMG_1.jpg at w x h, starts a printer held in the field, and opens the
     * print screen.
     */
    private StandardPrintActivity printScreen(String size, int w, int h) throws Exception {
        File photo = jpeg(new File(dir(), "IMG_1.jpg"), w, h);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StandardPrintActivity.class)
                .putExtra("standardSize", size).putExtra("standardPhotoPath", photo.getPath());
        printer = startPrinter();
        return Robolectric.buildActivity(StandardPrintActivity.class, intent).setup().get();
    }

    @Test
    public void standardPrintTilesPhotoAtItsSize() throws Exception {
        StandardPrintActivity activity = printScreen("一寸", 295, 413);
        // preview: 4x6 in (102 x 152 mm) at 150 dpi
        Bitmap preview = ((BitmapDrawable) activity.previewImage.getDrawable()).getBitmap();
        // 102 mm and 152 mm at 150 dpi are 602.4 and 897.6 px, truncated to 602x897.
        assertEquals("602x897", preview.getWidth() + "x" + preview.getHeight());
        // All the copies fit on one page.
        assertEquals("1/1", activity.pageText.getText().toString());

        clickPrint(activity);
        lowInkPrintButton(text(R.string.ink_low_tip0)).performClick();
        // PHOTO quality: 600 x 300 dpi; one-inch photos (25 x 35 mm) in a 3 x 3 grid
        Bitmap page = printedPage(printer, 2409, 1795);
        StandInPrinter.Job job = printer.jobs.get(0);
        assertEquals(600, job.xDpi);
        assertEquals(300, job.yDpi);
        // A row through the middle of the first photo row: 256 + 413 / 2 = 462.
        int top = 256 + 413 / 2;
        // Three photos across, each 25 mm at 600 dpi ≈ 590 px.
        assertRuns(runs(page, true, top), 3, 590);
        // A column at 2 * 138 + 295 = 571, through the first photo column, with three photos down,
        // each 35 mm at 300 dpi ≈ 413 px.
        assertRuns(runs(page, false, 2 * 138 + 590 / 2), 3, 413);
        waitFor("sent", () -> toasted(R.string.data_send_success));
        // After sending, the screen drops its network callback.
        assertNull(activity.networkManager.callback);
    }

    @Test
    public void standardPrintStatusGateAndCancel() throws Exception {
        // A 413x625 photo for this size.
        StandardPrintActivity activity = printScreen("大二寸", 413, 625);
        // Paper out blocks printing: an alert shows, no job is sent and the callback is cleared.
        printer.setPaperOut();
        clickPrint(activity);
        waitFor("paper-out message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(text(R.string.paper_shortage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(printer.jobs.isEmpty());
        assertNull(activity.networkManager.callback);

        // The device is set back to READY, and the dialog shadows are reset so that the next
        // lookup finds only the new prompt.
        printer.setDeviceStatus("READY", 0);
        ShadowAlertDialog.reset();
        ShadowDialog.reset();
        cancelWhileConnecting(printer, activity, text(R.string.ink_low_tip0));
        assertNull(activity.networkManager.callback);
    }
}
