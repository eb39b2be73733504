package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleno.cattleprinter.R;

/**
 * The app's shared dialogs. Every method is called on the UI thread; the Dialog ones return the
 * dialog already shown.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /** Loading dialog: a spinner and msg in R.id.tipTextView. Back cancels it, outside taps don't. */
    public static Dialog showLoadingDialog(Activity activity, String msg) {
        return showLoadingDialog(activity, msg, null);
    }

    /** Loading dialog with a second, smaller tip line under msg. */
    public static Dialog showLoadingDialog(Activity activity, String msg, String tip) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        TextView tipTextView = dialog.findViewById(R.id.tipTextView);
        tipTextView.setText(msg);
        TextView tipDetailTextView = dialog.findViewById(R.id.tipDetailTextView);
        if (tip != null) {
            tipDetailTextView.setText(tip);
            tipDetailTextView.setVisibility(View.VISIBLE);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** A message with one OK button. */
    public static void showMessage(Activity activity, String msg) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** A titled message with one OK button. */
    public static void showErrorDialog(Activity activity, String title, String msg) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
