package app.print.ui;

import android.content.DialogInterface;

import app.util.DialogUtils;
import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.FilePrintActivity;
import com.xprint.sdk.PrinterNativeClass;

// 取消对话框
public final class FilePrintCancelDialogListener implements DialogInterface.OnCancelListener
{
    public final FilePrintActivity activity;
    
    public FilePrintCancelDialogListener(FilePrintActivity activity)
    {
        this.activity = activity;
    }
    
    // 打开进度对话框，取消当前打印作业
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // The canceling dialog is stored in the activity so PrintJobTask can dismiss it when the
        // job ends. Only then is the native cancel requested.
        this.activity.cancelingDialog =
            DialogUtils.showLoadingDialog(this.activity, this.activity.getString(
            R.string.print_canceling));
        // Not cancellable, so the cancelling dialog cannot itself be dismissed by the user.
        this.activity.cancelingDialog.setCancelable(false);
        PrinterNativeClass.printCancel();
    }
}
