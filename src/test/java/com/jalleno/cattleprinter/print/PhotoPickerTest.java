/*
 * Checks that PhotoPickerConfig.start opens MultiImageSelectorActivity and that the picker, once
 * cells are tapped and Done pressed, starts the next screen with the picks. pick() answers
 * MediaStore queries with the given paths, runs start on the caller, builds the picker from the
 * intent start launched, taps the cells in order and returns the intent the picker then started.
 * Without a module name the picks go to AlbumPrintActivity in pick order; with one, and a single
 * allowed pick, the image goes to ImageEditActivity with the crop settings as extras. Native
 * graphics mode lets photo() write real image files.
 */
package com.jalleno.cattleprinter.print;

import static com.jalleno.cattleprinter.print.PrintTestKit.photo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.GridView;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.multi_image_selector.MultiImageSelectorActivity;
import com.jalleno.cattleprinter.ui.AlbumPrintActivity;
import com.jalleno.cattleprinter.ui.ImageEditActivity;

import app.picker.PhotoPickerConfig;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

/** Issue 7: PhotoPickerConfig.start opens the picker, which hands the picks on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Picks the grid cells in order in the picker that config.start(caller) opened, then presses Done. */
    private Intent pick(PhotoPickerConfig config, Activity caller, String[] mediaStore, int... cells) {
        // Every query, whatever its URI or selection, gets one row per path in array order. Each
        // row has one value, so MatrixCursor.addRow only accepts it while the picker projects
        // exactly one column. The other provider methods do nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                for (String path : mediaStore) cursor.addRow(new Object[]{path});
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        config.start(caller);
        // The picker is built from the intent start() handed to the caller, so it sees exactly the
        // extras the config produced.
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        GridView grid = picker.findViewById(R.id.imageGrid);
        for (int cell : cells) {
            // Position and id are both the cell index; no view is passed.
            grid.performItemClick(null, cell, cell);
        }
        picker.doneButton.performClick();
        return shadowOf(picker).getNextStartedActivity();
    }

    @Test
    public void picksGoToAlbumPrintOrWithAModuleToImageEdit() throws Exception {
        File dir = new File(app.getFilesDir(), "DCIM");
        // "new.png" is at cell 0 and "old.png" at cell 1, in the order the provider returns them.
        String[] images = {photo(dir, "new.png", 40, 30, Color.RED), photo(dir, "old.png", 30, 40, Color.BLUE)};
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoPickerConfig config = new PhotoPickerConfig();
        config.maxCount = 9;
        config.minCount = 1;

        // Cells 1 then 0 yield images[1] then images[0], so the list keeps the tapping order, not
        // the grid order.
        Intent album = pick(config, home, images, 1, 0);
        assertEquals(AlbumPrintActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(Arrays.asList(images[1], images[0]), album.getStringArrayListExtra("selectPhotos"));

        // The same config object is changed in place and reused for the second run.
        config.maxCount = 1;
        config.moduleName = "standard_print_module";
        config.imageType = "1 inch";
        config.aspectRatio = 0.7f;
        config.outputDir = dir;
        Intent edit = pick(config, home, images, 1, 0); // with one allowed, a new pick replaces the old
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        // With maxCount 1, tapping cell 0 after cell 1 replaced the first pick, so only images[0]
        // arrives.
        assertEquals(images[0], edit.getStringExtra("image_path"));
        assertEquals("standard_print_module", edit.getStringExtra("clip_module"));
        assertEquals("1 inch", edit.getStringExtra("clip_image_type"));
        assertEquals(0.7f, edit.getFloatExtra("clip_aspect_ratio", 0), 0f);
        assertEquals(dir, edit.getSerializableExtra("clip_image_dir"));
    }
}
