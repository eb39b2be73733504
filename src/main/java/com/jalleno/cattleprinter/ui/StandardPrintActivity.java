/*
 * Print screen for standard photos. It restores print options saved as text in shared preferences
 * and tiles one photo in a centred grid on a white sheet. It shows that sheet as a 150 dpi
 * preview. buildPrintBitmap lays out at 300 dpi, rotates for landscape, then rescales to the
 * requested dpi; refreshPreview is its caller here. Paper size, options and preview views come
 * from PrintActivityBase. connectPrinter and showConfirmDialog are static entry points that wire a
 * loading dialog, a background job and retry or cancel listeners to the activity.
 */
package com.jalleno.cattleprinter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import base.PrintActivityBase;
import app.print.model.PageOrder;
import app.print.model.PaperDirection;
import app.print.model.PaperOutputOrder;
import app.print.model.PaperSize;
import app.print.model.PaperType;
import app.print.model.PrintColor;
import app.print.model.PrintOptions;
import app.print.model.PrintQuality;
import app.print.ui.StandardPrintJobRunnable;
import app.print.ui.StandardPrintCancelDialogListener;
import app.print.ui.StandardPrintCancelListener;
import app.print.ui.StandardPrintRetryListener;
import app.util.BitmapUtil;
import app.util.DialogUtils;
import app.util.SharedPreferencesHelper;

import com.jalleno.cattleprinter.R;

public class StandardPrintActivity extends PrintActivityBase {
    public static final int defaultCode = 0;

    /**
     * Selects the photo pixel size in buildPrintBitmap. Null or any unlisted name falls through to
     * the last branch.
     */
    public String standardSize;
    /**
     * File decoded for every cell of the grid. The preview is built only when both this and
     * standardSize are non-empty.
     */
    public String standardPhotoPath;

