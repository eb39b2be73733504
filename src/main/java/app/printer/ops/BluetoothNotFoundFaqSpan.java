/*
 * Clickable text span on the Bluetooth scan screen that opens the FAQ answer for a Bluetooth
 * printer that cannot be found.
 */
package app.printer.ops;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalleno.cattleprinter.ui.personal_center.QuestionAnswerActivity;
import com.jalleno.cattleprinter.ui.settings.BluetoothScanActivity;

public final class BluetoothNotFoundFaqSpan extends ClickableSpan {

    public final BluetoothScanActivity activity;

    public BluetoothNotFoundFaqSpan(BluetoothScanActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the answer screen at question 3 of the X1100 set; BluetoothNameFaqSpan differs only in
     * the number.
     */
    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, QuestionAnswerActivity.class);
        intent.putExtra("question_type", "X1100");
        // The number picks the answer within the X1100 set; both extras are looked up by these
        // exact string keys.
        intent.putExtra("question_number", 3);
        // No intent flags are set, so Back from the answer screen returns to the scan screen.
        activity.startActivity(intent);
    }
}
