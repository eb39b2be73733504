/*
 * Dialog button handler that, for any button, calls TemplatePrintActivity.showConnecting with the
 * owning activity.
 */
package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.TemplatePrintActivity;

public final class TemplateConfirmListener implements DialogInterface.OnClickListener {

    public final TemplatePrintActivity activity;

    public TemplateConfirmListener(TemplatePrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TemplatePrintActivity.showConnecting(activity);
    }

}
