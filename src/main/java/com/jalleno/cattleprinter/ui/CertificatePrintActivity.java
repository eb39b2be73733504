/*
 * Builds and previews a print page for one or two certificate images, and wires up the print
 * dialogs. onCreate restores saved print options, reads the certificate type, aspect ratios and
 * image paths from the launching Intent, then calls refreshPreview. refreshPreview renders
 * createCertificateBitmap at 150 dpi into the inherited preview view. createCertificateBitmap lays
 * the images out on an A4-shaped bitmap, rotates it for landscape, fits it to the paper at the
 * given resolution and centres it on a white page. showPrintConfirmDialog and
 * startPrinterConnection are static helpers that hand this activity to listener and task objects.
 */
package com.jalleno.cattleprinter.ui;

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
import android.widget.TextView;
import android.widget.Toast;

import base.PrintActivityBase;

import com.jalleno.cattleprinter.R;

import app.print.model.PaperDirection;
import app.print.model.PaperOutputOrder;
import app.print.model.PaperSize;
import app.print.model.PaperType;
import app.print.model.PageOrder;
import app.print.model.PrintColor;
import app.print.model.PrintOptions;
import app.print.model.PrintQuality;
import app.print.ui.CertificatePrintCancelListener;
import app.print.ui.CertificatePrintConfirmListener;
import app.print.ui.CertificatePrintDismissListener;
import app.print.ui.CertificatePrintTask;
import app.util.BitmapUtil;
import app.util.DialogUtils;
import app.util.SharedPreferencesHelper;

import java.util.ArrayList;

public class CertificatePrintActivity extends PrintActivityBase {

    public static final int INITIAL_INDEX = 0;

    /**
     * Matched exactly against the type strings in createCertificateBitmap to pick pixel sizes; any
     * other value leaves both sizes at 0.
     */
    public String certificateType;
    /**
     * Both default to 0 when the Intent lacks them. For combination_certificate a non-zero
     * aspectRatio picks the smallest size for the first image; otherwise aspectRatio2 is compared
     * exactly with 1.3619047F to choose between the other two sizes.
     */
    public float aspectRatio;
    public float aspectRatio2;

    /**
     * Only the first two entries are ever drawn, and createCertificateBitmap needs at least one.
     */
    public ArrayList<String> imagePaths;

