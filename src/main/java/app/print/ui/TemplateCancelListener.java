/*
 * Lets the template print screen back out of a dialog by giving up its network hold, without
 * changing any other state.
 */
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
        // Any button releases the network hold; which is ignored.
        activity.networkManager.release();
    }

}
