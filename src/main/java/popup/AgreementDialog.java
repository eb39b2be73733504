package popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

import com.jalleno.cattleprinter.R;

/**
 * Framed dialog whose content is picked by type, set up in the constructor so callers can look
 * up its views before show():
 * 0 print-head splicing calibration (helpButton, verticalSpinner, horizontalSpinner,
 *   positiveButton, negativeButton);
 * 1 user agreement / privacy terms (tv_note, tv_privacy_tips, btn_exit, btn_enter), which only
 *   its buttons can close;
 * 2 official-account QR code (positiveButton saves, negativeButton closes).
 * The caller sets the window width after show().
 */
public class AgreementDialog extends Dialog {

    public AgreementDialog(Context context, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        switch (type) {
            case 1:
                setContentView(R.layout.dialog_privacy_agreement);
                setCancelable(false);
                setCanceledOnTouchOutside(false);
                break;
            case 2:
                setContentView(R.layout.dialog_qrcode);
                ImageView qrCodeImageView = findViewById(R.id.qrCodeImageView);
                qrCodeImageView.setImageResource(R.drawable.service_help_public_platform_qrcode);
                break;
            default:
                setContentView(R.layout.dialog_splicing);
                setCanceledOnTouchOutside(false);
                break;
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
