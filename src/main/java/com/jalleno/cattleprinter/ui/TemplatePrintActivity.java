/*
 * Previews the first page of a PDF template that is downloaded into the app's external cache.
 * onCreate prepares the cache folder and loads saved print options. It then shows a loading dialog
 * and, once the network manager reports a network, starts an asynchronous download to
 * template.pdf, handled by TemplateDownloadCallback. renderPageBitmap draws page 0 through
 * pdfRenderer onto a paper-sized bitmap; the preview uses it at 150 dpi, and the preview is
 * redrawn when settings come back through onActivityResult. The static helpers show the print
 * confirmation and the connecting dialog, and onDestroy closes the renderer and deletes the
 * folder.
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
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleno.cattleprinter.R;

import app.print.model.PaperDirection;
import app.print.model.PaperOutputOrder;
import app.print.model.PaperSize;
import app.print.model.PaperType;
import app.print.model.PageOrder;
import app.print.model.PrintColor;
import app.print.model.PrintOptions;
import app.print.model.PrintQuality;
import app.print.ui.TemplateCancelListener;
import app.print.ui.TemplateConfirmListener;
import app.print.ui.TemplateDownloadCallback;
import app.print.ui.TemplatePrintCancelListener;
import app.print.ui.TemplatePrintTask;
import app.util.ApiServiceFactory;
import app.util.BitmapUtil;
import app.util.DialogUtils;
import app.util.FileHelper;
import app.util.NetworkConnectManager;
import app.util.SharedPreferencesHelper;

import base.PrintActivityBase;

import java.io.File;
import java.io.IOException;

public class TemplatePrintActivity extends PrintActivityBase {
    /**
     * renderPageBitmap opens only this page.
     */
    public static final int INITIAL_PAGE = 0;
    public ApiServiceFactory.AuthApi apiService;
    public String templateUrl;
    public File templateDir;
    /**
     * Must be open before renderPageBitmap runs; onActivityResult treats null as a failed load,
     * and onDestroy closes and clears it together with fileDescriptor.
     */
    public PdfRenderer pdfRenderer;
    public ParcelFileDescriptor fileDescriptor;

    public Dialog loadingDialog;

    /**
     * Neither back nor a touch outside closes this dialog, so the user has to pick one of the two
     * buttons.
     */
    public static void showPrintConfirm(TemplatePrintActivity activity, String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(activity.getString(R.string.print),
                new TemplateConfirmListener(activity)).setNegativeButton(activity.getString(R.string.mis_permission_dialog_cancel),
                new TemplateCancelListener(activity)).show();
        TextView negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setAllCaps(false);
        // Buttons exist only after show(), so styling has to follow it.
        negativeButton.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        TextView positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setAllCaps(false);
        positiveButton.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Cancelling the dialog runs TemplatePrintCancelListener, while TemplatePrintTask runs on a
     * new thread with the dialog and its tipTextView.
     */
    public static void showConnecting(TemplatePrintActivity activity) {
        Dialog connectingDialog = DialogUtils.showLoadingDialog(activity, activity.getString(R.string.printer_connecting));
        TextView textView = connectingDialog.findViewById(R.id.tipTextView);
        connectingDialog.setOnCancelListener(new TemplatePrintCancelListener(activity));
        new Thread(new TemplatePrintTask(activity, connectingDialog, textView)).start();
    }

    /**
     * Draws page 0 onto a bitmap the size of the paper at dpiX by dpiY, fitted and centred inside
     * 5 mm margins. paperWidthMm and paperHeightMm are millimetres (25.4 per inch). For
     * example, 210 x 297 mm at 150 dpi gives 1240 x 1753 px.
     */
    public final Bitmap renderPageBitmap(int dpiX, int dpiY, boolean isMonochrome) {
        int widthPx = (int) (dpiX * (paperWidthMm / 25.4));
        int heightPx = (int) (dpiY * (paperHeightMm / 25.4));
        Bitmap fullBitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        // White paper first, so the margins do not print as black.
        fullBitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(fullBitmap);
        // 5 mm margin on each side
        double marginXPx = dpiX * 0.1968503937007874;
        // The margin is subtracted as a double before truncating: at 150 dpi the 29.53 px margin
        // leaves printWidth at (int)(1240 - 59.06) = 1180, while printX truncates to 29.
        int printWidth = (int) (widthPx - marginXPx * 2.0);
        double marginYPx = dpiY * 0.1968503937007874;
        int printHeight = (int) (heightPx - 2.0 * marginYPx);
        int printX = (int) marginXPx;
        int printY = (int) marginYPx;
        PdfRenderer.Page page = pdfRenderer.openPage(INITIAL_PAGE);
        int docPageWidth = page.getWidth();
        Log.d("TemplatePrintActivity", "pageWidth = " + docPageWidth);
        int docPageHeight = page.getHeight();
        Log.d("TemplatePrintActivity", "pageHeight = " + docPageHeight);
        // The fit box is the paper minus 10 mm, measured at the lower of the two dpi values; the
        // stretch for the higher value comes later. A4 at 150 dpi gives 1181 x 1694.
        int maxPrintWidthPx = (int) (((this.paperWidthMm - 10) / 25.4) * Math.min(dpiX, dpiY));
        int maxPrintHeightPx = (int) (((this.paperHeightMm - 10) / 25.4) * Math.min(dpiX, dpiY));
        // Turns the box to match the page's orientation before fitting: a landscape 842 x 595 page
        // on A4 swaps 1181 x 1694 to 1694 x 1181. A square page never swaps.
        if (docPageWidth > docPageHeight && maxPrintWidthPx < maxPrintHeightPx
                || docPageWidth < docPageHeight && maxPrintWidthPx > maxPrintHeightPx) {
            int temp = maxPrintWidthPx;
            maxPrintWidthPx = maxPrintHeightPx;
            maxPrintHeightPx = temp;
        }
        float documentAspectRatio = (docPageWidth * 1.0f) / docPageHeight;
        int targetPrintWidthPx = maxPrintWidthPx;
        int targetPrintHeightPx = (int) (targetPrintWidthPx / documentAspectRatio);
        // Fits the width first and falls back to the height: 1694 / 1.415 gives 1197, which is
        // over 1181, so the height becomes 1181 and the width 1671.
        if (targetPrintHeightPx > maxPrintHeightPx) {
            targetPrintHeightPx = maxPrintHeightPx;
            targetPrintWidthPx = (int) (targetPrintHeightPx * documentAspectRatio);
        }
        Bitmap originalBitmap = Bitmap.createBitmap(targetPrintWidthPx, targetPrintHeightPx, Bitmap.Config.ARGB_8888);
        originalBitmap.eraseColor(Color.WHITE);
        // With no transform, the page fills the whole bitmap. PdfRenderer allows only one open
        // page at a time, so the page is closed right after rendering.
        page.render(originalBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
        page.close();
        Log.d("TemplatePrintActivity", "fitBitmap.w = " + originalBitmap.getWidth() + "fitBitmap.h = " + originalBitmap.getHeight());
        boolean isPortraitBitmap = originalBitmap.getWidth() < originalBitmap.getHeight();
        // Rotates when the bitmap's shape disagrees with paperDirection; a square bitmap counts as
        // landscape, so it turns only under PORTRAIT.
        boolean shouldRotate = isPortraitBitmap ? printOptions.paperDirection == PaperDirection.LANDSCAPE
                : printOptions.paperDirection == PaperDirection.PORTRAIT;
        if (shouldRotate) {
            originalBitmap = BitmapUtil.rotateBitmap(originalBitmap, 90.0f);
        }
        int actualContentWidth = originalBitmap.getWidth();
        int actualContentHeight = originalBitmap.getHeight();
        // This second fit uses the box in paper orientation, with no swap, against the bitmap's
        // dimensions after any rotation.
        int maxContentWidthPx = (int) (((this.paperWidthMm - 10) / 25.4) * Math.min(dpiX, dpiY));
        int maxContentHeightPx = (int) (((this.paperHeightMm - 10) / 25.4) * Math.min(dpiX, dpiY));
        float contentAspectRatio = (actualContentWidth * 1.0f) / actualContentHeight;
        int scaledContentWidthPx = maxContentWidthPx;
        int scaledContentHeightPx = (int) (scaledContentWidthPx / contentAspectRatio);
        if (scaledContentHeightPx > maxContentHeightPx) {
            scaledContentHeightPx = maxContentHeightPx;
            scaledContentWidthPx = (int) (scaledContentHeightPx * contentAspectRatio);
        }
        // Corrects for unequal dpi: with dpiX 600 and dpiY 300 the ratio is 2, so the width
        // doubles to cover twice as many pixels per millimetre across. With equal dpi, as in
        // refreshPreview, nothing changes.
        float scaleFactorRatio = (float) dpiX / (float) dpiY;
        int actualPrintWidthPx = scaledContentWidthPx;
        int actualPrintHeightPx = scaledContentHeightPx;
        if (scaleFactorRatio > 1.0f) {
            actualPrintWidthPx = (int) (scaledContentWidthPx * scaleFactorRatio);
        }
        if (scaleFactorRatio < 1.0f) {
            actualPrintHeightPx = (int) (scaledContentHeightPx / scaleFactorRatio);
        }
        Point scaleImageSize = new Point(actualPrintWidthPx, actualPrintHeightPx);
        Log.d("TemplatePrintActivity", "scaleImageSize.x = " + scaleImageSize.x + "scaleImageSize.y = " + scaleImageSize.y);
        // Centres the image in the printable area. For a 1181-wide image in a 1180-wide area,
        // (1180 - 1181) / 2 is 0 in integer division, so the image starts at printX and its last
        // column falls outside the clip.
        int imageDrawX = printX + (printWidth - scaleImageSize.x) / 2;
        int imageDrawY = printY + (printHeight - scaleImageSize.y) / 2;
        canvas.save();
        // The clip keeps the drawing out of the margins, and save and restore remove the clip from
        // the canvas afterwards.
        canvas.clipRect(new Rect(printX, printY, printX + printWidth, printY + printHeight));
        canvas.drawBitmap(originalBitmap, null, new Rect(imageDrawX, imageDrawY,
                imageDrawX + scaleImageSize.x, imageDrawY + scaleImageSize.y), null);
        canvas.restore();
        // Grayscale applies to the whole page, margins included, after drawing.
        if (isMonochrome) {
            return toGrayscale(fullBitmap);
        }
        return fullBitmap;
    }

    public final void refreshPreview() {
        // The preview always renders at 150 by 150 dpi and turns gray only for BLACK_WHITE.
        Bitmap bitmap = renderPageBitmap(150, 150, printOptions.printColor == PrintColor.BLACK_WHITE);
        previewImage.setImageBitmap(bitmap);
        pageText.setText(currentPage + "/" + pageCount);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled. A null renderer resets the counters to
        // 0/0 and clears the preview instead of rendering.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (pdfRenderer == null) {
                pageCount = 0;
                currentPage = 0;
                previewImage.setImageBitmap(null);
                pageText.setText(currentPage + "/" + pageCount);
                DialogUtils.showMessage(this, getString(R.string.set_failed));
                return;
            }
            refreshPreview();
            Toast.makeText(this, R.string.set_success, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        templateDir = new File(getExternalCacheDir() + File.separator + "template");
        FileHelper.ensureDirectory(templateDir);
        FileHelper.deleteRecursively(templateDir);
        super.onCreate(savedInstanceState);
        titleText.setText(R.string.content_template);
        moduleName = "TemplatePrintModule";
        // These are the defaults when the saved string is empty or absent; saved values below
        // override them field by field.
        printOptions = new PrintOptions(PrintQuality.STANDARD,
                PaperType.PLAIN_PAPER, PaperSize.A4, false);
        String printParams = (String) SharedPreferencesHelper.getValue(this, "template_print_param", "");
        if (!TextUtils.isEmpty(printParams)) {
            // The saved string is split on a comma plus space into key=value parts, and each value
            // is the text after the first '='. For example, "printColor=BLACK_WHITE, paperSize=A4"
            // sets those two fields and leaves the others as the constructor set them; unknown
            // keys are ignored.
            String[] params = printParams.split(", ");
            // One try wraps the whole loop: an unknown enum name makes valueOf throw, which keeps
            // the parts already applied and skips every part after it.
            try {
                for (String param : params) {
                    if (param.contains("printQuality=")) {
                        printOptions.printQuality = Enum.valueOf(PrintQuality.class, param.substring(param.indexOf("=") + 1));
                    } else if (param.contains("printColor=")) {
                        printOptions.printColor = Enum.valueOf(PrintColor.class, param.substring(param.indexOf("=") + 1));
                    } else if (param.contains("paperType=")) {
                        printOptions.paperType = Enum.valueOf(PaperType.class, param.substring(param.indexOf("=") + 1));
                    } else if (param.contains("paperSize=")) {
                        printOptions.paperSize = Enum.valueOf(PaperSize.class, param.substring(param.indexOf("=") + 1));
                    } else if (param.contains("paperDirection=")) {
                        printOptions.paperDirection = Enum.valueOf(PaperDirection.class, param.substring(param.indexOf("=") + 1));
                    } else if (param.contains("paperOutputOrder=")) {
                        printOptions.paperOutputOrder = Enum.valueOf(PaperOutputOrder.class, param.substring(param.indexOf("=") + 1));
                    } else if (param.contains("pageOrder=")) {
                        printOptions.pageOrder = Enum.valueOf(PageOrder.class, param.substring(param.indexOf("=") + 1));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after parsing, so it sees the loaded options.
        applyPrintOptions();
        printButton.setOnClickListener(new TemplatePrintButtonListener(this));
        // The extra is a template image URL under the template origin (a setting, see
        // ApiServiceFactory.templateBaseUrl); what follows that origin is the template's path on
        // the API server.
        templateUrl = getIntent().getStringExtra("template_url");
        // keep only the part of the template URL after its origin
        templateUrl = templateUrl.substring(ApiServiceFactory.templateBaseUrl().length());
        // download target
        String filePath  = templateDir + File.separator + "template.pdf";
        // Shown before the network request; the field keeps the dialog reachable after onCreate
        // returns.
        loadingDialog = DialogUtils.showLoadingDialog(this, getString(R.string.file_loading),
                getString(R.string.tip_not_close_screen));

        // The Wi-Fi state is read once here and passed to the manager's constructor.
        networkManager = NetworkConnectManager.isWifiConnected(this) ? new NetworkConnectManager(this,
                true) : new NetworkConnectManager(this, false);
        networkManager.requestNetwork(new NetworkConnectManager.NetworkListener() {
            @Override
            public final void onNetworkChanged() {
                // The service is obtained only once a network is reported, and every
                // onNetworkChanged call enqueues another download to the same filePath.
                apiService = ApiServiceFactory.getService();
                // enqueue returns at once; TemplateDownloadCallback receives the response together
                // with the activity and the target path.
                apiService.queryUrl(templateUrl).enqueue(new TemplateDownloadCallback(TemplatePrintActivity.this, filePath));
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // 释放 PDF 渲染器
        if (pdfRenderer != null) {
            // The renderer is closed first, then the descriptor it reads from; each field is
            // nulled after closing.
            pdfRenderer.close();
            pdfRenderer = null;
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            fileDescriptor = null;
        }
        // Deletion runs last, after the descriptor on the downloaded file has been closed.
        FileHelper.deleteRecursively(templateDir);
    }
}
