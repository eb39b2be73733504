/*
 * Handles the take-photo entry of CertificateAddActivity's bottom sheet. It cancels the sheet,
 * then opens the camera screen through openPhotoActivity when the CAMERA permission is granted.
 * Otherwise it shows a rationale and requests that permission.
 */
package app.print.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.CertificateAddActivity;

import app.util.RationaleDialogs;

public final class CertificateTakePhotoClickListener implements View.OnClickListener {
    public final CertificateAddActivity activity;

    public CertificateTakePhotoClickListener(CertificateAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Log.d("CertificateAddActivity", "Click takePhotoTextView");
        activity.bottomSheetDialog.cancel();

        // Without the camera permission a rationale is shown and the permission requested with
        // 1008; onRequestPermissionsResult then opens the camera screen.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            activity.rationaleDialog = RationaleDialogs.showRationaleDialog(activity, activity.getString(R.string.camera_permission_rationale));
            // The rationale is kept in rationaleDialog so the activity can reach it after the
            // permission result, and 1008 is the code that result is matched on.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1008);
        } else {
            activity.openPhotoActivity();
        }
    }
}