    // 打印确认对话框，按钮不强制大写并使用等宽粗体
    public static void showPrintConfirmDialog(CertificatePrintActivity activity, String message) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(activity.getString(R.string.print), new CertificatePrintConfirmListener(activity))
                .setNegativeButton(activity.getString(R.string.mis_permission_dialog_cancel),
                        new CertificatePrintCancelListener(activity)).show();
        // The buttons are fetched after show(), because an AlertDialog's buttons exist only once
        // the dialog has been created.
        TextView negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setAllCaps(false);
        negativeButton.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        TextView positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setAllCaps(false);
        positiveButton.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        // Neither back nor an outside tap closes the dialog, so the user has to pick one of the
        // two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    // 显示连接提示框，并在后台线程中执行打印任务
    public static void startPrinterConnection(CertificatePrintActivity activity) {
        Dialog dialog = DialogUtils.showLoadingDialog(activity, activity.getString(R.string.printer_connecting));
        TextView tipView = dialog.findViewById(R.id.tipTextView);
        dialog.setOnCancelListener(new CertificatePrintDismissListener(activity));
        // The dialog is already showing when the thread starts, so the task gets a live dialog and
        // its tip view to update; each call starts a new thread.
        new Thread(new CertificatePrintTask(activity, dialog, tipView)).start();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(R.string.certificate_print);
        moduleName = "CertificatePrintModule";

        // Defaults are set before parsing, so any key missing from the saved string, or skipped
        // after a parse failure, keeps these values.
        printOptions = new PrintOptions(PrintQuality.PHOTO, PaperType.PLAIN_PAPER, PaperSize.A4, false);
        String printParams = (String) SharedPreferencesHelper.getValue(this, "certificate_print_param", "");
        if (!TextUtils.isEmpty(printParams)) {
            // The saved value is split on comma plus space into key=value entries. Each key is
            // found with contains, and the value is everything after the first '=', so
            // "paperSize=A4" sets paperSize to PaperSize.A4.
            String[] params = printParams.split(", ");
            try {
                for (String param : params) {
                    // 打印质量
                    if (param.contains("printQuality=")) {
                        String printQualityStr = param.substring(param.indexOf("=") + 1);
                        printOptions.printQuality = PrintQuality.valueOf(PrintQuality.class, printQualityStr);
                    }
                    // 打印颜色
                    else if (param.contains("printColor=")) {
                        String printColorStr = param.substring(param.indexOf("=") + 1);
                        printOptions.printColor = PrintColor.valueOf(PrintColor.class, printColorStr);
                    }
                    // 纸张类型
                    else if (param.contains("paperType=")) {
                        String paperTypeStr = param.substring(param.indexOf("=") + 1);
                        printOptions.paperType = PaperType.valueOf(PaperType.class, paperTypeStr);
                    }
                    // 纸张大小
                    else if (param.contains("paperSize=")) {
                        String paperSizeStr = param.substring(param.indexOf("=") + 1);
                        printOptions.paperSize = PaperSize.valueOf(PaperSize.class, paperSizeStr);
                    }
                    // 页面方向
                    else if (param.contains("paperDirection=")) {
                        String paperDirectionStr =  param.substring(param.indexOf("=") + 1);
                        printOptions.paperDirection = PaperDirection.valueOf(PaperDirection.class, paperDirectionStr);
                    }
                    // 纸张输出方式
                    else if (param.contains("paperOutputOrder=")) {
                        String paperOutputOrderStr =  param.substring(param.indexOf("=") + 1);
                        printOptions.paperOutputOrder = PaperOutputOrder.valueOf(PaperOutputOrder.class, paperOutputOrderStr);
                    }
                    // 页面打印顺序
                    else if (param.contains("pageOrder=")) {
                        String pageOrderStr = param.substring(param.indexOf("=") + 1);
                        printOptions.pageOrder = PageOrder.valueOf(PageOrder.class, pageOrderStr);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        applyPrintOptions();

        printButton.setOnClickListener(new CertificatePrintClickListener(this));

        certificateType = getIntent().getStringExtra("certificate_type");
        aspectRatio = getIntent().getFloatExtra("certificate_aspect_ratio", 0);
        aspectRatio2 = getIntent().getFloatExtra("certificate_aspect_ratio2", 0);

        imagePaths = getIntent().getStringArrayListExtra("certificatePaths");
        // Without at least one path nothing is rendered and the page counters are left unset. The
        // whole layout fits on one page, hence 1/1.
        if (imagePaths != null && imagePaths.size() > 0) {
            pageCount = 1;
            currentPage = 1;

            refreshPreview();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK is handled. The result Intent is not read; the
        // preview is rebuilt from the current imagePaths.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (imagePaths == null || imagePaths.size() <= 0) {
                Toast.makeText(this, R.string.set_failed, Toast.LENGTH_SHORT).show();
            } else {
                refreshPreview();
                Toast.makeText(this, R.string.set_success, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Needs imagePaths to hold at least one entry, which both shown callers check first. Returns
     * null if the first image fails to decode, or, with two or more paths, if the second one
     * fails.
     */
    public final Bitmap createCertificateBitmap(int dpi, int verticalDpi, boolean convertToBw) {
        // paperWidthMm and paperHeightMm are in millimetres. For example, 210 at 150 dpi gives
        // (int)(210 / 25.4 * 150) = 1240 px. dpi is across, verticalDpi down the page.
        int pageWidthInDpi = (int)(paperWidthMm / 25.4D * dpi);
        int pageHeightInDpi = (int)(paperHeightMm / 25.4D * verticalDpi);
        Bitmap pageBitmap = Bitmap.createBitmap(pageWidthInDpi, pageHeightInDpi, Bitmap.Config.ARGB_8888);
        // White paper first, so the space around the certificates does not print as black.
        pageBitmap.eraseColor(Color.WHITE);
        Canvas pageCanvas = new Canvas(pageBitmap);

        // A4 纸在当前分辨率下的像素尺寸
        int a4WidthPixels = (int)(Math.min(dpi, verticalDpi) * 8.267716535433072D);
        int a4HeightPixels = (int)(Math.min(dpi, verticalDpi) * 11.692913385826772D);

        int certificateWidth = 0;
        int certificateHeight = 0;

        // Each size is an inch value times the smaller dpi. For common_certificates at 150 dpi
        // that is (int)(150 * 3.37007874015748) = 505 by (int)(150 * 2.125984251968504) = 318 px.
        if ("common_certificates".equals(certificateType)) {
            certificateWidth = (int)(Math.min(dpi, verticalDpi) * 3.37007874015748D);
            certificateHeight = (int)(Math.min(dpi, verticalDpi) * 2.125984251968504D);
        } else if ("household_registration_book".equals(certificateType)) {
            certificateWidth = (int)(Math.min(dpi, verticalDpi) * 5.62992125984252D);
            certificateHeight = (int)(Math.min(dpi, verticalDpi) * 4.133858267716536D);
        } else if ("motor_vehicle_certificate".equals(certificateType)) {
            certificateWidth = (int)(Math.min(dpi, verticalDpi) * 3.4645669291338583D);
            certificateHeight = (int)(Math.min(dpi, verticalDpi) * 2.362204724409449D);
        } else if ("business_license".equals(certificateType)) {
            certificateWidth = (int)(Math.min(dpi, verticalDpi) * 7.874015748031496D);
            certificateHeight = (int)(Math.min(dpi, verticalDpi) * 11.10236220472441D);
        } else if ("combination_certificate".equals(certificateType)) {
            // Here the first image's size depends on aspectRatio first and aspectRatio2 second;
            // the second image is sized again further down from aspectRatio2 alone.
            if (aspectRatio != 0) {
                certificateWidth = (int)(Math.min(dpi, verticalDpi) * 3.37007874015748D);
                certificateHeight = (int)(Math.min(dpi, verticalDpi) * 2.125984251968504D);
            } else if (aspectRatio2 == 1.3619047F) {
                certificateWidth = (int)(Math.min(dpi, verticalDpi) * 5.62992125984252D);
                certificateHeight = (int)(Math.min(dpi, verticalDpi) * 4.133858267716536D);
            } else  {
                certificateWidth = (int)(Math.min(dpi, verticalDpi) * 3.4645669291338583D);
                certificateHeight = (int)(Math.min(dpi, verticalDpi) * 2.362204724409449D);
            }
        }

        // Decoding is sampled toward the target size, then createScaledBitmap forces the exact
        // size, which stretches an image whose proportions differ.
        Bitmap certificate1 = BitmapUtil.decodeSampledBitmap(certificateWidth, certificateHeight, imagePaths.get(0));
        Bitmap a4Page = null;

        if (certificate1 != null) {
            certificate1 = Bitmap.createScaledBitmap(certificate1, certificateWidth, certificateHeight, true);

            if (imagePaths.size() == 1) {

                // 证件排版 A4 纵向
                a4Page = Bitmap.createBitmap(a4WidthPixels, a4HeightPixels, Bitmap.Config.ARGB_8888);
                Canvas a4PageCanvas = new Canvas(a4Page);

                if (certificate1 != null) {
                    a4PageCanvas.drawBitmap(certificate1, (a4WidthPixels - certificate1.getWidth()) / 2.0F, (a4HeightPixels - certificate1.getHeight()) / 2.0F, null);
                }
            } else {

                if ("combination_certificate".equals(certificateType)) {
                    if (aspectRatio2 == 1.3619047F) {
                        certificateWidth = (int)(Math.min(dpi, verticalDpi) * 5.62992125984252D);
                        certificateHeight = (int)(Math.min(dpi, verticalDpi) * 4.133858267716536D);
                    } else  {
                        certificateWidth = (int)(Math.min(dpi, verticalDpi) * 3.4645669291338583D);
                        certificateHeight = (int)(Math.min(dpi, verticalDpi) * 2.362204724409449D);
                    }
                }

                Bitmap certificate2 = BitmapUtil.decodeSampledBitmap(certificateWidth, certificateHeight, imagePaths.get(1));

                if (certificate2 != null) {
                    certificate2 = Bitmap.createScaledBitmap(certificate2, certificateWidth, certificateHeight, true);

                    // 证件排版 A4 纵向
                    a4Page = Bitmap.createBitmap(a4WidthPixels, a4HeightPixels, Bitmap.Config.ARGB_8888);
                    Canvas a4PageCanvas = new Canvas(a4Page);

                    if (certificate1 != null && certificate2 != null) {
                        float leftMargin = (a4WidthPixels - certificate1.getWidth()) / 2.0F;
                        // The height left over from the two images is split into three equal gaps:
                        // above, between and below. At 150 dpi with two 318 px images on a 1753 px
                        // page, the gap is (1753 - 636) / 3 = 372.33, so the tops are 372.33 and
                        // 1062.67. Each image is centred horizontally on its own width.
                        float certificate1Margin = (a4HeightPixels - certificate1.getHeight() - certificate2.getHeight()) / 3.0F;
                        a4PageCanvas.drawBitmap(certificate1, leftMargin, certificate1Margin, null);
                        a4PageCanvas.drawBitmap(certificate2, (a4WidthPixels - certificate2.getWidth()) / 2.0F, certificate1Margin * 2 + certificate1.getHeight(), null);
                    }
                }
            }
        }

        if (a4Page == null) {
            return null;
        } else {
            // Landscape rotates the finished A4 layout by 90 degrees before fitting, so from here
            // on it is wider than tall.
            if (printOptions.paperDirection == PaperDirection.LANDSCAPE) {
                a4Page = BitmapUtil.rotateBitmap(a4Page, 90);
            }

            int imageWidth = a4Page.getWidth();
            int imageHeight = a4Page.getHeight();
            int compressDpi = Math.min(dpi, verticalDpi);
            int canvasAdjustedWidth = (int)(paperWidthMm / 25.4D * compressDpi);
            int canvasAdjustedHeight = (int)(paperHeightMm / 25.4D * compressDpi);

            // The layout is fitted inside the paper at the smaller dpi while keeping its
            // proportions: one side fills the paper and the other shrinks. For a 1753 by 1240 px
            // landscape layout on 210 by 297 mm paper at 150 dpi, imgScale is about 1.4137, so the
            // height becomes (int)(1240 / 1.4137) = 877 and the width stays 1240.
            float imgScale = imageWidth * 1.0F / imageHeight;
            int imgEndHeight = (int)(canvasAdjustedWidth / imgScale);
            if (imgEndHeight > canvasAdjustedHeight) {
                canvasAdjustedWidth = (int)(canvasAdjustedHeight * imgScale);
            } else {
                canvasAdjustedHeight = imgEndHeight;
            }

            // The fit used the smaller dpi, so the axis with the larger dpi is stretched by their
            // ratio. With dpi 600 and verticalDpi 300 the fitted width is doubled, giving the same
            // physical width on the page.
            float canvasScale = (float) dpi / verticalDpi;
            if (canvasScale > 1.0F) {
                canvasAdjustedWidth = (int)(canvasAdjustedWidth * canvasScale);
            }
            if (canvasScale < 1.0F) {
                canvasAdjustedHeight = (int)(canvasAdjustedHeight / canvasScale);
            }

            Point pixel = new Point(canvasAdjustedWidth, canvasAdjustedHeight);

            // These offsets centre the fitted image on the page; paddingTop is taken from the page
            // height.
            int paddingLeft = (pageWidthInDpi - pixel.x) / 2;
            int paddingTop = (pageHeightInDpi - pixel.y) / 2;
            // A null source Rect draws the whole layout scaled into the target rectangle.
            // Continuing the landscape example, paddingTop is (1753 - 877) / 2 = 438.
            pageCanvas.drawBitmap(a4Page, null, new Rect(paddingLeft, paddingTop, paddingLeft + pixel.x, paddingTop + pixel.y), null);

            if (convertToBw) {
                // Grayscale is applied to the whole composed page, after all drawing is done.
                pageBitmap = PrintActivityBase.toGrayscale(pageBitmap);
            }

            return pageBitmap;
        }
    }

    public final void refreshPreview() {
        // Renders at 150 dpi on both axes for the screen. Decoding and drawing run on the calling
        // thread.
        Bitmap previewBitmap = createCertificateBitmap(150, 150,printOptions.printColor == PrintColor.BLACK_WHITE);
        previewImage.setImageBitmap(previewBitmap);
        pageText.setText(currentPage + "/" + pageCount);
    }
}
