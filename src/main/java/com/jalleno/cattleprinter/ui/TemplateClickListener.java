/*
 * Handles taps on the home screen's template button. The first tap on a given MainActivity clears
 * its firstTemplateClick flag and shows a notice that templates need internet, and its positive
 * button opens TemplateActivity through TemplateDialogClickListener; every later tap opens
 * TemplateActivity directly.
 */
package com.jalleno.cattleprinter.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.jalleno.cattleprinter.R;

public final class TemplateClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View view) {
        if (activity.firstTemplateClick) {
            // The flag is cleared before the dialog appears, so dismissing it without the button
            // still skips it next time.
            activity.firstTemplateClick = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.localizedContext.getString(R.string.template_require_internet_tips))
                    .setPositiveButton(activity.localizedContext.getString(R.string.got_it), new TemplateDialogClickListener(this));
            AlertDialog dialog = builder.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        } else {
            Intent intent = new Intent(activity, TemplateActivity.class);
            activity.startActivity(intent);
        }
    }

    public TemplateClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
