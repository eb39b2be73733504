package app.print.ui;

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
        StandardSizeActivity activity = this.activity;
        // The sheet is cancelled first, so it is gone on both branches.
        activity.sheetDialog.cancel();

        // A non-zero result stores a rationale dialog in loadingDialog and then requests CAMERA with
        // request code 1008. Zero opens the photo screen directly.
        if (!(ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == 0)) {
            activity.loadingDialog = RationaleDialogs.showRationaleDialog(activity, activity.getString(R.string.camera_permission_rationale));
            // 1008 is the request code of the camera permission
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 1008);
        } else {
            activity.openPhotoActivity();
        }
    }
}
