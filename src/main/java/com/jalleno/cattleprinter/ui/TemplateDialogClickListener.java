/*
 * Positive-button handler for the template notice dialog: whatever button index arrives, it opens
 * TemplateActivity from the MainActivity held by the wrapped TemplateClickListener.
 */
package com.jalleno.cattleprinter.ui;

import android.content.DialogInterface;
import android.content.Intent;

public final class TemplateDialogClickListener implements DialogInterface.OnClickListener {
    public final TemplateClickListener clickListener;

    public TemplateDialogClickListener(TemplateClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(clickListener.activity, TemplateActivity.class);
        clickListener.activity.startActivity(intent);
    }
}
