/*
 * Dialog button handler that opens QuestionAnswerActivity from PrinterAddActivity with the extras
 * question_type "X1100" and question_number 8. The dialog and the button index are ignored, and
 * the dialog is not dismissed here.
 */
package app.print.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.jalleno.cattleprinter.ui.PrinterAddActivity;
import com.jalleno.cattleprinter.ui.personal_center.QuestionAnswerActivity;

public final class QuestionAnswerClickListener implements DialogInterface.OnClickListener
{
    public final PrinterAddActivity activity;
    
    public QuestionAnswerClickListener(PrinterAddActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent(activity, QuestionAnswerActivity.class);
        intent.putExtra("question_type", "X1100");
        intent.putExtra("question_number", 8);
        
        activity.startActivity(intent);
    }
}
