/*
 * Lets the user pick one of two question types and opens the question list with the matching code
 * in the "question_type" extra. Row 0 sends "X1100" and row 1 sends "X1200"; the later screens
 * test only for "X1100", so any other code is handled as the second type.
 */
package com.jalleno.cattleprinter.ui.personal_center;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.template.NameListAdapter;

import com.jalleno.cattleprinter.R;

import base.BaseActivity;

public class QuestionTypeActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_type);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }

        ListView listView = findViewById(R.id.listView);
        // Two fixed rows built from one format string with the two display labels; their order
        // must match the position checks below.
        String[] names = {getString(R.string.question_type, "LPC2180"), getString(R.string.question_type, "LPP2170")};
        NameListAdapter adapter = new NameListAdapter(this, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(QuestionTypeActivity.this, QuestionActivity.class);
                // The list has two rows, so only positions 0 and 1 arrive here.
                if (position == 0) {
                    intent.putExtra("question_type", "X1100");
                } else if (position == 1) {
                    intent.putExtra("question_type", "X1200");
                }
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
