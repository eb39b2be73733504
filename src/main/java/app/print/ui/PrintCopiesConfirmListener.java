package app.print.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.jalleno.cattleprinter.ui.PrintSettingsActivity;

public final class PrintCopiesConfirmListener implements DialogInterface.OnClickListener {

    public final PrintSettingsActivity activity;
    public final EditText editText;
    public final int index;

    public PrintCopiesConfirmListener(PrintSettingsActivity activity, EditText editText, int index) {
        this.activity = activity;
        this.editText = editText;
        this.index = index;
    }

    /**
     * Stores the copies in settings row index. Empty text or 0 keeps the previous value, so the
     * row always parses as a number of at least 1; "05" is stored as "5".
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = editText.getText().toString();
        if (!TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text) && Integer.parseInt(text) > 0) {
            activity.settingValues[index] = String.valueOf(Integer.parseInt(text));
        }
        activity.settingsAdapter.notifyDataSetChanged();
    }

}
