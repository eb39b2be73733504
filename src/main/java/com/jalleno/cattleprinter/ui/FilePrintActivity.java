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
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleno.cattleprinter.R;

import base.PrintActivityBase;
import app.print.model.FileInfo;
import app.print.model.PageOrder;
import app.print.model.PaperDirection;
import app.print.model.PaperOutputOrder;
import app.print.model.PaperSize;
import app.print.model.PaperType;
import app.print.model.PrintColor;
import app.print.model.PrintOptions;
import app.print.model.PrintQuality;
import app.print.model.PrintRange;
import app.print.ui.FilePrintCancelDialogListener;
import app.print.ui.FilePrintCancelListener;
import app.print.ui.FilePrintRetryListener;
import app.print.ui.PrintJobTask;
import app.util.BitmapUtil;
import app.util.DialogUtils;
import app.util.FileHelper;
import app.util.SharedPreferencesHelper;

import org.caldavan.manager.ErrMsg;
import org.caldavan.manager.ErrMsgEnum;
import org.caldavan.service.ConversionClient;
import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsPSMDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Prints a document. A PDF is opened as it is; a TXT is first re-encoded to UTF-8 on a worker
 * thread (FileLoadTask); those and Office files become a PDF through ConversionService. The PDF is
 * shown N-up per sheet with PdfRenderer and printed sheet by sheet by PrintJobTask.
 */
public class FilePrintActivity extends PrintActivityBase implements ConversionClient.Host {

    public static final int ZERO_INDEX = 0;
    private static final String TAG = "FilePrintActivity";

    public File cacheDir;
    // Local path of the document being loaded.
    public String filePath;
    public Dialog loadingDialog;
    public ConversionClient conversionClient;
    public boolean serviceBound;
    // True from handing a document to the converter until its result arrives.
    public boolean converting;
    public PdfRenderer pdfRenderer;
    public ParcelFileDescriptor fileDescriptor;
    // Pages of the opened PDF.
    public int documentPageCount;
    // Pages chosen by the print range; pageCount is the number of sheets they fill.
    public int selectedPageCount;
    public final ArrayList<Integer> specifiedPages = new ArrayList<Integer>();
    // 1-based PDF page placed first on the shown sheet; CURRENT_PAGE prints this page.
    public int pageInfo;

    /**
     * Connecting dialog, then the print job on its own thread. Cancelling the dialog goes to
     * FilePrintCancelDialogListener.
     */
    public static void startPrinting(FilePrintActivity activity) {
        Dialog dialog = DialogUtils.showLoadingDialog(activity, activity.getString(R.string.printer_connecting));
        TextView tipTextView = dialog.findViewById(R.id.tipTextView);
        dialog.setOnCancelListener(new FilePrintCancelDialogListener(activity));
        new Thread(new PrintJobTask(activity, dialog, tipTextView)).start();
    }

