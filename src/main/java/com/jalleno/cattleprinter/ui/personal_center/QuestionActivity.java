/*
 * Lists the help questions for one question type given in the "question_type" extra, and opens the
 * answer screen for the tapped row with that type and the row index. The title names the type:
 * only the exact code "X1100" shows the first label, and any other value, a missing extra
 * included, shows the second.
 */
package com.jalleno.cattleprinter.ui.personal_center;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.template.NameListAdapter;

import com.jalleno.cattleprinter.R;

import base.BaseActivity;

public class QuestionActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }

        TextView titleTextView = findViewById(R.id.tv_title);
        Intent intent = getIntent();
        String questionType = intent.getStringExtra("question_type");
        // Examples: "X1100" gives LPC2180, while "X1200" or null gives LPP2170.
        titleTextView.setText(getString(R.string.question_type, "X1100".equals(questionType) ? "LPC2180" : "LPP2170"));

        ListView listView = findViewById(R.id.listView);
        // Row order must match the question numbers QuestionAnswerActivity branches on.
        String[] questions = getResources().getStringArray(R.array.questions);
        NameListAdapter adapter = new NameListAdapter(this, questions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(QuestionActivity.this, QuestionAnswerActivity.class);
                // Forwards the type unchanged and the zero-based row as question_number, so the
                // third row sends 2.
                intent.putExtra("question_type", questionType);
                intent.putExtra("question_number", position);
                startActivity(intent);
            }
        });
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
