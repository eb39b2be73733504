/*
 * Shows a list of two usage-guide entries, each built from the same format string with a different
 * model code. Tapping any entry opens the same web page, and the toolbar's up button closes the
 * screen.
 */
package com.jalleno.cattleprinter.ui.personal_center;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.jalleno.cattleprinter.R;

import app.template.NameListAdapter;
import base.BaseActivity;

public class VideoIntroductionActivity extends BaseActivity {
    public static final int INITIAL_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_introduction);

        // 工具栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // ActionBar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        ListView lvVideoIntro = findViewById(R.id.listView);
        // Both rows use the R.string.usage_guide template and differ only in the argument
        // substituted into it.
        String[] videoIntroductionArray = {getString(R.string.usage_guide, "LPC2180"),
                                           getString(R.string.usage_guide, "LPP2170")};
        NameListAdapter videoIntroductionListAdapter = new NameListAdapter(this, videoIntroductionArray);
        lvVideoIntro.setAdapter(videoIntroductionListAdapter);
        lvVideoIntro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://vendor.example"));
                startActivity(intent);
            }
        });
    }

    // 选项菜单项选择回调方法
    @Override
    public final boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            // 点击了状态栏返回键
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so any menu selection is reported as handled.
        return true;
    }
}
