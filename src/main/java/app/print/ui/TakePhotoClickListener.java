package app.print.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.StandardSizeActivity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.RationaleDialogs;

public final class TakePhotoClickListener implements View.OnClickListener {
    public final StandardSizeActivity activity;

    public TakePhotoClickListener(StandardSizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Log.d("StandardSizeActivity", "Click takePhotoTextView");
        // The sheet is cancelled first, so it is gone on both branches.
        activity.sheetDialog.cancel();

        // Without the permission a rationale dialog is stored in loadingDialog and CAMERA is
        // requested with request code 1008. With it the photo screen opens directly.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            activity.loadingDialog = RationaleDialogs.showRationaleDialog(activity, activity.getString(R.string.camera_permission_rationale));
            // 1008 is the request code of the camera permission
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1008);
        } else {
            activity.openPhotoActivity();
        }
    }
}
