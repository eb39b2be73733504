/*
 * Shows one help question with up to twelve answer rows, choosing texts from the "question_number"
 * and "question_type" extras. The layout holds twelve answer blocks, each a LinearLayout wrapping
 * a TextView; each branch hides the blocks its question does not use and fills the rest from
 * string resources. Some answers depend on the type, where the exact code "X1100" selects the
 * _x1100 resource and any other type, a missing one included, the _x1200 resource. Question
 * numbers outside 0 to 10 match no branch and leave the layout as inflated, with no question or
 * answer text set here.
 */
package com.jalleno.cattleprinter.ui.personal_center;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jalleno.cattleprinter.R;

import base.BaseActivity;

public class QuestionAnswerActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_answer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }

        // Holds the question text; each branch below sets it.
        TextView questionTV = findViewById(R.id.tv_question);

        // Blocks come in pairs: the LinearLayout is what gets hidden, the TextView is what gets
        // the answer text.
        LinearLayout answer0Layout = findViewById(R.id.ll_answer0);
        TextView answer0TV = findViewById(R.id.tv_answer0);
        LinearLayout answer1Layout = findViewById(R.id.ll_answer1);
        TextView answer1TV = findViewById(R.id.tv_answer1);
        LinearLayout answer2Layout = findViewById(R.id.ll_answer2);
        TextView answer2TV = findViewById(R.id.tv_answer2);
        LinearLayout answer3Layout = findViewById(R.id.ll_answer3);
        TextView answer3TV = findViewById(R.id.tv_answer3);
        LinearLayout answer4Layout = findViewById(R.id.ll_answer4);
        TextView answer4TV = findViewById(R.id.tv_answer4);
        LinearLayout answer5Layout = findViewById(R.id.ll_answer5);
        TextView answer5TV = findViewById(R.id.tv_answer5);
        LinearLayout answer6Layout = findViewById(R.id.ll_answer6);
        TextView answer6TV = findViewById(R.id.tv_answer6);
        LinearLayout answer7Layout = findViewById(R.id.ll_answer7);
        TextView answer7TV = findViewById(R.id.tv_answer7);
        LinearLayout answer8Layout = findViewById(R.id.ll_answer8);
        TextView answer8TV = findViewById(R.id.tv_answer8);
        LinearLayout answer9Layout = findViewById(R.id.ll_answer9);
        TextView answer9TV = findViewById(R.id.tv_answer9);
        LinearLayout answer10Layout = findViewById(R.id.ll_answer10);
        TextView answer10TV = findViewById(R.id.tv_answer10);
        LinearLayout answer11Layout = findViewById(R.id.ll_answer11);
        TextView answer11TV = findViewById(R.id.tv_answer11);

        // Both extras are set by QuestionActivity: the type code and the zero-based row that was
        // tapped.
        Intent intent = getIntent();
        String questionType = intent.getStringExtra("question_type");
        // A missing number falls back to 0, the first question.
        int questionNumber = intent.getIntExtra("question_number", 0);

        // Branches follow the row order of the questions array; each must hide every block after
        // its last answer, since any block not hidden here stays shown.
        if (questionNumber == 0) {
            // Hide unused answers.
            answer1Layout.setVisibility(View.GONE);
            answer2Layout.setVisibility(View.GONE);
            answer3Layout.setVisibility(View.GONE);
            answer4Layout.setVisibility(View.GONE);
            answer5Layout.setVisibility(View.GONE);
            answer6Layout.setVisibility(View.GONE);
            answer7Layout.setVisibility(View.GONE);
            answer8Layout.setVisibility(View.GONE);
            answer9Layout.setVisibility(View.GONE);
            answer10Layout.setVisibility(View.GONE);
            answer11Layout.setVisibility(View.GONE);

            questionTV.setText(R.string.question0);
            // For "X1100" the x1100 resource is shown; for "X1200" or a missing type, the x1200
            // one.
            answer0TV.setText("X1100".equals(questionType) ? R.string.question0_answer0_x1100 : R.string.question0_answer0_x1200);
        } else if (questionNumber == 1) {
            // Hide unused answers.
            answer4Layout.setVisibility(View.GONE);
            answer5Layout.setVisibility(View.GONE);
            answer6Layout.setVisibility(View.GONE);
            answer7Layout.setVisibility(View.GONE);
            answer8Layout.setVisibility(View.GONE);
            answer9Layout.setVisibility(View.GONE);
            answer10Layout.setVisibility(View.GONE);
            answer11Layout.setVisibility(View.GONE);

            questionTV.setText(R.string.question1);
            answer0TV.setText(R.string.question1_answer0);
            answer1TV.setText(R.string.question1_answer1);
            answer2TV.setText(R.string.question1_answer2);
            answer3TV.setText(R.string.question1_answer3);
        } else if (questionNumber == 2) {
            // Hide unused answers.
            answer4Layout.setVisibility(View.GONE);
            answer5Layout.setVisibility(View.GONE);
            answer6Layout.setVisibility(View.GONE);
            answer7Layout.setVisibility(View.GONE);
            answer8Layout.setVisibility(View.GONE);
            answer9Layout.setVisibility(View.GONE);
            answer10Layout.setVisibility(View.GONE);
            answer11Layout.setVisibility(View.GONE);

            questionTV.setText(R.string.question2);
            answer0TV.setText(R.string.question2_answer0);
            answer1TV.setText(R.string.question2_answer1);
            answer2TV.setText(R.string.question2_answer2);
            answer3TV.setText(R.string.question2_answer3);
        } else if (questionNumber == 3) {
            // Hide unused answers.
            answer3Layout.setVisibility(View.GONE);
            answer4Layout.setVisibility(View.GONE);
            answer5Layout.setVisibility(View.GONE);
            answer6Layout.setVisibility(View.GONE);
            answer7Layout.setVisibility(View.GONE);
            answer8Layout.setVisibility(View.GONE);
            answer9Layout.setVisibility(View.GONE);
            answer10Layout.setVisibility(View.GONE);
            answer11Layout.setVisibility(View.GONE);

            questionTV.setText(R.string.question3);
            answer0TV.setText(R.string.question3_answer0);
            answer1TV.setText(R.string.question3_answer1);
            answer2TV.setText(R.string.question3_answer2);
        } else if (questionNumber == 4) {
            // Hide unused answers.
            answer6Layout.setVisibility(View.GONE);
            answer7Layout.setVisibility(View.GONE);
            answer8Layout.setVisibility(View.GONE);
            answer9Layout.setVisibility(View.GONE);
            answer10Layout.setVisibility(View.GONE);
            answer11Layout.setVisibility(View.GONE);

            questionTV.setText(R.string.question4);
            answer0TV.setText(R.string.question4_answer0);
            answer1TV.setText(R.string.question4_answer1);
            answer2TV.setText(R.string.question4_answer2);
            answer3TV.setText(R.string.question4_answer3);
            answer4TV.setText(R.string.question4_answer4);
            answer5TV.setText(R.string.question4_answer5);
        } else if (questionNumber == 5) {
            // Hide unused answers.
            answer4Layout.setVisibility(View.GONE);
            answer5Layout.setVisibility(View.GONE);
            answer6Layout.setVisibility(View.GONE);
            answer7Layout.setVisibility(View.GONE);
            answer8Layout.setVisibility(View.GONE);
            answer9Layout.setVisibility(View.GONE);
            answer10Layout.setVisibility(View.GONE);
            answer11Layout.setVisibility(View.GONE);

            questionTV.setText(R.string.question5);
            answer0TV.setText(R.string.question5_answer0);
            answer1TV.setText(R.string.question5_answer1);
            answer2TV.setText("X1100".equals(questionType) ? R.string.question5_answer2_x1100 : R.string.question5_answer2_x1200);
            answer3TV.setText(R.string.question5_answer3);
        } else if (questionNumber == 6) {
            // Hide unused answers.
            answer4Layout.setVisibility(View.GONE);
            answer5Layout.setVisibility(View.GONE);
            answer6Layout.setVisibility(View.GONE);
            answer7Layout.setVisibility(View.GONE);
            answer8Layout.setVisibility(View.GONE);
            answer9Layout.setVisibility(View.GONE);
            answer10Layout.setVisibility(View.GONE);
            answer11Layout.setVisibility(View.GONE);

            questionTV.setText(R.string.question6);
            // Question 6 differs by type in both count and order: for "X1100" four answers,
            // otherwise three. For "X1200", block 0 shows question6_answer1, block 1
            // question6_answer2, block 2 question6_answer3_x1200, so the shared answers move up
            // one block.
            if ("X1100".equals(questionType)) {
                answer0TV.setText(R.string.question6_answer0_x1100);
                answer1TV.setText(R.string.question6_answer1);
                answer2TV.setText(R.string.question6_answer2);
                answer3TV.setText(R.string.question6_answer3_x1100);
            } else {
                answer0TV.setText(R.string.question6_answer1);
                answer1TV.setText(R.string.question6_answer2);
                answer2TV.setText(R.string.question6_answer3_x1200);
                // Block 3 goes here in addition to blocks 4 to 11, leaving three answers for the
                // non-X1100 type.
                answer3Layout.setVisibility(View.GONE);
            }
        } else if (questionNumber == 7) {
            // Hide unused answers.
            answer3Layout.setVisibility(View.GONE);
            answer4Layout.setVisibility(View.GONE);
            answer5Layout.setVisibility(View.GONE);
            answer6Layout.setVisibility(View.GONE);
            answer7Layout.setVisibility(View.GONE);
            answer8Layout.setVisibility(View.GONE);
            answer9Layout.setVisibility(View.GONE);
            answer10Layout.setVisibility(View.GONE);
            answer11Layout.setVisibility(View.GONE);

            questionTV.setText(R.string.question7);
            answer0TV.setText(R.string.question7_answer0);
            // The middle answer is type-dependent, chosen the same way as the others.
            answer1TV.setText("X1100".equals(questionType) ? R.string.question7_answer1_x1100 : R.string.question7_answer1_x1200);
            answer2TV.setText(R.string.question7_answer2);
        } else if (questionNumber == 8) {
            // Hide unused answers.
            answer10Layout.setVisibility(View.GONE);
            answer11Layout.setVisibility(View.GONE);

            questionTV.setText(R.string.question8);
            answer0TV.setText(R.string.question8_answer0);
            // Answer 1 is the only type-dependent one in question 8.
            answer1TV.setText("X1100".equals(questionType) ? R.string.question8_answer1_x1100 : R.string.question8_answer1_x1200);
            answer2TV.setText(R.string.question8_answer2);
            answer3TV.setText(R.string.question8_answer3);
            answer4TV.setText(R.string.question8_answer4);
            answer5TV.setText(R.string.question8_answer5);
            answer6TV.setText(R.string.question8_answer6);
            answer7TV.setText(R.string.question8_answer7);
            answer8TV.setText(R.string.question8_answer8);
            answer9TV.setText(R.string.question8_answer9);
        } else if (questionNumber == 9) {
            // Hide unused answers.
            answer10Layout.setVisibility(View.GONE);
            answer11Layout.setVisibility(View.GONE);

            // Question 9 has ten answers and none depends on the type.
            questionTV.setText(R.string.question9);
            answer0TV.setText(R.string.question9_answer0);
            answer1TV.setText(R.string.question9_answer1);
            answer2TV.setText(R.string.question9_answer2);
            answer3TV.setText(R.string.question9_answer3);
            answer4TV.setText(R.string.question9_answer4);
            answer5TV.setText(R.string.question9_answer5);
            answer6TV.setText(R.string.question9_answer6);
            answer7TV.setText(R.string.question9_answer7);
            answer8TV.setText(R.string.question9_answer8);
            answer9TV.setText(R.string.question9_answer9);
        } else if (questionNumber == 10) {
            // Hide unused answers.
            answer1Layout.setVisibility(View.GONE);
            answer2Layout.setVisibility(View.GONE);
            answer3Layout.setVisibility(View.GONE);
            answer4Layout.setVisibility(View.GONE);
            answer5Layout.setVisibility(View.GONE);
            answer6Layout.setVisibility(View.GONE);
            answer7Layout.setVisibility(View.GONE);
            answer8Layout.setVisibility(View.GONE);
            answer9Layout.setVisibility(View.GONE);
            answer10Layout.setVisibility(View.GONE);
            answer11Layout.setVisibility(View.GONE);

            questionTV.setText(R.string.question10);
            answer0TV.setText(R.string.question10_answer0);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen; true is returned for all items.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
}
