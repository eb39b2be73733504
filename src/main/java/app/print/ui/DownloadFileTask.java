/*
 * Copies a successful download's response body to the callback's filePath on whatever thread runs
 * it, then posts a PdfLoadTask to the activity's UI thread with whether the write completed.
 * TemplateDownloadCallback starts it on a new thread, and PdfLoadTask opens the same filePath
 * afterwards.
 */
package app.print.ui;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class DownloadFileTask implements Runnable {

    public final TemplateDownloadCallback callback;
    public final Response<ResponseBody> response;

    public DownloadFileTask(
            TemplateDownloadCallback callback,
            Response<ResponseBody> response
    ) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        ResponseBody responseBody = response.body();
        String path = callback.filePath;
        boolean writtenToDisk = false;
        // A null body skips the copy and reports failure.
        if (responseBody != null) {
            try {
                OutputStream outputStream = null;
                InputStream inputStream = null;
                try {
                    // Copies in 4096-byte chunks; the loop ends when read returns -1 at end of
                    // stream.
                    byte[] fileReader = new byte[4096];
                    long fileSizeDownloaded = 0;
                    // Used only in the progress log; OkHttp gives -1 when the length is unknown.
                    long fileSize = responseBody.contentLength();
                    inputStream = responseBody.byteStream();
                    // Creates the file, or truncates an existing one, at path.
                    outputStream = new FileOutputStream(new File(path));
                    while (true) {
                        int read = inputStream.read(fileReader);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(fileReader, 0, read);
                        fileSizeDownloaded += read;

                        Log.d("saveFile", "file download: " + fileSizeDownloaded + " of " + fileSize);
                    }

                    outputStream.flush();
                    // Set only after every chunk is written and flushed; an IOException from a
                    // later close still resets it to false in the catch.
                    writtenToDisk = true;
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } finally {
                        // Nested finally closes the output stream even if closing the input stream
                        // throws.
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }
                }
            } catch (IOException e) {
                writtenToDisk = false;

            }
        }

        Log.d("TemplatePrintActivity", "file download was a success? " + writtenToDisk);
        // Posted in both outcomes, so the loading dialog is closed and the network hold released
        // on the UI thread either way.
        callback.activity.runOnUiThread(new PdfLoadTask(this, writtenToDisk));
    }

}
