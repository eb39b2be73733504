/*
 * Copies the current text of an EditText into one row of the print settings activity's
 * settingValues when the dialog is clicked, then refreshes the settings list so the row shows it.
 */
package app.print.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.jalleno.cattleprinter.ui.PrintSettingsActivity;

public final class PrintSettingsTextInputListener implements DialogInterface.OnClickListener {

    public final PrintSettingsActivity activity;
    public final EditText editText;
    public final int index;

    public PrintSettingsTextInputListener(PrintSettingsActivity activity, EditText editText, int index) {
        this.activity = activity;
        this.editText = editText;
        this.index = index;
    }

    /**
     * Stores the typed page range in settings row index; the format is checked on confirm.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so any button wired to this listener stores the text as
        // it stands, an empty field included.
        activity.settingValues[index] = editText.getText().toString();
        activity.settingsAdapter.notifyDataSetChanged();
    }

}
