/*
 * Photo print screen: it applies stored print options over defaults, shows a 150 dpi preview of
 * the photo named in the launch intent, and wires the print button to ConnectClickListener.
 * renderBitmap lays the photo on a white page of the paper's millimetre size, with optional 5 mm
 * margins, rotation to the paper direction and fit or fill scaling; preview and printing share it
 * through printOptions and the paper size fields. The static helpers show the confirm dialog and
 * start the print thread behind a loading dialog. The intent's cache directory is deleted when the
 * screen is destroyed.
 */
package com.jalleno.cattleprinter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleno.cattleprinter.R;

import app.print.model.PageOrder;
import app.print.model.PaperDirection;
import app.print.model.PaperOutputOrder;
import app.print.model.PaperSize;
import app.print.model.PaperType;
import app.print.model.PrintColor;
import app.print.model.PrintOptions;
import app.print.model.PrintQuality;
import app.print.ui.DismissListener;
import app.print.ui.PhotoPrintCancelListener;
import app.print.ui.PhotoPrintConfirmListener;
import app.print.ui.PrintRunnable;
import app.util.BitmapUtil;
import app.util.DialogUtils;
import app.util.FileHelper;
import app.util.SharedPreferencesHelper;

import java.io.File;

import base.PrintActivityBase;

public class PhotoPrintActivity extends PrintActivityBase {
    public static final int IDLE_STATE = 0;
    public File cacheDir;
    public String photoPath;

    public static void showPrintDialog(PhotoPrintActivity printActivity, String message) {
        AlertDialog dialog = new AlertDialog.Builder(printActivity)
                .setMessage(message)
                .setPositiveButton(printActivity.getString(R.string.print), new PhotoPrintConfirmListener(printActivity))
                .setNegativeButton(printActivity.getString(R.string.mis_permission_dialog_cancel), new PhotoPrintCancelListener(printActivity))
                .show();
        TextView cancelBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelBtn.setAllCaps(false);
        cancelBtn.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        TextView positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveBtn.setAllCaps(false);
        positiveBtn.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        // With cancel turned off, neither back nor an outside tap closes it; the user must pick
        // Print or Cancel.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public static void startPrintTask(PhotoPrintActivity printActivity) {
        Dialog progressDialog = DialogUtils.showLoadingDialog(printActivity, printActivity.getString(R.string.printer_connecting));
        TextView progressTipsTextView = progressDialog.findViewById(R.id.tipTextView);
        // Cancelling the loading dialog goes to DismissListener; the tip text view is handed to
        // PrintRunnable, which runs on its own thread.
        progressDialog.setOnCancelListener(new DismissListener(printActivity));
        new Thread(new PrintRunnable(printActivity, progressDialog, progressTipsTextView)).start();
    }

    public final Bitmap renderBitmap(int inputDpi, int outputDpi, boolean grey) {
        // Width uses inputDpi and height outputDpi, so the axes can differ in resolution; for a
        // 102 mm width at 150 dpi, 102 / 25.4 * 150 = 602.4, truncated to 602 pixels.
        int renderSizeX = (int) (paperWidthMm / 25.4 * inputDpi);
        int renderSizeY = (int) (paperHeightMm / 25.4 * outputDpi);
        Bitmap bitmap = Bitmap.createBitmap(renderSizeX, renderSizeY, Bitmap.Config.ARGB_8888);
        // White paper first, so the margins do not print as black.
        bitmap.eraseColor(Color.WHITE);

        Canvas canvas = new Canvas(bitmap);

        int offsetMarginX = 0;
        int offsetMarginY = 0;
        if (!printOptions.borderlessPrint) {
            // 5 mm margin on each side
            double marginX = inputDpi * 0.1968503937007874;
            renderSizeX = (int) (renderSizeX - marginX * 2.0);
            double marginY = outputDpi * 0.1968503937007874;
            renderSizeY = (int) (renderSizeY - 2.0 * marginY);
            offsetMarginX = (int) marginX;
            offsetMarginY = (int) marginY;
        }

        Bitmap bmp = BitmapUtil.decodeSampledBitmap(renderSizeX, renderSizeY, photoPath);

        // A wide photo on portrait paper or a tall one on landscape paper is turned a quarter turn
        // to match the paper.
        if (printOptions.paperDirection == PaperDirection.PORTRAIT && bmp.getWidth() > bmp.getHeight()) {
            bmp = BitmapUtil.rotateBitmap(bmp, 270);
        } else if (printOptions.paperDirection == PaperDirection.LANDSCAPE && bmp.getWidth() < bmp.getHeight()) {
            bmp = BitmapUtil.rotateBitmap(bmp, 90);
        }

        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        int paperWidth = paperWidthMm;
        int paperHeight = paperHeightMm;
        if (!printOptions.borderlessPrint) {
            paperWidth -= 10;
            paperHeight -= 10;
        }

        // The fit is worked out at the lower of the two dpis; the higher-dpi axis is stretched
        // afterwards.
        double minDpi = Math.min(inputDpi, outputDpi);
        int paperDrawSizeX = (int) (paperWidth / 25.4 * minDpi);
        int paperDrawSizeY = (int) (paperHeight / 25.4 * minDpi);

        // draw image size calculating.
        float bmpRatio = bmpWidth * 1.0f / bmpHeight;
        int scaleImageX = paperDrawSizeX;
        int scaleImageY = (int) (scaleImageX / bmpRatio);
        // Bordered prints fit the whole photo inside the area; borderless prints fill it and the
        // overflow is clipped. Example: area 600x900, photo ratio 0.75, so width 600 gives height
        // 800; bordered keeps 600x800, borderless raises the height to 900 and the width to 675.
        if ((printOptions.borderlessPrint) ? (scaleImageY < paperDrawSizeY) : (scaleImageY > paperDrawSizeY)) {
            scaleImageY = paperDrawSizeY;
            scaleImageX = (int) (scaleImageY * bmpRatio);
        }

        float dpiRatio = (float) inputDpi / outputDpi;
        // With inputDpi 300 and outputDpi 150 the ratio is 2, so the width is doubled to match a
        // render width computed at 300 dpi.
        if (dpiRatio > 1) scaleImageX *= dpiRatio;
        else if (dpiRatio < 1) scaleImageY /= dpiRatio;

        Point scaleImageSize = new Point(scaleImageX, scaleImageY);
        Log.d("PrintActivity", "scaleImageSize.x = " + scaleImageSize.x + "scaleImageSize.y = " + scaleImageSize.y);
        // Centers the image in the printable area; an image larger than the area gets a negative
        // shift and is cropped evenly on both sides by the clip.
        int imgOutX = offsetMarginX + (renderSizeX - scaleImageSize.x) / 2;
        int imgOutY = offsetMarginY + (renderSizeY - scaleImageSize.y) / 2;

        // actual drawing.
        canvas.save();
        // Clipping to the printable area keeps overflow from fill scaling out of the margins; save
        // and restore remove the clip afterwards.
        canvas.clipRect(new Rect(offsetMarginX, offsetMarginY, offsetMarginX + renderSizeX, offsetMarginY + renderSizeY));
        canvas.drawBitmap(bmp, null, new Rect(imgOutX, imgOutY, imgOutX + scaleImageSize.x, imgOutY + scaleImageSize.y), null);
        canvas.restore();
        if (grey) {
            bitmap = PrintActivityBase.toGrayscale(bitmap);
        }
        return bitmap;
    }

