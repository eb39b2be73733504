/*
 * Moves the FilePrintActivity preview back one sheet, no lower than page 1. With nine items per
 * sheet, the page number, pageInfo and bitmap are computed on a new thread behind a non-cancelable
 * loading dialog, and the image and "current/total" label are then set on the UI thread. Other
 * layouts update the fields and call refreshPage directly.
 */
package com.jalleno.cattleprinter.ui;

import android.graphics.Bitmap;
import android.view.View;

import app.print.model.PrintColor;
import app.util.DialogUtils;

import com.jalleno.cattleprinter.R;

// 上一页click事件
public final class PreviousPageListener implements View.OnClickListener {

    private final FilePrintActivity activity;

    public PreviousPageListener(FilePrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        // On page 1 a click does nothing.
        if (activity.currentPage > 1) {
            final int pageListSize = activity.itemsPerSheet;
            // 9合1布局时在子线程中渲染预览
            if (pageListSize == 9) {
                activity.loadingDialog = DialogUtils.showLoadingDialog(activity, activity.getString(R.string.loading));
                activity.loadingDialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The decrement happens on the worker thread, after the bounds check ran
                        // on the UI thread.
                        activity.currentPage--;
                        // Going back to page 2 with 9 per sheet gives (2 - 1) * 9 + 1 = 10 as the
                        // first item index.
                        activity.pageInfo = activity.computePageInfo((activity.currentPage - 1) * activity.itemsPerSheet + 1);
                        final Bitmap bitmap = activity.renderPage(activity.currentPage, 150, 150, activity.printOptions.printColor == PrintColor.BLACK_WHITE);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.dismissDialog(activity.loadingDialog);
                                activity.previewImage.setImageBitmap(bitmap);
                                activity.pageText.setText(activity.currentPage + "/" + activity.pageCount);
                            }
                        });
                    }
                }).start();
            } else {
                activity.currentPage--;
                // For example, going back to page 1 with 4 per sheet gives (1 - 1) * 4 + 1 = 1.
                activity.pageInfo = activity.computePageInfo((activity.currentPage - 1) * pageListSize + 1);
                activity.refreshPage();
            }
        }
    }
}