    /**
     * 弹出带有打印与取消按钮的确认对话框
     */
    public static void showPrintDialog(FilePrintActivity activity, String message) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.print), new FilePrintRetryListener(activity))
                .setNegativeButton(activity.getString(R.string.mis_permission_dialog_cancel), new FilePrintCancelListener(activity))
                .show();
        TextView negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setAllCaps(false);
        negativeButton.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        TextView positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setAllCaps(false);
        positiveButton.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        // Only one of the two buttons closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Runs on a worker thread. Reads a text file in the charset FileHelper detects and writes it
     * again as UTF-8 (with a byte order mark, so the converter reads it right) under the cache
     * folder. Returns the new file's path, or null when the file cannot be read or written.
     */
    public static String loadFileContent(FilePrintActivity activity, String filePath) {
        try {
            File source = new File(filePath);
            FileHelper fileHelper = new FileHelper();
            String charsetName = fileHelper.detectCharset(source, new nsDetector(nsPSMDetector.CHINESE));
            fileHelper.inputStream.close();
            // ASCII is read as UTF-8, its superset; an unknown name falls back to GBK.
            if ("ASCII".equals(charsetName)) {
                charsetName = "UTF-8";
            } else if (!Charset.isSupported(charsetName)) {
                charsetName = "GBK";
            }
            Log.d(TAG, "loadFileContent: " + filePath + " charset " + charsetName);
            String content = new String(Files.readAllBytes(source.toPath()), Charset.forName(charsetName));
            if (content.length() > 0 && content.charAt(0) == '\uFEFF') {
                content = content.substring(1);
            }
            File textDir = new File(activity.cacheDir, "text");
            FileHelper.ensureDirectory(textDir);
            File target = new File(textDir, source.getName());
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(target), StandardCharsets.UTF_8)) {
                writer.write('\uFEFF');
                writer.write(content);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "loadFileContent failed", e);
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Copies from an earlier session are removed before anything is loaded.
        cacheDir = new File(getExternalCacheDir() + File.separator + "file");
        FileHelper.ensureDirectory(cacheDir);
        FileHelper.deleteRecursively(cacheDir);
        super.onCreate(savedInstanceState);

        titleText.setText(R.string.file_print);
        moduleName = "FilePrintModule";
        // Defaults, overridden by any stored values parsed below.
        printOptions = new PrintOptions(PrintQuality.STANDARD, PaperType.PLAIN_PAPER, PaperSize.A4, false);
        String printOption = (String) SharedPreferencesHelper.getValue(this, "file_print_param", "");
        if (!TextUtils.isEmpty(printOption)) {
            // "key=VALUE" pairs joined by ", "; the first bad value ends parsing.
            String[] optionArray = printOption.split(", ");
            try {
                for (String option : optionArray) {
                    String v = option.substring(option.indexOf("=") + 1);
                    if (option.contains("printQuality=")) {
                        printOptions.printQuality = Enum.valueOf(PrintQuality.class, v);
                    } else if (option.contains("printColor=")) {
                        printOptions.printColor = Enum.valueOf(PrintColor.class, v);
                    } else if (option.contains("paperType=")) {
                        printOptions.paperType = Enum.valueOf(PaperType.class, v);
                    } else if (option.contains("paperSize=")) {
                        printOptions.paperSize = Enum.valueOf(PaperSize.class, v);
                    } else if (option.contains("paperDirection=")) {
                        printOptions.paperDirection = Enum.valueOf(PaperDirection.class, v);
                    } else if (option.contains("paperOutputOrder=")) {
                        printOptions.paperOutputOrder = Enum.valueOf(PaperOutputOrder.class, v);
                    } else if (option.contains("pageOrder=")) {
                        printOptions.pageOrder = Enum.valueOf(PageOrder.class, v);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        applyPrintOptions();

        prevButton.setOnClickListener(new PreviousPageListener(this));
        nextButton.setOnClickListener(new NextPageListener(this));
        printButton.setOnClickListener(new FilePrintClickListener(this));
        resetPageState();

        conversionClient = new ConversionClient(this, this);
        FileInfo fileInfo = getIntent().getParcelableExtra("selectFile");
        if (fileInfo != null) {
            // From FileListActivity: the absolute path.
            filePath = fileInfo.path;
            String name = new File(filePath).getName().toLowerCase();
            if (name.endsWith(".pdf")) {
                openFile(filePath);
                updatePageView();
                return;
            }
            loadingDialog = DialogUtils.showLoadingDialog(this, getString(R.string.file_loading),
                    getString(R.string.tip_not_close_screen));
            if (name.endsWith(".txt")) {
                new Thread(new FileLoadTask(this)).start();
            } else {
                startConversion(Uri.fromFile(new File(filePath)));
            }
            return;
        }

        // From the document picker or a shared Uri.
        Uri uri = getIntent().getData();
        String fileName = FileHelper.getDisplayName(this, uri);
        if (fileName != null) {
            fileName = new File(fileName).getName();
        }
        // Only the last path segment is kept, and "." and ".." are refused.
        if (fileName == null || fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            DialogUtils.showMessage(this, getString(R.string.file_load_failed));
            return;
        }
        loadingDialog = DialogUtils.showLoadingDialog(this, getString(R.string.file_loading),
                getString(R.string.tip_not_close_screen));
        if (fileName.toLowerCase().endsWith(".txt")) {
            // A text file is copied here first so its charset can be detected from a local file.
            File copy = new File(cacheDir, fileName);
            FileHelper.copyUriToFile(this, uri, copy);
            filePath = copy.getAbsolutePath();
            new Thread(new FileLoadTask(this)).start();
        } else {
            // PDFs are copied and other documents converted by the service, into filesDir/convertpdf.
            startConversion(uri);
        }
    }

    /**
     * The converter writes a PDF under filesDir/convertpdf and answers through showConvertedFile
     * or showConvertError.
     */
    public final void startConversion(Uri uri) {
        converting = true;
        conversionClient.startConversion(uri);
    }

    /**
     * Opens a PDF for preview and printing. Any other file is handed to the converter first;
     * showConvertedFile opens the resulting PDF.
     */
    public void openFile(String path) {
        if (!path.toLowerCase().endsWith(".pdf")) {
            loadingDialog = DialogUtils.showLoadingDialog(this, getString(R.string.file_loading),
                    getString(R.string.tip_not_close_screen));
            startConversion(Uri.fromFile(new File(path)));
            return;
        }
        closeDocument();
        try {
            fileDescriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(fileDescriptor);
            documentPageCount = pdfRenderer.getPageCount();
            // A new document starts with its first page.
            pageInfo = 1;
        } catch (Exception e) {
            e.printStackTrace();
            closeDocument();
            DialogUtils.showMessage(this, getString(R.string.file_load_failed));
        }
    }

    /**
     * The renderer is closed before the descriptor it reads from.
     */
    public final synchronized void closeDocument() {
        if (pdfRenderer != null) {
            pdfRenderer.close();
            pdfRenderer = null;
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileDescriptor = null;
        }
        documentPageCount = 0;
    }

    /**
     * Recounts the pages chosen by the print range and the sheets they fill, then shows the first
     * sheet. With nothing to show the page state is reset.
     */
    public final void updatePageView() {
        if (pdfRenderer == null) {
            resetPageState();
            return;
        }
        if (printOptions.printRange == PrintRange.CURRENT_PAGE) {
            if (pageInfo < 1 || pageInfo > documentPageCount) {
                pageInfo = 1;
            }
            selectedPageCount = 1;
        } else if (printOptions.printRange == PrintRange.SPECIFY_PAGE) {
            parseSpecifiedPages();
            selectedPageCount = specifiedPages.size();
        } else {
            selectedPageCount = documentPageCount;
        }
        if (selectedPageCount == 0) {
            resetPageState();
            return;
        }
        // e.g. 7 pages at 4 per sheet give 2 sheets.
        pageCount = (int) Math.ceil(selectedPageCount * 1.0 / itemsPerSheet);
        currentPage = 1;
        pageInfo = computePageInfo(ZERO_INDEX * itemsPerSheet + 1);
        refreshPage();
    }

    /**
     * Comma-separated 1-based numbers or "a-b" ranges, kept in the order given, duplicates
     * included; numbers outside the document are dropped. A malformed entry stops parsing but
     * keeps the pages already added.
     */
    public final void parseSpecifiedPages() {
        specifiedPages.clear();
        String[] ranges = printOptions.specifyPageNumber.split(",");
        try {
            for (String range : ranges) {
                if (range.contains("-")) {
                    String[] bounds = range.split("-");
                    int first = Integer.parseInt(bounds[0]);
                    int last = Integer.parseInt(bounds[1]);
                    if (first <= last) {
                        for (int page = first; page <= last; page++)
                            if (page <= documentPageCount && page > 0)
                                specifiedPages.add(page);
                    } else if (last <= documentPageCount) {
                        // Descending ranges clamp the start, e.g. "8-3" with 5 pages adds 5, 4, 3.
                        for (int page = first; page >= last; page--) {
                            if (page > documentPageCount)
                                page = documentPageCount;
                            if (page > 0)
                                specifiedPages.add(page);
                        }
                    }
                } else {
                    int page = Integer.parseInt(range);
                    if (page <= documentPageCount && page > 0) {
                        specifiedPages.add(page);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 将页码映射到PDF页码（从1开始）
    public final int computePageInfo(int pageIndex) {
        int actualIndex = 0;
        if (printOptions.printRange == PrintRange.CURRENT_PAGE) {
            actualIndex = pageInfo;
        } else if (printOptions.printRange == PrintRange.SPECIFY_PAGE) {
            actualIndex = specifiedPages.get(printOptions.pageOrder == PageOrder.FRONT_TO_BACK ?
                    pageIndex - 1 : selectedPageCount - pageIndex);
        }
        if (printOptions.printRange == PrintRange.ALL_PAGE) {
            actualIndex = printOptions.pageOrder == PageOrder.FRONT_TO_BACK ? pageIndex :
                    selectedPageCount - pageIndex + 1;
        }
        return actualIndex;
    }

    /**
     * Draws sheet sheetIndex (1-based): itemsPerSheet PDF pages in a grid on a paper-sized bitmap
     * at the given resolution, each fitted and centred in its cell inside 5 mm margins (none when
     * borderless), turned to suit the cell as the album print does.
     */
    public final synchronized Bitmap renderPage(int sheetIndex, int horizontalResolution,
                                                int verticalResolution, boolean grayscale) {
        int bitmapWidth = (int) (paperWidthMm / 25.4 * horizontalResolution);
        int bitmapHeight = (int) (paperHeightMm / 25.4 * verticalResolution);
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        // White paper first, so the margins and gaps do not print as black.
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);

        int pagesPerSheet = itemsPerSheet;
        int row = 1;
        int column = 1;
        if (pagesPerSheet == 2) {
            row = 2;
        } else if (pagesPerSheet == 4) {
            row = 2;
            column = 2;
        } else if (pagesPerSheet == 9) {
            row = 3;
            column = 3;
        }

        for (int i = 0; i < pagesPerSheet; i++) {
            int pageContentIndex = (sheetIndex - 1) * pagesPerSheet + i + 1;
            if (pdfRenderer == null || pageContentIndex > selectedPageCount)
                break;

            int cellRowNo = i / column;
            int cellColNo = i % column;
            int leftTopX, leftTopY, cellWidth, cellHeight;
            if (printOptions.borderlessPrint) {
                cellWidth = bitmapWidth / column;
                cellHeight = bitmapHeight / row;
                leftTopX = cellColNo * cellWidth;
                leftTopY = cellRowNo * cellHeight;
            } else {
                // 边距为5mm，即0.19685英寸
                cellWidth = (int) ((bitmapWidth - 0.1968503937007874 * horizontalResolution * 2) / column);
                cellHeight = (int) ((bitmapHeight - 0.1968503937007874 * verticalResolution * 2) / row);
                leftTopX = (int) (cellColNo * cellWidth + 0.1968503937007874 * horizontalResolution);
                leftTopY = (int) (cellRowNo * cellHeight + 0.1968503937007874 * verticalResolution);
            }

            // The page is rendered at the lower resolution; the denser axis is stretched below.
            double minDpi = Math.min(horizontalResolution, verticalResolution);
            int renderLongSide = (int) Math.max(cellWidth * minDpi / horizontalResolution,
                    cellHeight * minDpi / verticalResolution);
            Bitmap pageBitmap = renderDocumentPage(computePageInfo(pageContentIndex) - 1, renderLongSide);

            // Portrait pages turn 90° for single landscape sheets and 2-up's wide cells. Landscape
            // or square pages turn 270° for single portrait sheets and the 4-up and 9-up layouts.
            if (pageBitmap.getWidth() < pageBitmap.getHeight()) {
                if (pagesPerSheet == 1 && printOptions.paperDirection == PaperDirection.LANDSCAPE ||
                        pagesPerSheet == 2) {
                    pageBitmap = BitmapUtil.rotateBitmap(pageBitmap, 90);
                }
            } else {
                if (pagesPerSheet == 1 && printOptions.paperDirection == PaperDirection.PORTRAIT ||
                        pagesPerSheet == 4 || pagesPerSheet == 9) {
                    pageBitmap = BitmapUtil.rotateBitmap(pageBitmap, 270);
                }
            }

            int maxSheetHeightMm = paperHeightMm;
            int maxSheetWidthMm = paperWidthMm;
            if (!printOptions.borderlessPrint) {
                // 10 mm is the 5 mm margin on each side.
                maxSheetHeightMm -= 10;
                maxSheetWidthMm -= 10;
            }
            int maxSheetWidth = (int) (maxSheetWidthMm / 25.4 * minDpi) / column;
            int maxSheetHeight = (int) (maxSheetHeightMm / 25.4 * minDpi) / row;

            // Fits the page into the cell keeping its aspect ratio.
            float pageAspect = pageBitmap.getWidth() * 1.0f / pageBitmap.getHeight();
            int scaleMaxSheetHeight = (int) (maxSheetWidth / pageAspect);
            if (scaleMaxSheetHeight > maxSheetHeight) {
                maxSheetWidth = (int) (maxSheetHeight * pageAspect);
            } else {
                maxSheetHeight = scaleMaxSheetHeight;
            }

            // Unequal resolutions stretch the denser axis, so the page keeps its shape on paper.
            float scaleResolution = horizontalResolution * 1.0f / verticalResolution;
            if (scaleResolution > 1) {
                maxSheetWidth = (int) (maxSheetWidth * scaleResolution);
            }
            if (scaleResolution < 1) {
                maxSheetHeight = (int) (maxSheetHeight / scaleResolution);
            }
            Point scaleImageSize = new Point(maxSheetWidth, maxSheetHeight);

            // Centred in its cell and clipped to it.
            int cellLeft = leftTopX;
            int cellTop = leftTopY;
            leftTopX += (cellWidth - scaleImageSize.x) / 2;
            leftTopY += (cellHeight - scaleImageSize.y) / 2;
            canvas.save();
            canvas.clipRect(new Rect(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight));
            canvas.drawBitmap(pageBitmap, null, new Rect(leftTopX, leftTopY,
                    leftTopX + scaleImageSize.x, leftTopY + scaleImageSize.y), null);
            canvas.restore();
        }
        if (grayscale)
            bitmap = PrintActivityBase.toGrayscale(bitmap);
        return bitmap;
    }

    /**
     * Renders one PDF page (0-based) on white, its longer side longSide pixels.
     */
    private Bitmap renderDocumentPage(int index, int longSide) {
        PdfRenderer.Page page = pdfRenderer.openPage(index);
        try {
            float scale = longSide * 1.0f / Math.max(page.getWidth(), page.getHeight());
            int width = Math.max(1, Math.round(page.getWidth() * scale));
            int height = Math.max(1, Math.round(page.getHeight() * scale));
            Bitmap pageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Transparent parts of the page print as white, not black.
            pageBitmap.eraseColor(Color.WHITE);
            page.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
            return pageBitmap;
        } finally {
            // PdfRenderer allows one open page at a time.
            page.close();
        }
    }

    /**
     * Shows the current sheet at 150 dpi.
     */
    public final void refreshPage() {
        Bitmap bitmap = renderPage(currentPage, 150, 150, printOptions.printColor == PrintColor.BLACK_WHITE);
        previewImage.setImageBitmap(bitmap);
        pageText.setText(currentPage + "/" + pageCount);
    }

    /**
     * No sheets: the print button does nothing and paging is blocked.
     */
    public final void resetPageState() {
        pageCount = 0;
        currentPage = 0;
        previewImage.setImageBitmap(null);
        pageText.setText(currentPage + "/" + pageCount);
    }

    public void setServiceBound(boolean bound) {
        serviceBound = bound;
    }

    /**
     * The service went away. During a conversion that is how the engine fails on a broken file;
     * otherwise nothing was waiting on it.
     */
    public void onConversionServiceLost() {
        if (converting) {
            showConvertError(ErrMsgEnum.BrokenFile.toErrMsg());
        }
    }

    public void showConvertedFile(Uri uri) {
        converting = false;
        DialogUtils.dismissDialog(loadingDialog);
        openFile(uri.getPath());
        updatePageView();
    }

    public void showConvertError(ErrMsg errMsg) {
        converting = false;
        DialogUtils.dismissDialog(loadingDialog);
        resetPageState();
        DialogUtils.showErrorDialog(this, getString(R.string.file_load_failed), errMsg.getMsg());
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int resultStringId;
            if (pdfRenderer == null) {
                resetPageState();
                resultStringId = R.string.set_failed;
            } else {
                updatePageView();
                resultStringId = pageCount > 0 ? R.string.set_success : R.string.specified_page_number_out_range;
            }
            Toast.makeText(this, resultStringId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(loadingDialog);
        if (conversionClient != null) {
            conversionClient.unbind();
        }
        closeDocument();
        FileHelper.deleteRecursively(cacheDir);
    }
}
