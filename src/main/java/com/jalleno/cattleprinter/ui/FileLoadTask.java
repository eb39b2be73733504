/*
 * Loads the selected file's content off the UI thread, then reports back to FilePrintActivity on
 * the UI thread. It dismisses the loading dialog in both outcomes. On success it opens the result
 * and updates the page view; otherwise it resets page state and shows a failure message.
 */
package com.jalleno.cattleprinter.ui;

import android.text.TextUtils;

import app.util.DialogUtils;

import com.jalleno.cattleprinter.R;

// 文件加载
public final class FileLoadTask implements Runnable {
    private final FilePrintActivity activity;

    public FileLoadTask(FilePrintActivity activity) {
        this.activity = activity;
    }

    // 文件加载...
    @Override
    public final void run() {
        final String path = FilePrintActivity.loadFileContent(activity, activity.filePath);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog(activity.loadingDialog);
                // A null or empty result from loadFileContent counts as a load failure.
                if (TextUtils.isEmpty(path)) {
                    activity.resetPageState();
                    DialogUtils.showMessage(activity, activity.getString(R.string.file_load_failed));
                    return;
                }
                activity.openFile(path);
                activity.updatePageView();
            }
        });
    }
}
