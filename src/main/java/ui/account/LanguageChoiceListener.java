/*
 * Applies a language picked from a choice dialog on the personal centre screen. The chosen tag is
 * stored under the "language" preference key and broadcast, and the dialog is then closed.
 */
package ui.account;

import android.content.DialogInterface;
import android.content.Intent;

import com.jalleno.cattleprinter.ui.personal_center.PersonalCenterActivity;

import locale.Language;
import locale.AppBootstrap;

public final class LanguageChoiceListener implements DialogInterface.OnClickListener {

    public final PersonalCenterActivity activity;

    public LanguageChoiceListener(PersonalCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Picking the entry that is already selected only dismisses the dialog, with no write and
        // no broadcast.
        if (activity.selectedLanguage != which) {
            activity.selectedLanguage = which;
            // Index 0 maps to tag(1) and index 1 to tag(2); any other index keeps this default of
            // tag(2).
            String newLanguage = Language.tag(2);
            if (which == 0) {
                newLanguage = Language.tag(1);
            } else if (which == 1) {
                newLanguage = Language.tag(2);
            }
            AppBootstrap.getInstance(activity);
            AppBootstrap.editor.putString("language", newLanguage);
            AppBootstrap.editor.commit();
            Intent intent = new Intent("com.jalleno.cattleprinter.languagechange");
            intent.putExtra("newLanguage", newLanguage);
            // setPackage limits delivery to receivers in this application's own package.
            intent.setPackage("com.jalleno.cattleprinter");
            activity.sendBroadcast(intent);
        }
        dialog.dismiss();
    }

}
