package app.print.ui;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.ui.TemplatePrintActivity;

public final class TemplateCancelListener implements DialogInterface.OnClickListener {

    public final TemplatePrintActivity activity;

    public TemplateCancelListener(TemplatePrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button resets the print state; which is ignored.
        activity.printState.reset();
    }

}