    /**
     * Renders the sheet at 300 dpi, then rescales it to horizontalDpi by verticalDpi dots per inch.
     * For example, 101.6 mm of paper gives 101.6 / 25.4 * 300 = 1200 px.
     */
    public final Bitmap buildPrintBitmap(int horizontalDpi, int verticalDpi, boolean isBlackWhite) {
        // The casts truncate, so fractional pixels are dropped.
        int printBitmapW = (int) (paperWidthMm / 25.4 * 300);
        int printBitmapH = (int) (paperHeightMm / 25.4 * 300);

        // For landscape the sheet is laid out with its sides swapped and turned 90° near the end,
        // so its final size again matches paperWidthMm by paperHeightMm before scaling.
        if (printOptions.paperDirection == PaperDirection.LANDSCAPE) {
            int temp = printBitmapW;
            printBitmapW = printBitmapH;
            printBitmapH = temp;
        }

        Bitmap printBitmap = Bitmap.createBitmap(printBitmapW, printBitmapH, Bitmap.Config.ARGB_8888);
        // White paper first, so the space around the photos does not print as black.
        printBitmap.eraseColor(Color.WHITE);
        Canvas printCanvas = new Canvas(printBitmap);

        int standardPhotoWidth;
        int standardPhotoHeight;
        // Pixel sizes drawn directly onto the 300 dpi canvas, one pair per size name.
        if ("二寸".equals(standardSize)) {
            standardPhotoWidth = 413;
            standardPhotoHeight = 578;
        } else if ("小一寸".equals(standardSize)) {
            standardPhotoWidth = 259;
            standardPhotoHeight = 377;
        } else if ("小二寸".equals(standardSize)) {
            // 小二寸
            standardPhotoWidth = 413;
            standardPhotoHeight = 531;
        } else if ("大一寸".equals(standardSize)) {
            // 大一寸
            standardPhotoWidth = 389;
            standardPhotoHeight = 566;
        } else if ("大二寸".equals(standardSize)) {
            // 大二寸
            standardPhotoWidth = 413;
            standardPhotoHeight = 625;
        } else {
            // 一寸
            standardPhotoWidth = 295;
            standardPhotoHeight = 413;
        }

        // Decoded near the target size to limit memory, then forced to the exact size below.
        Bitmap standardPhotoBmp = BitmapUtil.decodeSampledBitmap(standardPhotoWidth, standardPhotoHeight, standardPhotoPath);
        Log.d("StandardPrintActivity", "standardPhotoBmp.width = " + standardPhotoBmp.getWidth() + ", standardPhotoBmp.height = " + standardPhotoBmp.getHeight());

        Log.d("StandardPrintActivity", "standardPhotoWidth = " + standardPhotoWidth + ", standardPhotoHeight = " + standardPhotoHeight);
        // Forced to exact dimensions whatever size decodeSampledBitmap returned, so the grid
        // arithmetic below holds.
        standardPhotoBmp = Bitmap.createScaledBitmap(standardPhotoBmp, standardPhotoWidth, standardPhotoHeight, true);

        // Only the photo is converted; the background is already white.
        if (isBlackWhite) {
            standardPhotoBmp = PrintActivityBase.toGrayscale(standardPhotoBmp);
        }

        // 每张照片四周留 11 像素间隔，纸张边缘共留出 118 像素
        int photoMargin = 11;
        // columns counts photos across the width and rows counts them down the height. Example: 一寸
        // on 1200x1800 gives cells of 317x435, columns = 1082 / 317 = 3, rows = 1682 / 435 = 3, left =
        // (1200 - 951) / 2 + 11 = 135.5. A sheet narrower than 118 px plus one cell gets a count
        // of 0 and stays blank.
        int picWidth = standardPhotoWidth + 2 * photoMargin;
        int picHeight = standardPhotoHeight + 2 * photoMargin;
        int columns = (printBitmapW - 118) / picWidth;
        int rows = (printBitmapH - 118) / picHeight;
        // Centres the grid. Half of the width left over after whole cells goes on each side, plus
        // one margin so the photo sits inside its cell.
        float left = (printBitmapW - columns * picWidth) / 2.0f + photoMargin;
        float top = (printBitmapH - rows * picHeight) / 2.0f + photoMargin;

        float cellTop = top;
        float cellLeft = left;
        // cellLeft is reset for each row, so every row starts at the same x. Neighbouring photos
        // end up 22 px apart, two margins.
        for (int i = 0; i < rows; i++) {
            cellLeft = left;
            for (int j = 0; j < columns; j++) {
                // A null Paint draws the photo unfiltered at its exact size.
                printCanvas.drawBitmap(standardPhotoBmp, cellLeft, cellTop, null);

                cellLeft += picWidth;
            }
            cellTop += picHeight;
        }

        if (printOptions.paperDirection == PaperDirection.LANDSCAPE) {
            printBitmap = BitmapUtil.rotateBitmap(printBitmap, 90.0f);
        }

        // A null result here is passed straight to the caller; refreshPreview then sets a null
        // image.
        if (printBitmap == null)
            return null;

        // At horizontalDpi = 150 the same 101.6 mm becomes 600 px. Scaling is skipped when the size
        // already matches.
        int viewPrintBitmapW = (int) (paperWidthMm / 25.4 * horizontalDpi);
        int viewPrintBitmapH = (int) (paperHeightMm / 25.4 * verticalDpi);

        int bitmapW = printBitmap.getWidth();
        int bitmapH = printBitmap.getHeight();
        // Each axis uses its own dpi, so unequal horizontalDpi and verticalDpi scale width and
        // height by different factors.
        if (bitmapW != viewPrintBitmapW || bitmapH != viewPrintBitmapH) {
            //进行压缩
            printBitmap = Bitmap.createScaledBitmap(printBitmap, viewPrintBitmapW, viewPrintBitmapH, true);
        }

        return printBitmap;
    }

