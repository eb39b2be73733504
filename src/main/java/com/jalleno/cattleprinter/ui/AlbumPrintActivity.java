/*
 * Previews photo prints and prepares them for printing. onCreate loads a list of photo paths from
 * the intent, or copies a single Uri into an album cache folder, then restores saved print
 * settings and shows sheet 1. buildSheetBitmap lays out one, two, four or nine photos per sheet at
 * a given resolution, and mapPageIndex turns each sheet slot into a photo number according to
 * print range and page order. The navigation buttons and onActivityResult keep currentPage,
 * pageCount, photoCount and currentPageIndex consistent before redrawing through updatePreview.
 * The print button is handled by PrintButtonListener.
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
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleno.cattleprinter.R;

import base.PrintActivityBase;
import app.print.model.PagesPerSheet;
import app.print.model.PageOrder;
import app.print.model.PaperDirection;
import app.print.model.PaperOutputOrder;
import app.print.model.PaperSize;
import app.print.model.PaperType;
import app.print.model.PrintColor;
import app.print.model.PrintOptions;
import app.print.model.PrintQuality;
import app.print.model.PrintRange;
import app.print.ui.CancelClickListener;
import app.print.ui.CancelPrintListener;
import app.print.ui.PrintClickListener;
import app.print.ui.PrintJobRunnable;
import app.util.BitmapUtil;
import app.util.DialogUtils;
import app.util.FileHelper;
import app.util.SharedPreferencesHelper;

import java.io.File;
import java.util.ArrayList;

public class AlbumPrintActivity extends PrintActivityBase{
    /**
     * Folder under the external cache that receives the copy of a photo opened by Uri; it is
     * passed to FileHelper.deleteRecursively in both onCreate and onDestroy.
     */
    public File cacheDir;
    /**
     * Absolute photo file paths in selection order; photo number n (1-based) is photoPaths.get(n -
     * 1). Stays null if a Uri could not be loaded in onCreate.
     */
    public ArrayList<String> photoPaths;
    /**
     * 1-based photo numbers parsed from specifyPageNumber, in the order typed and with repeats
     * kept; read only when printRange is SPECIFY_PAGE.
     */
    public final ArrayList<Integer> specifiedPages = new ArrayList();
    /**
     * Size of photoPaths, and the upper bound for every page number the user may specify.
     */
    public int totalPhotos;

    /**
     * Shows the connecting dialog and starts a PrintJobRunnable on a new thread, handing it the
     * dialog and its tip text view; cancelling the dialog goes to CancelPrintListener.
     */
    public static void showConnectingDialog(AlbumPrintActivity activity) {

        Dialog dialog =  DialogUtils.showLoadingDialog(activity,
                activity.getString(R.string.printer_connecting));

        TextView tipTextView = dialog.findViewById(R.id.tipTextView);
        dialog.setOnCancelListener(new CancelPrintListener(activity));

        new Thread(new PrintJobRunnable(activity, dialog, tipTextView)).start();
    }


    /**
     * 弹出带有打印与取消按钮的确认对话框
     */
    public static void showPrintDialog(final AlbumPrintActivity activity, final String
            message) {
        // Default print alert dialog.
        AlertDialog alertDialog =

                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(activity.getString(R.string.print),
                                new PrintClickListener(activity))
                        .setNegativeButton(activity.getString(R.string.mis_permission_dialog_cancel),
                                new CancelClickListener(activity))
                        .show();
        // AlertDialog.getButton only returns the buttons once the dialog has been shown, so the
        // styling happens after show().
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setAllCaps(false);
        negativeButton.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);

        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setAllCaps(false);
        positiveButton.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        // With back-key and outside-touch dismissal off, the only way out is the print or cancel
        // button.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    public static final int ZERO_INDEX = 0;
    /**
     * 1-based photo number of the first item on the sheet last shown; mapPageIndex returns it
     * directly when the range is CURRENT_PAGE.
     */
    public int currentPageIndex;
    /**
     * Number of photos to print under the current range: all photos, the size of specifiedPages,
     * or 1 for CURRENT_PAGE.
     */
    public int photoCount;

    // 将页码映射到图片路径索引（从1开始）
    public final int mapPageIndex(int pageIndex) {
        // Turns a 1-based slot into a 1-based photo number; the result stays 0 if printRange
        // matches none of the three cases. Example under ALL_PAGE with photoCount 5 and a
        // pageOrder other than FRONT_TO_BACK: slot 1 maps to photo 5 and slot 5 to photo 1.
        int actualIndex = 0;
        // CURRENT_PAGE ignores the slot and prints the photo that was first on the sheet being
        // previewed.
        if (printOptions.printRange == PrintRange.CURRENT_PAGE) {
            actualIndex = currentPageIndex;
        } else if (printOptions.printRange == PrintRange.SPECIFY_PAGE) {
            // specifiedPages is indexed from 0, hence pageIndex - 1 going forward; reversed, slot
            // 1 takes the last entry, index photoCount - 1.
            actualIndex = specifiedPages.get(printOptions.pageOrder == PageOrder.FRONT_TO_BACK ?
                    pageIndex - 1 : photoCount - pageIndex);

        }
        if (printOptions.printRange == PrintRange.ALL_PAGE) {
            actualIndex = printOptions.pageOrder == PageOrder.FRONT_TO_BACK ? pageIndex :
                    photoCount - pageIndex + 1;
        }

        return actualIndex;
    }


    /**
     * Renders 1-based sheet sheetIndex onto a white bitmap sized from the paper millimetres and
     * the given dots per inch, e.g. 102 mm at 150 dpi gives (int)(102 / 25.4 * 150) = 602 pixels.
     * Each photo is then fitted into its grid cell, and unequal horizontal and vertical
     * resolutions are handled by the aspect correction further down.
     */
    public final Bitmap buildSheetBitmap(int sheetIndex, int horizontalResolution, int
            verticalResolution, boolean grayscale) {
        // 计算整页位图的宽度和高度
        int bitmapWidth = (int) (paperWidthMm / 25.4 * horizontalResolution);
        int bitmapHeight = (int) (paperHeightMm / 25.4 * verticalResolution);

        // 新建一个白底的图片，边距和空格不会打印成黑色
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);


        //nup
        int photosPerPage = 1;
        int row = 1;
        int column = 1;

        // Grid for n-up: two photos stack in 2 rows of 1 column, four use 2x2, nine use 3x3; any
        // other value keeps one photo per sheet.
        if (printOptions.nup == PagesPerSheet.TWO) {
            row = 2;
            photosPerPage = 2;
        }
        if (printOptions.nup == PagesPerSheet.FOUR) {
            row = 2;
            column = 2;
            photosPerPage = 4;
        }
        if (printOptions.nup == PagesPerSheet.NINE) {
            row = 3;
            column = 3;
            photosPerPage = 9;
        }

        // 构建单张图片
        for (int i = 0; i < photosPerPage; i++) {

            // 1-based content number across sheets, e.g. sheet 2 with 4 per sheet starts at 5. The
            // loop stops past photoCount, so the last sheet may be partly empty.
            int pageContentIndex = (sheetIndex - 1) * photosPerPage + i + 1;

            if (pageContentIndex > photoCount)
                break;

            // 图片列号和行号
            int photoRowNo = i / column;
            // Cells fill row by row: in a 2x2 grid slot 0 is top-left, 1 top-right, 2 bottom-left,
            // 3 bottom-right.
            int photoColNo = i % column;

            // 图片的左上角坐标
            int leftTopX, leftTopY, photoWidth, photoHeight;

            // 图片是否无边距
            if (printOptions.borderlessPrint) {
                // Borderless cells split the whole bitmap evenly, with no margin.
                photoWidth = bitmapWidth / column;
                photoHeight = bitmapHeight / row;

                leftTopX = photoColNo * photoWidth;
                leftTopY = photoRowNo * photoHeight;
            } else {
                // 边距为5mm，即0.19685英寸
                photoWidth = (int) ((bitmapWidth - 0.1968503937007874 * horizontalResolution * 2) / column);
                // The 5 mm margin lies around the sheet, not between cells; at 150 dpi it is about
                // 29.5 pixels per side, so a 602-pixel-wide sheet leaves (int)(602 - 59.06) = 542
                // pixels for a single column.
                photoHeight = (int) ((bitmapHeight - 0.1968503937007874 * verticalResolution * 2) / row);

                leftTopX = (int) (photoColNo * photoWidth + 0.1968503937007874 * horizontalResolution);
                leftTopY = (int) (photoRowNo * photoHeight + 0.1968503937007874 * verticalResolution);
            }

            // 加载图片
            int pageIndex = mapPageIndex(pageContentIndex);
            // The cell size is passed as the decoding target; mapPageIndex returns a 1-based
            // number, hence the - 1.
            Bitmap photoBitmap = BitmapUtil.decodeSampledBitmap(photoWidth, photoHeight,
                    photoPaths.get(pageIndex - 1));

            // Rotation matches photo shape to cell shape: a portrait photo turns 90 degrees on a
            // single landscape sheet or in the full-width, half-height cells of 2-up; a landscape
            // or square photo turns 270 degrees on a single portrait sheet or in the 4-up and 9-up
            // cells.
            if (photoBitmap.getWidth() < photoBitmap.getHeight()) {
                if (photosPerPage == 1 && printOptions.paperDirection == PaperDirection.LANDSCAPE ||
                        photosPerPage == 2) {
                    photoBitmap = BitmapUtil.rotateBitmap(photoBitmap, 90);
                }
            } else {
                if (photosPerPage == 1 && printOptions.paperDirection == PaperDirection.PORTRAIT ||
                        photosPerPage == 4 || photosPerPage == 9) {
                    photoBitmap = BitmapUtil.rotateBitmap(photoBitmap, 270);
                }
            }

            // 获取图片的宽度和高度
            int photoScaledWidth = photoBitmap.getWidth();
            int photoScaledHeight = photoBitmap.getHeight();

            // 根据纸张设置计算图片尺寸（非无边距打印，则默认边距5mm）
            int maxSheetHeightMm = paperHeightMm;
            int maxSheetWidthMm = paperWidthMm;

            // The 10 mm is the 5 mm margin taken off both sides, matching the pixel margin used
            // for the cell position.
            if (!printOptions.borderlessPrint) {
                maxSheetHeightMm -= 10;
                maxSheetWidthMm -= 10;
            }

            // The fitted size is worked out in square pixels at the lower resolution and stretched
            // afterwards along the finer axis.
            double minDpi = Math.min(horizontalResolution, verticalResolution);

            // 最大纸张打印边距可用尺寸(毫米到分辨率)
            int maxSheetWidth = (int) (maxSheetWidthMm / 25.4 * minDpi);
            int maxSheetHeight = (int) (maxSheetHeightMm / 25.4 * minDpi);

            maxSheetWidth = maxSheetWidth / column;
            maxSheetHeight = maxSheetHeight / row;

            float photoDirectionsScale = photoScaledWidth * 1.0f / photoScaledHeight;
            // Height the photo would need at the full cell width while keeping its aspect ratio.
            int scaleMaxSheetHeight = (int) (maxSheetWidth / photoDirectionsScale);

            // 图片是否无边距

            if (printOptions.borderlessPrint ?
                    scaleMaxSheetHeight < maxSheetHeight : scaleMaxSheetHeight > maxSheetHeight) {
                // Borderless covers the cell: if full width leaves the photo shorter than the
                // cell, the height is fixed and the width overflows; with a border the photo must
                // fit inside. Example with a 300x400 cell and aspect 1.5: full width gives height
                // 200, so borderless becomes 600x400 and is cropped by the clip below, while
                // bordered stays 300x200.
                maxSheetWidth = (int) (maxSheetHeight * photoDirectionsScale);
            } else {
                maxSheetHeight = scaleMaxSheetHeight;
            }

            // Maps square pixels onto the real grid: at 300x150 dpi the ratio is 2, so the width
            // in pixels doubles; below 1 the height is divided by the ratio instead.
            float scaleResolution = horizontalResolution * 1.0f / verticalResolution;
            if (scaleResolution > 1) {
                maxSheetWidth = (int) (maxSheetWidth * scaleResolution);
            }
            if (scaleResolution < 1) {
                maxSheetHeight = (int) (maxSheetHeight / scaleResolution);
            }
            Point scaleImageSize = new Point(maxSheetWidth, maxSheetHeight);

            Log.d("PrintActivity", "scaleImageSize.x = " + scaleImageSize.x + "scaleImageSize.y = " +
                    scaleImageSize.y);

            // Centres the photo in its cell; with borderless overflow the offset is negative and
            // the top-left corner moves outside the cell.
            leftTopX += (photoWidth - scaleImageSize.x) / 2;
            leftTopY += (photoHeight - scaleImageSize.y) / 2;

            // 绘制图片
            canvas.save();
            // The clip is the original cell, with the centring offset taken off again, so overflow
            // from cover scaling never reaches neighbouring cells.
            canvas.clipRect(new Rect(leftTopX - (photoWidth - scaleImageSize.x) / 2, leftTopY - (photoHeight - scaleImageSize.y) / 2, leftTopX + photoWidth - (photoWidth - scaleImageSize.x) / 2, leftTopY + photoHeight - (photoHeight - scaleImageSize.y) / 2));
            canvas.drawBitmap(photoBitmap, null, new Rect(leftTopX, leftTopY, leftTopX + scaleImageSize.x, leftTopY + scaleImageSize.y), null);
            canvas.restore();
        }
        // Grayscale conversion runs once on the finished sheet, after every photo has been drawn.
        if (grayscale)
            bitmap = PrintActivityBase.toGrayscale(bitmap);
        return bitmap;
    }


    @Override
    public final
    void onCreate(Bundle savedInstanceState) {
        cacheDir = new File(getExternalCacheDir() + File.separator + "album");
        FileHelper.ensureDirectory(cacheDir);
        FileHelper.deleteRecursively(cacheDir);
        super.onCreate(savedInstanceState);

        titleText.setText(R.string.album_print);
        moduleName = "AlbumPrintModule";
        //为记忆模块提供默认值
        printOptions = new PrintOptions(PrintQuality.PHOTO, PaperType.PHOTO_PAPER,
                PaperSize.INCH_4x6, true);
        // Restores settings saved as one string of key=value entries joined by ", "; the value is
        // everything after the first "=". Only the eight keys below are read, so any other
        // printOptions field keeps the default just constructed.
        final String STORED_PARAM = "photo_print_param";
        String storedValues = (String) SharedPreferencesHelper.getValue(this, STORED_PARAM, "");
        if (!TextUtils.isEmpty(storedValues)) {
            String[] params = storedValues.split(", ");


            // An unknown enum name makes Enum.valueOf throw IllegalArgumentException; the catch
            // ends the loop, keeping the entries applied before it and the defaults for the rest.
            try {
                for (String param : params) {
                    String value;
                    if (param.contains("printQuality=")) {
                        value = param.substring(param.indexOf("=") + 1);
                        printOptions.printQuality = Enum.valueOf(PrintQuality.class, value);
                    } else if (param.contains("printColor=")) {
                        value = param.substring(param.indexOf("=") + 1);
                        printOptions.printColor = Enum.valueOf(PrintColor.class, value);
                    } else if (param.contains("paperType=")) {
                        value = param.substring(param.indexOf("=") + 1);
                        printOptions.paperType = Enum.valueOf(PaperType.class, value);
                    } else if (param.contains("paperSize=")) {
                        value = param.substring(param.indexOf("=") + 1);
                        printOptions.paperSize = Enum.valueOf(PaperSize.class, value);
                    } else if (param.contains("paperDirection=")) {
                        value = param.substring(param.indexOf("=") + 1);
                        printOptions.paperDirection = Enum.valueOf(PaperDirection.class, value);
                    } else if (param.contains("paperOutputOrder=")) {
                        value = param.substring(param.indexOf("=") + 1);
                        printOptions.paperOutputOrder = Enum.valueOf(PaperOutputOrder.class, value);
                    } else if (param.contains("pageOrder=")) {
                        value = param.substring(param.indexOf("=") + 1);
                        printOptions.pageOrder = Enum.valueOf(PageOrder.class, value);
                    } else if (param.contains("borderlessPrint=")) {
                        value = param.substring(param.indexOf("=") + 1);
                        printOptions.borderlessPrint = Boolean.parseBoolean(value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Called after the stored values are merged, so it sees the restored options.
        applyPrintOptions();

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 根据页码更新这两个变量，然后更新预览
                if (currentPage > ZERO_INDEX + 1) {
                    // Stepping back recomputes the first photo of the new sheet; with
                    // itemsPerSheet 4, page 3 starts at slot (3 - 1) * 4 + 1 = 9.
                    --currentPage;
                    currentPageIndex = mapPageIndex((currentPage - 1) * itemsPerSheet + 1);
                    updatePreview();
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 根据页码更新这两个变量，然后更新预览
                if (currentPage < pageCount) {
                    // Stops at pageCount, so the preview never asks buildSheetBitmap for a sheet
                    // past the last one.
                    currentPage += 1;
                    currentPageIndex = mapPageIndex((currentPage - 1) * itemsPerSheet + 1);
                    updatePreview();
                }
            }
        });
        printButton.setOnClickListener(new PrintButtonListener(this));
        // A path list under the extra "selectPhotos" takes priority; otherwise a single photo
        // arrives as the intent's data Uri.
        photoPaths = getIntent().getStringArrayListExtra("selectPhotos");
        if (photoPaths == null) {
            Uri uri = getIntent().getData();
            String fileName = FileHelper.getDisplayName(this, uri);
            if (fileName != null) {
                fileName = new File(fileName).getName();
            }
            // Only the last path component of the display name is kept, and empty, "." or ".."
            // names are rejected, so the copy is written directly inside cacheDir. On failure the
            // method returns with photoPaths still null, and onActivityResult then resets the
            // preview.
            if (fileName == null || fileName.isEmpty() || fileName.equals(".")
                    || fileName.equals("..")) {
                DialogUtils.showMessage(this, getString(R.string.file_load_failed));
                return;
            }
            fileName = new File(cacheDir, fileName).getAbsolutePath();
            FileHelper.copyUriToFile(this, uri, new File(fileName));
            photoPaths = new ArrayList<String>();
            photoPaths.add(fileName);
        }
        totalPhotos = photoPaths.size();
        // pageCount starts equal to the photo count; onActivityResult recalculates it from
        // itemsPerSheet.
        photoCount = pageCount = totalPhotos;
        currentPage = 1;
        // ZERO_INDEX * itemsPerSheet + 1 is always slot 1, the first item of sheet 1.
        currentPageIndex = mapPageIndex(ZERO_INDEX * itemsPerSheet + 1);
        updatePreview();
    }

    public final void updatePreview() {
        // Preview sheets are rendered at a fixed 150 dpi in both directions, and in grey when
        // printColor is BLACK_WHITE.
        boolean grayscale = printOptions.printColor == PrintColor.BLACK_WHITE;
        Bitmap bitmap = buildSheetBitmap(currentPage, 150, 150, grayscale);
        previewImage.setImageBitmap(bitmap);
        pageText.setText(currentPage + "/" + pageCount);
    }

    /**
     * A zero pageCount also makes PrintButtonListener ignore clicks until a valid range is set.
     */
    public final void resetPreview() {
        pageCount = 0;
        currentPage = 0;
        previewImage.setImageBitmap(null);
        pageText.setText(currentPage + "/" + pageCount);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; each branch sets photoCount and pageCount
        // for the chosen range, then redraws from sheet 1.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int resultStringId;
            // Null when the Uri in onCreate could not be loaded, so there is nothing to preview.
            if (photoPaths == null) {
                resetPreview();
                resultStringId = R.string.set_failed;
            } else {
                if (printOptions.printRange == PrintRange.ALL_PAGE) {
                    // Example: 10 photos at 4 per sheet give ceil(2.5) = 3 sheets, and the last
                    // sheet holds 2 photos.
                    pageCount = (int) Math.ceil(totalPhotos * 1.0 / itemsPerSheet);
                    photoCount = totalPhotos;
                    currentPage = 1;
                    currentPageIndex = mapPageIndex(ZERO_INDEX * itemsPerSheet + 1);
                    updatePreview();
                }
                if (printOptions.printRange == PrintRange.CURRENT_PAGE) {
                    // currentPageIndex is left as it was, so the single photo printed is the first
                    // one of the sheet that was on screen.
                    photoCount = 1;
                    pageCount = 1;
                    currentPage = 1;
                    updatePreview();
                }
                // The else after this block belongs only to the SPECIFY_PAGE check, so ALL_PAGE
                // and CURRENT_PAGE report set_success.
                if (printOptions.printRange == PrintRange.SPECIFY_PAGE) {
                    specifiedPages.clear();
                    // specifyPageNumber holds comma-separated numbers and ranges, such as 1,3-5;
                    // every number kept lies in 1..totalPhotos.
                    String[] ranges = printOptions.specifyPageNumber.split(",");
                    try {
                        for (String range :
                                ranges) {
                            if (range.contains("-")) {
                                String[] bounds = range.split("-");
                                // Text after a second "-" is ignored; a missing or non-numeric
                                // bound throws, and the catch keeps the pages gathered so far.
                                int first = Integer.parseInt(bounds[0]);
                                int last = Integer.parseInt(bounds[1]);
                                int start, end, step;
                                if (first <= last) {
                                    // Ascending ranges add only numbers within 1..totalPhotos;
                                    // with 3 photos, 2-4 adds 2 and 3.
                                    for (start = first, end = last, step = 1; start <= end; start += step)
                                        if (start <= totalPhotos && start > 0)
                                            specifiedPages.add(start);
                                } else if (last <= totalPhotos) {
                                    // A descending range is used only when its lower end is within
                                    // range, and its start is clamped down: with 5 photos, 9-3
                                    // jumps to 5 and adds 5, 4, 3 in that order.
                                    for (start = first, end = last, step = -1; start >= end; start += step) {
                                        if (start > totalPhotos)
                                            start = totalPhotos;
                                        if (start > 0)
                                            specifiedPages.add(start);
                                    }
                                }
                            } else {
                                // A lone number outside 1..totalPhotos is skipped without error.
                                int page = Integer.parseInt(range);
                                if (page <= totalPhotos && page > 0) {
                                    specifiedPages.add(page);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An empty result, from numbers all out of range or nothing parsed, resets the
                    // preview and reports out of range instead of success.
                    if (specifiedPages.size() > 0) {
                        photoCount = specifiedPages.size();
                        pageCount = (int) Math.ceil(photoCount * 1.0 / itemsPerSheet);
                        currentPage = 1;
                        currentPageIndex = mapPageIndex(ZERO_INDEX * itemsPerSheet + 1);
                        updatePreview();
                        resultStringId = R.string.set_success;
                    } else {
                        resetPreview();
                        resultStringId = R.string.specified_page_number_out_range;
                    }
                } else resultStringId = R.string.set_success;
            }
            // Shown for every handled result, including the failures for null photos and an
            // out-of-range selection.
            Toast.makeText(this, resultStringId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears cacheDir, where onCreate copied any photo opened by Uri.
        FileHelper.deleteRecursively(cacheDir);
    }
}
