package app.print.ui;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalleno.cattleprinter.ui.PrinterAddActivity;
import com.jalleno.cattleprinter.ui.personal_center.QuestionAnswerActivity;

/**
 * Link over the whole "printer not found" text of the add-printer screen. It opens question 8 of
 * the X1100 set, the same answer QuestionAnswerClickListener opens after a failed search.
 */
public final class PrinterAddQuestionSpan extends ClickableSpan {

    public final PrinterAddActivity activity;

    public PrinterAddQuestionSpan(PrinterAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, QuestionAnswerActivity.class);
        intent.putExtra("question_type", "X1100");
        intent.putExtra("question_number", 8);
        activity.startActivity(intent);
    }
}
