/*
 * Shows the service-and-help screen: a toolbar with an up arrow, and a list whose rows are built
 * from paired name and icon resource arrays. A tapped row is routed by its position. The first two
 * rows open other screens in this package, and the third opens the dialer with a number already
 * filled in. The fourth row builds a dialog, widens it and hands its two buttons to listener
 * objects. The toolbar's up button closes the screen.
 */
package com.jalleno.cattleprinter.ui.personal_center;

import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.jalleno.cattleprinter.R;

import app.template.IconMenuAdapter;
import base.BaseActivity;
import popup.AgreementDialog;
import ui.account.CancelClickListener;
import ui.account.SaveQrCodeClickListener;
import app.util.RationaleDialogs;

public class ServiceAndHelpActivity extends BaseActivity {
    public static final int INITIAL_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_and_help);

        // 工具栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar has to be installed as the support action bar before getSupportActionBar can
        // return it for the configuration below.
        setSupportActionBar(toolbar);

        // ActionBar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The adapter pairs names and icons by index, so both arrays are expected to list the rows
        // in the same order.
        CharSequence[] menuItemNameTexts = getResources().getTextArray(R.array.service_help_names);

        TypedArray iconArray = getResources().obtainTypedArray(R.array.service_help_icons);
        IconMenuAdapter iconMenuAdapter = new IconMenuAdapter(this, R.layout.item_left_icon_right_arrow, iconArray, menuItemNameTexts);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(iconMenuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId){
                Intent intent;
                // Position is the row index in the adapter; a position above 3 matches no case and
                // nothing happens.
                switch(position){
                    case 0:
                        intent = new Intent(ServiceAndHelpActivity.this, VideoIntroductionActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(ServiceAndHelpActivity.this, QuestionTypeActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        // ACTION_DIAL only fills in the number in the dialer; the user still has
                        // to start the call.
                        intent.setData(Uri.parse("tel:15550100000"));
                        startActivity(intent);
                        break;
                    case 3:
                        final AgreementDialog dialog = new AgreementDialog(ServiceAndHelpActivity.this, 2);
                        Button positive = dialog.findViewById(R.id.positiveButton);
                        Button negative = dialog.findViewById(R.id.negativeButton);
                        // The window attributes are changed after show(), once the dialog's window
                        // exists with its default size.
                        dialog.show();
                        //调整对话框宽度
                        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                        // Width is three quarters of the screen width from getScreenSize,
                        // truncated to an int; for example, a 1080-pixel-wide screen gives 810.
                        layoutParams.width = (int) (RationaleDialogs.getScreenSize(ServiceAndHelpActivity.this).x * 0.75);
                        dialog.getWindow().setAttributes(layoutParams);
                        negative.setOnClickListener(new CancelClickListener(dialog));
                        positive.setOnClickListener(new SaveQrCodeClickListener(ServiceAndHelpActivity.this, dialog));
                        break;
                }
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
