/*
 * Single-choice handler for the printer language dialog. Picking a language other than
 * activity.currentIndex shows a non-cancelable loading dialog and requests the network with
 * SetLanguageAction, which carries the choice and its own manager. The dialog is dismissed in
 * every case.
 */
package app.printer.ops;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.settings.SystemSettingsActivity;

import app.util.DialogUtils;
import app.util.NetworkConnectManager;

public final class LanguageChoiceListener implements DialogInterface.OnClickListener {

    public final SystemSettingsActivity activity;

    public LanguageChoiceListener(SystemSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(activity.currentIndex != which) {
            activity.progressDialog = DialogUtils.showLoadingDialog(activity, activity.instance.getString(R.string.setting_printer_language));
            activity.progressDialog.setCancelable(false);
            NetworkConnectManager loader;
            loader = new NetworkConnectManager(activity, true);
            // which is the picked row index; it is passed on unchanged for SetLanguageTask to map
            // to a PJL language name.
            loader.requestNetwork(new SetLanguageAction(activity, which, loader));
        }

        dialog.dismiss();
    }
}