    public final void refreshPreview() {
        // Preview uses 150 dpi on both axes, and black and white follows the current printColor
        // option.
        Bitmap printBitmap = this.buildPrintBitmap(150, 150, printOptions.printColor == PrintColor.BLACK_WHITE);

        //总是预览
        previewImage.setImageBitmap(printBitmap);
        // With the single page set in onCreate this reads 1/1.
        pageText.setText(currentPage + "/" + pageCount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText(R.string.standard_photo_print);

        moduleName = "StandardPrintModule";

        // Defaults that stand when nothing is saved or parsing fails partway.
        printOptions = new PrintOptions(PrintQuality.PHOTO, PaperType.PHOTO_PAPER, PaperSize.INCH_4x6, false);

        // The saved value is a list of key=value pieces joined by ", ", for example
        // "printQuality=PHOTO, paperSize=INCH_4x6". Each piece is matched by its key, and the text
        // after the first "=" must be an exact enum name.
        String printOption = (String) SharedPreferencesHelper.getValue(this, "standard_print_param", "");
        if (!TextUtils.isEmpty(printOption)) {
            String[] optionArray = printOption.split(", ");
            // One try wraps the whole loop. Enum.valueOf throws on an unknown name, so options
            // before the bad piece are kept and those after it are skipped.
            try {
                for (String option : optionArray) {
                    if (option.contains("printQuality=")) {
                        String v = option.substring(option.indexOf("=") + 1);
                        printOptions.printQuality = Enum.valueOf(PrintQuality.class, v);
                    } else if (option.contains("printColor=")) {
                        String v = option.substring(option.indexOf("=") + 1);
                        printOptions.printColor = Enum.valueOf(PrintColor.class, v);
                    } else if (option.contains("paperType=")) {
                        String v = option.substring(option.indexOf("=") + 1);
                        printOptions.paperType = Enum.valueOf(PaperType.class, v);
                    } else if (option.contains("paperSize=")) {
                        String v = option.substring(option.indexOf("=") + 1);
                        printOptions.paperSize = Enum.valueOf(PaperSize.class, v);
                    } else if (option.contains("paperDirection=")) {
                        String v = option.substring(option.indexOf("=") + 1);
                        printOptions.paperDirection = Enum.valueOf(PaperDirection.class, v);
                    } else if (option.contains("paperOutputOrder=")) {
                        String v = option.substring(option.indexOf("=") + 1);
                        printOptions.paperOutputOrder = Enum.valueOf(PaperOutputOrder.class, v);
                    } else if (option.contains("pageOrder=")) {
                        String v = option.substring(option.indexOf("=") + 1);
                        printOptions.pageOrder = Enum.valueOf(PageOrder.class, v);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs after parsing, so it sees the saved values rather than only the defaults.
        applyPrintOptions();

        printButton.setOnClickListener(new StandardPrintClickListener(this));

        standardSize = getIntent().getStringExtra("standardSize");
        standardPhotoPath = getIntent().getStringExtra("standardPhotoPath");
        // pageCount is set to 1 only here. StandardPrintClickListener ignores clicks while it is not
        // positive.
        if (!TextUtils.isEmpty(standardPhotoPath) && !TextUtils.isEmpty(standardSize)) {
            pageCount = 1;
            currentPage = 1;
            this.refreshPreview();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0x01 with RESULT_OK is handled. Success needs both the path and the
        // size, and then the preview is rebuilt before the toast.
        if (requestCode == 0x01 && resultCode == Activity.RESULT_OK) {
            int messageId;

            if (TextUtils.isEmpty(standardPhotoPath) || TextUtils.isEmpty(standardSize)) {
                messageId = R.string.set_failed;
            } else {
                this.refreshPreview();

                messageId = R.string.set_success;
            }

            Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a loading dialog, then runs the print job on a new thread. The job gets the dialog and
     * its tip text view. Cancelling the dialog goes to StandardPrintCancelDialogListener.
     */
    public static void connectPrinter(StandardPrintActivity activity) {
        final Dialog dialog = DialogUtils.showLoadingDialog(activity, activity.getString(R.string.printer_connecting));
        final TextView tipTextView = dialog.findViewById(R.id.tipTextView);
        dialog.setOnCancelListener(new StandardPrintCancelDialogListener(activity));

        new Thread(new StandardPrintJobRunnable(activity, dialog, tipTextView)).start();
    }

    /**
     * Two-button prompt: print goes to StandardPrintRetryListener and cancel goes to
     * StandardPrintCancelListener.
     */
    public static void showConfirmDialog(StandardPrintActivity activity, String message) {
        // 使用 AlertDialog.Builder 弹出 Dialog
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.print), new StandardPrintRetryListener(activity))
                .setNegativeButton(activity.getString(R.string.mis_permission_dialog_cancel), new StandardPrintCancelListener(activity))
                .show();

        // 设置按钮文本样式
        TextView negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // getButton is called after show(), when the dialog's buttons exist.
        negativeButton.setAllCaps(false);
        negativeButton.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);

        // 设置按钮文本样式
        TextView positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setAllCaps(false);
        positiveButton.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);

        // 设置其他属性
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }
}
