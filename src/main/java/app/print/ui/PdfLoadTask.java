/*
 * Finishes a template download on the UI thread. It closes the loading dialog and releases the
 * network hold, then reports a failed download or opens the written file as a PDF for the
 * activity's preview. The descriptor and renderer are kept in activity fields, and those fields
 * are cleared again if opening fails.
 */
package app.print.ui;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import app.util.DialogUtils;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.TemplatePrintActivity;

import java.io.File;
import java.io.IOException;

public final class PdfLoadTask implements Runnable {

    public final DownloadFileTask downloadTask;
    public final boolean success;

    public PdfLoadTask(DownloadFileTask downloadTask, boolean success) {
        this.downloadTask = downloadTask;
        this.success = success;
    }

    @Override
    public void run() {
        TemplateDownloadCallback callback = downloadTask.callback;
        DialogUtils.dismissDialog(callback.activity.loadingDialog);
        callback.activity.networkManager.release();
        // success is the writtenToDisk flag computed by DownloadFileTask.
        if (!success) {
            DialogUtils.showMessage(callback.activity,
                    callback.activity.getString(R.string.no_network_tips));
        } else {
            TemplatePrintActivity activity = callback.activity;
            try {
                // Opened read-only on the same path DownloadFileTask wrote to.
                activity.fileDescriptor = ParcelFileDescriptor.open(new File(callback.filePath),
                        ParcelFileDescriptor.MODE_READ_ONLY);
                activity.pdfRenderer = new PdfRenderer(activity.fileDescriptor);
                // The preview starts on page 1 with a page count of 1 before refreshPreview runs.
                activity.currentPage = 1;
                activity.pageCount = 1;
                activity.refreshPreview();
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtils.showMessage(activity, activity.getString(R.string.file_load_failed));
                // Closes whatever was opened before the failure, renderer first, then the
                // descriptor, and nulls each field so the activity holds no half-open renderer.
                PdfRenderer renderer = activity.pdfRenderer;
                if (renderer != null) {
                    renderer.close();
                    activity.pdfRenderer = null;
                }
                ParcelFileDescriptor descriptor = activity.fileDescriptor;
                if (descriptor != null) {
                    try {
                        descriptor.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                    activity.fileDescriptor = null;
                }
            }
        }
    }

}
