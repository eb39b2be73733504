/*
 * Handles the choose-photo entry of CertificateAddActivity's bottom sheet. It closes the sheet,
 * then calls launchPrintModule directly when storage permission is held. Otherwise it shows a
 * rationale and asks for the permission.
 */
package app.print.ui;

import android.util.Log;
import android.view.View;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.CertificateAddActivity;

import app.util.RationaleDialogs;
import permission.StoragePermissions;

public final class CertificateChoosePhotoClickListener implements View.OnClickListener {
    public final CertificateAddActivity activity;

    public CertificateChoosePhotoClickListener(CertificateAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Log.d("CertificateAddActivity", "Click choosePhotoTextView");
        // The sheet is cancelled first so it is not left open behind the rationale dialog or the
        // next screen.
        activity.bottomSheetDialog.cancel();

        // Without the storage permission a rationale is shown and the permission requested with
        // 1006; onRequestPermissionsResult then opens the picker.
        if (!StoragePermissions.hasPermissions(activity)) {
            activity.rationaleDialog = RationaleDialogs.showRationaleDialog(activity, activity.getString(R.string.storage_permission_rationale2));
            StoragePermissions.requestPermissions(activity);
        } else {
            activity.launchPrintModule();
        }
    }
}
