package permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Permission to read the user's photos for album printing: READ_MEDIA_IMAGES from Android 13 on,
 * READ_EXTERNAL_STORAGE before. Results come back with request code 1006.
 */
public final class StoragePermissions {
    public static final int REQUEST_CODE = 1006;

    private StoragePermissions() {
    }

    public static String permission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static boolean hasPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, permission()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{permission()}, REQUEST_CODE);
    }
}