    public final void updatePreview() {
        // Preview renders at 150 dpi on both axes, and in grey when black and white is chosen, so
        // it matches the print's colour mode.
        Bitmap bitmap = renderBitmap(150, 150, (printOptions.printColor == PrintColor.BLACK_WHITE));
        previewImage.setImageBitmap(bitmap);
        pageText.setText(currentPage + "/" + pageCount);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(R.string.photo_print);
        moduleName = "PhotoPrintModule";

        // default values.
        printOptions = new PrintOptions(PrintQuality.PHOTO, PaperType.PHOTO_PAPER,
                PaperSize.INCH_4x6, true);

        // readParameterFromSettings.
        String photoPrintParam = (String) SharedPreferencesHelper.getValue(this, "photo_print_param", "");
        Log.d("PrintActivity", "photoPrintParam = " + photoPrintParam);
        // An empty stored string leaves the defaults just set.
        if (!TextUtils.isEmpty(photoPrintParam)) {
            // "printQuality=XXX, printColor=XXX...."
            String[] printOptionSet = photoPrintParam.split(", ");
            // Enum.valueOf throws on an unknown name, which ends the whole loop: entries before it
            // stay applied and later ones keep their defaults.
            try {
                for (String p : printOptionSet) {
                    if (p.contains("printQuality=")) {
                        String v = p.substring(p.indexOf("=") + 1);
                        printOptions.printQuality = Enum.valueOf(PrintQuality.class, v);
                    } else if (p.contains("printColor=")) {
                        String v = p.substring(p.indexOf("=") + 1);
                        printOptions.printColor = Enum.valueOf(PrintColor.class, v);
                    } else if (p.contains("paperType=")) {
                        String v = p.substring(p.indexOf("=") + 1);
                        printOptions.paperType = Enum.valueOf(PaperType.class, v);
                    } else if (p.contains("paperSize=")) {
                        String v = p.substring(p.indexOf("=") + 1);
                        printOptions.paperSize = Enum.valueOf(PaperSize.class, v);
                    } else if (p.contains("paperDirection=")) {
                        String v = p.substring(p.indexOf("=") + 1);
                        printOptions.paperDirection = Enum.valueOf(PaperDirection.class, v);
                    } else if (p.contains("paperOutputOrder=")) {
                        String v = p.substring(p.indexOf("=") + 1);
                        printOptions.paperOutputOrder = Enum.valueOf(PaperOutputOrder.class, v);
                    } else if (p.contains("pageOrder=")) {
                        String v = p.substring(p.indexOf("=") + 1);
                        printOptions.pageOrder = Enum.valueOf(PageOrder.class, v);
                    } else if (p.contains("borderlessPrint=")) {
                        String v = p.substring(p.indexOf("=") + 1);
                        printOptions.borderlessPrint = Boolean.parseBoolean(v);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after parsing so the stored values, not only the defaults, take effect.
        applyPrintOptions();

        printButton.setOnClickListener(new ConnectClickListener(this));
        cacheDir = (File) getIntent().getSerializableExtra("picCacheDir");
        photoPath = getIntent().getStringExtra("photoPath");
        // pageCount and currentPage are set only when a photo path is given, and
        // ConnectClickListener does nothing while pageCount is not above zero.
        if (!TextUtils.isEmpty(photoPath)) {
            this.pageCount = 1;
            this.currentPage = 1;
            updatePreview();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On request code 1 with RESULT_OK the preview is rebuilt with the current options; the
        // toast reports failure when no photo is loaded.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int toast = R.string.set_failed;
            if (!TextUtils.isEmpty(photoPath)) {
                updatePreview();
                toast = R.string.set_success;
            }
            Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The cache directory may be absent from the intent, so deletion is skipped when it was
        // not passed.
        if (cacheDir != null) {
            FileHelper.deleteRecursively(cacheDir);
        }
    }
}
