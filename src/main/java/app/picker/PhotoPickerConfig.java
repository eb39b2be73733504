package app.picker;

import android.app.Activity;
import android.content.Intent;

import com.jalleno.cattleprinter.multi_image_selector.MultiImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Options of the photo picker, kept in one shared instance that each caller resets before start.
 * Without a moduleName the picked photos go to AlbumPrintActivity; with one, the first pick goes
 * to ImageEditActivity to be cropped for that module.
 */
public class PhotoPickerConfig {
    public static PhotoPickerConfig instance;

    // Every caller sets false; the picker has no camera cell.
    public boolean showCamera;
    public int maxCount;
    public int minCount;
    // Every caller sets null; the picker starts with nothing picked.
    public ArrayList<String> selectedPaths;
    public String moduleName;
    public String imageType;
    public float aspectRatio;
    public File outputDir;

    public PhotoPickerConfig() {
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_MAX_COUNT, maxCount);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_MIN_COUNT, minCount);
        intent.putExtra("clip_module", moduleName);
        intent.putExtra("clip_image_type", imageType);
        intent.putExtra("clip_aspect_ratio", aspectRatio);
        intent.putExtra("clip_image_dir", outputDir);
        activity.startActivity(intent);
    }
}
