/*
 * Moves the FilePrintActivity preview forward one sheet, up to pageCount. With nine items per
 * sheet, the page number, pageInfo and preview bitmap are computed on a new thread behind a
 * non-cancelable loading dialog, and the image and the "current/total" label are then set on the
 * UI thread. Other layouts update the same fields and call refreshPage directly on the click
 * thread.
 */
package com.jalleno.cattleprinter.ui;

import android.graphics.Bitmap;
import android.view.View;

import app.print.model.PrintColor;
import app.util.DialogUtils;

import com.jalleno.cattleprinter.R;

// 下一页click事件
public final class NextPageListener implements View.OnClickListener {

    private final FilePrintActivity activity;

    public NextPageListener(FilePrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        // On the last page a click does nothing.
        if (activity.currentPage < activity.pageCount) {
            final int pageListSize = activity.itemsPerSheet;
            // 9合1布局时在子线程中渲染预览
            if (pageListSize == 9) {
                activity.loadingDialog = DialogUtils.showLoadingDialog(activity, activity.getString(R.string.loading));
                // Non-cancelable, so the user cannot dismiss the dialog while the background
                // render is still running.
                activity.loadingDialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The increment happens on the worker thread, after the bounds check ran
                        // on the UI thread.
                        activity.currentPage++;
                        // Index of the sheet's first item: page 3 with 9 per sheet gives (3 - 1) *
                        // 9 + 1 = 19.
                        activity.pageInfo = activity.computePageInfo((activity.currentPage - 1) * activity.itemsPerSheet + 1);
                        boolean bwPrint = activity.printOptions.printColor == PrintColor.BLACK_WHITE;
                        final Bitmap bitmap = activity.renderPage(activity.currentPage, 150, 150, bwPrint);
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
                activity.currentPage++;
                // For example, moving to page 2 with 4 items per sheet gives (2 - 1) * 4 + 1 = 5.
                activity.pageInfo = activity.computePageInfo((activity.currentPage - 1) * pageListSize + 1);
                activity.refreshPage();
            }
        }
    }
}
