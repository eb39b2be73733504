/*
 * Handles the choose-photo entry of StandardSizeActivity's sheet. It cancels sheetDialog, then
 * opens the album through openAlbum when storage permission is held. Otherwise it shows a
 * rationale and requests the permission.
 */
package app.print.ui;

import android.util.Log;
import android.view.View;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.StandardSizeActivity;

import app.util.RationaleDialogs;
import permission.StoragePermissions;

public final class ChoosePhotoClickListener implements View.OnClickListener {
    public final StandardSizeActivity activity;

    public ChoosePhotoClickListener(StandardSizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Log.d("StandardSizeActivity", "Click choosePhotoTextView");
        activity.sheetDialog.cancel();

        // Without the storage permission a rationale is shown and the permission requested with
        // 1006; onRequestPermissionsResult then opens the picker.
        if (!StoragePermissions.hasPermissions(activity)) {
            // The rationale is stored in the activity's loadingDialog field, so code that
            // dismisses loadingDialog also closes it.
            activity.loadingDialog = RationaleDialogs.showRationaleDialog(activity, activity.getString(R.string.storage_permission_rationale2));
            StoragePermissions.requestPermissions(activity);
        } else {
            activity.openAlbum();
        }
    }
}
