package base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.PrintSettingsActivity;

import app.print.model.PagesPerSheet;
import app.print.model.PaperSize;
import app.print.model.PrintOptions;
import app.print.model.PrintQuality;
import app.util.NetworkConnectManager;

/**
 * Shared print screen (Album, Photo, Standard, Certificate, Template, File). onCreate inflates
 * activity_print and finds its views; subclasses set titleText, moduleName and printOptions after
 * super.onCreate, then call applyPrintOptions before wiring printButton.
 *
 * The settings control opens PrintSettingsActivity (request 1, extras "printParameter" and
 * "currentModule"); a confirmed result replaces printOptions and runs applyPrintOptions again.
 *
 * Native job parameters, derived from printOptions by applyPrintOptions:
 * <pre>
 * startJob(ip, 9100, jobMode, pageWidth, pageHeight, pages, copies, jobOption)
 *   jobMode    = printQuality ordinal (0 DRAFT, 1 STANDARD, 2 HIGH, 3 PHOTO)
 *   pageWidth  = x resolution in dpi, pageHeight = y resolution in dpi:
 *                DRAFT 300x150, STANDARD 300x300, HIGH 600x300, PHOTO 600x300
 *   jobOption  = paperSize ordinal &lt;&lt; 8 | paperType ordinal &lt;&lt; 4 | (borderless ? 1 : 0)
 * startPage(bitmap, pageNo, pageMode, pageScale, pageLayout, pageOption)
 *   pageMode   = printColor ordinal (0 COLOR, 1 COLOR_MIXED_BLACK, 2 BLACK_WHITE)
 *   pageScale  = itemsPerSheet (1, 2, 4 or 9)
 *   pageLayout = paperDirection ordinal (0 PORTRAIT, 1 LANDSCAPE)
 *   pageOption = paperOutputOrder ordinal (0 ONE_BY_ONE, 1 PAGE_BY_PAGE)
 * </pre>
 */
public class PrintActivityBase extends BaseActivity {
    public TextView titleText;
    public ImageView previewImage;
    public TextView pageText;
    public View printButton;
    public View prevButton;
    public View nextButton;

    public PrintOptions printOptions;
    public String moduleName;
    // Portrait paper size in millimetres, never swapped for landscape.
    public int paperWidthMm;
    public int paperHeightMm;
    public int pageCount;
    public int currentPage;
    public int itemsPerSheet = 1;
    public NetworkConnectManager networkManager;
    public Dialog cancelingDialog;

    public int jobMode;
    public int pageWidth;
    public int pageHeight;
    public int jobOption;
    public int pageMode;
    public int pageScale;
    public int pageLayout;
    public int pageOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText = findViewById(R.id.titleText);
        previewImage = findViewById(R.id.previewImage);
        pageText = findViewById(R.id.pageText);
        printButton = findViewById(R.id.printButton);
        prevButton = findViewById(R.id.prevButton);
        nextButton = findViewById(R.id.nextButton);
        findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrintActivityBase.this, PrintSettingsActivity.class);
                intent.putExtra("printParameter", printOptions);
                intent.putExtra("currentModule", moduleName);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Recomputes the paper size, the sheet layout and the native job parameters from printOptions.
     */
    public void applyPrintOptions() {
        PaperSize paperSize = printOptions.paperSize;
        if (paperSize == PaperSize.A5) {
            paperWidthMm = 148;
            paperHeightMm = 210;
        } else if (paperSize == PaperSize.B5) {
            paperWidthMm = 182;
            paperHeightMm = 257;
        } else if (paperSize == PaperSize.LTR) {
            paperWidthMm = 216;
            paperHeightMm = 279;
        } else if (paperSize == PaperSize.INCH_4x6) {
            paperWidthMm = 102;
            paperHeightMm = 152;
        } else if (paperSize == PaperSize.INCH_5x7) {
            paperWidthMm = 127;
            paperHeightMm = 178;
        } else if (paperSize == PaperSize.INCH_8x10) {
            paperWidthMm = 203;
            paperHeightMm = 254;
        } else {
            paperWidthMm = 210;
            paperHeightMm = 297;
        }

        if (printOptions.nup == PagesPerSheet.TWO) {
            itemsPerSheet = 2;
        } else if (printOptions.nup == PagesPerSheet.FOUR) {
            itemsPerSheet = 4;
        } else if (printOptions.nup == PagesPerSheet.NINE) {
            itemsPerSheet = 9;
        } else {
            itemsPerSheet = 1;
        }

        PrintQuality quality = printOptions.printQuality;
        jobMode = quality.ordinal();
        if (quality == PrintQuality.DRAFT) {
            pageWidth = 300;
            pageHeight = 150;
        } else if (quality == PrintQuality.STANDARD) {
            pageWidth = 300;
            pageHeight = 300;
        } else {
            pageWidth = 600;
            pageHeight = 300;
        }
        jobOption = printOptions.paperSize.ordinal() << 8 | printOptions.paperType.ordinal() << 4
                | (printOptions.borderlessPrint ? 1 : 0);

        pageMode = printOptions.printColor.ordinal();
        pageScale = itemsPerSheet;
        pageLayout = printOptions.paperDirection.ordinal();
        pageOption = printOptions.paperOutputOrder.ordinal();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            printOptions = data.getParcelableExtra("printParameter");
            applyPrintOptions();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (networkManager != null) {
            networkManager.release();
        }
    }

    /**
     * Returns a grey copy of the bitmap (saturation 0), used for black-and-white preview and print.
     */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        Bitmap grayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(grayBitmap);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return grayBitmap;
    }
}
