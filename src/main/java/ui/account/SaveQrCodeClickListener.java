/*
 * Saves a bundled QR code image to shared device storage through MediaStore, after dismissing the
 * dialog that offered it. A new image row is inserted under a timestamped JPEG name, the bitmap is
 * compressed into the stream opened for that row, and a toast reports the result. saved becomes
 * true only when compression succeeded and the stream closed without error. When the write fails,
 * the inserted row is deleted.
 */
package ui.account;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.personal_center.ServiceAndHelpActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.BitmapUtil;
import popup.AgreementDialog;

public final class SaveQrCodeClickListener implements View.OnClickListener {

    public final ServiceAndHelpActivity activity;
    public final AgreementDialog dialog;

    public SaveQrCodeClickListener(ServiceAndHelpActivity activity, AgreementDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        Bitmap bitmap = BitmapUtil.drawableToBitmap(activity.getResources().getDrawable(R.drawable.service_help_public_platform_qrcode));
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        // The name is IMG_ plus the local time to the second, so two saves within one second ask
        // for the same display name.
        String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        // From Android 10 (Q) the location is given as a path relative to shared storage; earlier
        // versions need an absolute file path in the DATA column.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        } else {
            String path = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DCIM + "/" + fileName;
            values.put(MediaStore.Images.Media.DATA, path);
        }

        Uri uri = null;
        boolean saved = false;

        try {
            if ((uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)) != null) {
                OutputStream outputStream = null;
                if ((outputStream = resolver.openOutputStream(uri)) != null) {
                    // Quality 100 is the highest JPEG setting, and compress returns false if
                    // encoding failed.
                    boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    try {
                        outputStream.close();
                        // saved is set only after a clean close, so a close error counts as
                        // failure even when the data was encoded.
                        saved = compressed;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Removes the row when the JPEG was not written whole, as below.
                    if (!saved)
                        resolver.delete(uri, null, null);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // uri is non-null here only when the insert succeeded and openOutputStream threw.
            if (uri != null)
                resolver.delete(uri, null, null);
        }

        Toast.makeText(activity, saved ? R.string.image_save_successful : R.string.image_save_fail, Toast.LENGTH_SHORT).show();
    }

}
