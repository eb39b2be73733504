/*
 * Clickable text span that, from the given NetworkConfigActivity, opens QuestionAnswerActivity
 * with the extra question_type set to X1100 and question_number set to 4.
 */
package app.printer.ops;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalleno.cattleprinter.ui.personal_center.QuestionAnswerActivity;
import com.jalleno.cattleprinter.ui.settings.NetworkConfigActivity;

public final class QuestionAnswerSpan extends ClickableSpan {
    public final NetworkConfigActivity activity;

    public QuestionAnswerSpan(NetworkConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View widget) {
        // Android delivers clicks to a ClickableSpan only when the TextView showing it uses a
        // movement method such as LinkMovementMethod.
        Intent intent = new Intent(this.activity, QuestionAnswerActivity.class);
        intent.putExtra("question_type", "X1100");
        intent.putExtra("question_number", 4);
        this.activity.startActivity(intent);
    }
}
