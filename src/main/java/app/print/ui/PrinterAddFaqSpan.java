package app.print.ui;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalleno.cattleprinter.ui.PrinterAddActivity;
import com.jalleno.cattleprinter.ui.personal_center.QuestionAnswerActivity;

/**
 * Link on the printer-name words of the add-printer tip. It opens question 1 of the X1100 set, the
 * FAQ on finding the printer name; BluetoothNameFaqSpan opens question 0 for the Bluetooth name.
 */
public final class PrinterAddFaqSpan extends ClickableSpan {

    public final PrinterAddActivity activity;

    public PrinterAddFaqSpan(PrinterAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, QuestionAnswerActivity.class);
        intent.putExtra("question_type", "X1100");
        intent.putExtra("question_number", 1);
        activity.startActivity(intent);
    }
}
