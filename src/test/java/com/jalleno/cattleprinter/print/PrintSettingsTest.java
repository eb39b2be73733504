/*
 * Robolectric tests of the print-settings screen, opened from a photo print screen and from an
 * album print screen through the PrintTestKit helpers openSettings, choose, type and confirm. The
 * first test walks the dependent rules between rows (quality sets paper type, size and borderless;
 * 4-up forces portrait; a copy count of zero is refused), then confirms and checks that the photo
 * screen's printOptions, the saved preference, the toast and the redrawn preview all follow. The
 * second test checks how page-range text is filtered and rejected, what an album range with no
 * pages does, and that a descending range reverses the order.
 */
package com.jalleno.cattleprinter.print;

import static com.jalleno.cattleprinter.print.PrintTestKit.choose;
import static com.jalleno.cattleprinter.print.PrintTestKit.confirm;
import static com.jalleno.cattleprinter.print.PrintTestKit.openSettings;
import static com.jalleno.cattleprinter.print.PrintTestKit.photo;
import static com.jalleno.cattleprinter.print.PrintTestKit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.AlbumPrintActivity;
import com.jalleno.cattleprinter.ui.PhotoPrintActivity;
import com.jalleno.cattleprinter.ui.PrintSettingsActivity;

import app.print.model.PagesPerSheet;
import app.print.model.PaperSize;
import app.print.model.PrintQuality;
import app.util.SharedPreferencesHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the print-settings rules, the page-range checks and the settings round trip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintSettingsTest {
    /**
     * Application context for the cache and files folders and for reading the saved preference.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsRulesAndConfirmSaveTheModuleParamsAndRedrawThePhotoPreview() throws Exception {
        File dir = new File(app.getCacheDir(), "camera");
        // The intent carries the cache folder and the path of a 300x200 red photo written there.
        Intent intent = new Intent(app, PhotoPrintActivity.class).putExtra("picCacheDir", dir)
                .putExtra("photoPath", photo(dir, "camera.png", 300, 200, Color.RED));
        PhotoPrintActivity screen = Robolectric.buildActivity(PhotoPrintActivity.class, intent).setup().get();
        // openSettings already asserts request code 1 and that the settings screen starts from
        // this screen's module name and options.
        PrintSettingsActivity settings = openSettings(screen);

        choose(settings, 0, 1); // any other quality: plain paper, A4, with margins
        // settingValues[11] holds the borderless flag as the text "false" or "true".
        assertEquals(Arrays.asList(0, 0, "false"), Arrays.asList(settings.paperTypeIndex, settings.paperSizeIndex, settings.settingValues[11]));
        choose(settings, 0, 3); // photo quality: photo paper, 4x6, borderless
        assertEquals(Arrays.asList(1, 4, "true"), Arrays.asList(settings.paperTypeIndex, settings.paperSizeIndex, settings.settingValues[11]));
        // settingValues[3] is the shown paper-size text, taken from paperSizeValues at the chosen
        // index 4.
        assertEquals(settings.paperSizeValues[4], settings.settingValues[3]);
        // Landscape is picked first so the next check proves that choosing 4-up overrode it rather
        // than leaving a default.
        choose(settings, 4, 1); // landscape
        choose(settings, 10, 2); // 4-up forces portrait
        assertEquals(0, settings.directionIndex);
        assertEquals(settings.directionValues[0], settings.settingValues[4]);
        assertEquals("1", type(settings, 7, "0")); // no copies keeps the old value
        // "05" is stored as "5", so the copy count is parsed as a number before it is shown.
        assertEquals("5", type(settings, 7, "05"));
        // Going back to quality item 1 makes the saved quality STANDARD with A4, while the 4-up
        // and 5-copy choices survive the quality change.
        choose(settings, 0, 1);

        // confirm passes the result back to the photo screen and idles the looper, so the options
        // are saved and the preview is redrawn before the checks.
        confirm(settings, screen);
        assertEquals(PrintQuality.STANDARD, screen.printOptions.printQuality);
        assertEquals(PaperSize.A4, screen.printOptions.paperSize);
        assertEquals(PagesPerSheet.FOUR, screen.printOptions.nup);
        assertEquals(5, screen.printOptions.printCopy);
        // The saved preference is exactly printOptions.toString(); the "" default would show up as
        // a mismatch if nothing was saved.
        assertEquals(screen.printOptions.toString(), SharedPreferencesHelper.getValue(app, "photo_print_param", ""));
        assertEquals(screen.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
        Bitmap preview = ((BitmapDrawable) screen.previewImage.getDrawable()).getBitmap();
        // A4 with white margins at the preview's 150 dpi
        assertEquals((int) (210 / 25.4 * 150), preview.getWidth());
        // Worked sizes: 210 / 25.4 * 150 = 1240.16, truncated to 1240 wide, and 297 / 25.4 * 150 =
        // 1753.94, truncated to 1753 high.
        assertEquals((int) (297 / 25.4 * 150), preview.getHeight());
        // Pixel (5, 5) falls inside the margin, so it is white rather than the red of the photo.
        assertEquals(Color.WHITE, preview.getPixel(5, 5));
    }

    @Test
    public void pageRangeIsFilteredCheckedAndAnEmptyAlbumRangeIsReported() throws Exception {
        // A red portrait photo comes first and a blue landscape photo second, so the centre colour
        // of the preview shows which one is printed first.
        File dir = new File(app.getFilesDir(), "photos");
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(
                photo(dir, "red.png", 200, 300, Color.RED), photo(dir, "blue.png", 300, 200, Color.BLUE)));
        AlbumPrintActivity album = Robolectric.buildActivity(AlbumPrintActivity.class,
                new Intent(app, AlbumPrintActivity.class).putStringArrayListExtra("selectPhotos", paths)).setup().get();
        PrintSettingsActivity settings = openSettings(album);
        // Row 5 item 2 selects specified pages; row 6 then holds the typed range.
        choose(settings, 5, 2); // specified pages

        // Spaces and letters are dropped while digits, commas and hyphens are kept, so "1, 3a-5"
        // becomes "1,3-5".
        assertEquals("1,3-5", type(settings, 6, "1, 3a-5"));
        // Each input is empty or badly formed: an empty part, a doubled hyphen, or a comma or
        // hyphen with nothing on one side.
        String[] inputs = {"", "1,,3", "2--4", "1,-3", "3-,4", ",5", "-2", "7,", "7-"};
        for (String input : inputs) {
            type(settings, 6, input);
            ShadowToast.reset();
            // The menu item is clicked directly because a rejected range must leave no result to
            // hand back.
            shadowOf(settings).clickMenuItem(R.id.confirmItem);
            // The input is the assertion message, so a failure names the case; only the empty
            // input gets page_number_is_null.
            assertEquals(input, settings.getString(input.isEmpty() ? R.string.page_number_is_null : R.string.page_number_format_error),
                    ShadowToast.getTextOfLatestToast());
            assertFalse(input, settings.isFinishing());
        }

        // "7-9" is well formed but past the album's two photos; the screen closes and the album
        // reports the range as out of range.
        type(settings, 6, "7-9");
        confirm(settings, album);
        assertEquals(album.getString(R.string.specified_page_number_out_range), ShadowToast.getTextOfLatestToast());
        // "0/0" shows that the album is left with no pages at all.
        assertEquals("0/0", album.pageText.getText().toString());
        ShadowDialog.reset();
        album.printButton.performClick();
        // With no pages, pressing print opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // a descending range prints the photos back to front
        settings = openSettings(album);
        type(settings, 6, "2-1");
        confirm(settings, album);
        // "2-1" is accepted and the album shows page 1 of 2.
        assertEquals("1/2", album.pageText.getText().toString());
        Bitmap preview = ((BitmapDrawable) album.previewImage.getDrawable()).getBitmap();
        // The centre pixel is blue because the second photo is now printed first.
        assertEquals(Color.BLUE, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
    }
}
