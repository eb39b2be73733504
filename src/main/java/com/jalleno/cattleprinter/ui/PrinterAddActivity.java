/*
 * Searches for printers when the screen opens and again on demand, and saves the printer the user
 * picks. The "bluetoothName" extra selects the search mode: without it a PrinterAddDialogListener
 * is used, with it a PrinterSearchStarter and a different loading message. Both are handed to
 * NetworkConnectManager.requestNetwork together with a non-cancelable loading dialog and this
 * activity. A row tap needs printerList and printerNames to be index-aligned. It stores the chosen
 * printer's ip and name in AppConfig and preferences, then opens MainActivity. Two tip texts are
 * given tappable, blue spans that open help.
 */
package com.jalleno.cattleprinter.ui;

import config.AppConfig;

import discovery.DiscoveredPrinter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jalleno.cattleprinter.R;

import base.BaseActivity;

import app.print.ui.PrinterAddQuestionSpan;
import app.print.ui.PrinterAddFaqSpan;
import app.print.ui.PrinterAddDialogListener;
import app.print.ui.PrinterSearchStarter;
import app.print.ui.QuestionAnswerClickListener;

import app.template.NameListAdapter;

import app.util.DialogUtils;
import app.util.NetworkConnectManager;
import app.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加打印机页
 */
public class PrinterAddActivity extends BaseActivity {

    public NetworkConnectManager printerSearcher;
    public List<DiscoveredPrinter> printerList;
    /**
     * A raw list shown by printerAdapter; the click handler casts its elements to String.
     */
    public final ArrayList printerNames = new ArrayList();
    public NameListAdapter printerAdapter;
    public String bluetoothName;

    /**
     * The buttons are fetched only after show(), because AlertDialog.getButton returns null until
     * the dialog has been created. Both buttons get no auto-capitalisation and a bold monospace
     * font. OK goes to QuestionAnswerClickListener, and Cancel just dismisses.
     */
    public static void showAlertDialog(PrinterAddActivity activity, String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(activity.getString(R.string.mis_permission_dialog_ok), new QuestionAnswerClickListener(activity))
                .setNegativeButton(activity.getString(R.string.mis_permission_dialog_cancel), null).show();
        TextView negativeBT = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeBT.setAllCaps(false);
        negativeBT.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        TextView positiveBT = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveBT.setAllCaps(false);
        positiveBT.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_add);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        ListView printerListView = findViewById(R.id.listView);
        printerAdapter = new NameListAdapter(this, printerNames);
        printerListView.setAdapter(printerAdapter);
        printerListView.setOnItemClickListener((parent, view, position, id) -> {
            // This skips taps while printerList is still null or shorter than the visible name
            // list.
            if (printerList != null && printerList.size() > position) {
                Toast.makeText(this,getString(R.string.add_success,printerNames.get(position)),Toast.LENGTH_SHORT).show();
                DiscoveredPrinter printer = printerList.get(position);
                // The selection goes into the static AppConfig fields for the current run and is
                // also persisted under "sp_printer_name" and "sp_printer_ip".
                AppConfig.printerIp = printer.ip;
                AppConfig.printerName = (String) printerNames.get(position);
                SharedPreferencesHelper.putValue(this,"sp_printer_name",AppConfig.printerName);
                SharedPreferencesHelper.putValue(this,"sp_printer_ip",AppConfig.printerIp);
                // MainActivity is started without finishing this activity.
                startActivity(new Intent(this,MainActivity.class));
            }
        });

        //查看打印机名称
        TextView printerSelect = findViewById(R.id.tv_printer_select);
        String text = getString(R.string.printer_select_tip);
        // The help phrase must appear inside the tip text. Its start index and length bound both
        // spans below.
        int index = text.indexOf(getString(R.string.tips_view_printer_name));
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new PrinterAddFaqSpan(this), index,
                index + getString(R.string.tips_view_printer_name).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), index,
                index + getString(R.string.tips_view_printer_name).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // A transparent highlight hides the tap highlight on the span. LinkMovementMethod lets
        // clickable spans in the text receive taps.
        printerSelect.setHighlightColor(Color.TRANSPARENT);
        printerSelect.setMovementMethod(LinkMovementMethod.getInstance());
        printerSelect.setText(spannableString);

        //打印机未搜索到
        TextView noPrinter = findViewById(R.id.tv_no_printer);
        spannableString = new SpannableString(getString(R.string.printer_not_search_tips));
        // Here the whole tip text is the span, so a tap anywhere on it triggers
        // PrinterAddQuestionSpan.
        spannableString.setSpan(new PrinterAddQuestionSpan(this), 0,
                getString(R.string.printer_not_search_tips).length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0,
                getString(R.string.printer_not_search_tips).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        noPrinter.setHighlightColor(Color.TRANSPARENT);
        noPrinter.setMovementMethod(LinkMovementMethod.getInstance());
        noPrinter.setText(spannableString);
        Button btnResearch = findViewById(R.id.btn_research);
        btnResearch.setOnClickListener(v -> {
            // Search again with the same mode choice as onCreate. This depends on bluetoothName
            // and printerSearcher, which are both set later in onCreate, before any tap can
            // happen.
            if (bluetoothName == null) {
                Dialog dialog = DialogUtils.showLoadingDialog(this,getString(R.string.searching_printer));
                // A non-cancelable dialog keeps Back from dismissing it while the search runs. The
                // dialog is passed to the listener.
                dialog.setCancelable(false);
                printerSearcher.requestNetwork(new PrinterAddDialogListener(this,dialog));
            }else {
                Dialog dialog = DialogUtils.showLoadingDialog(this,getString(R.string.searching_add_printer));
                dialog.setCancelable(false);
                printerSearcher.requestNetwork(new PrinterSearchStarter(this,dialog));
            }
        });

        printerSearcher = new NetworkConnectManager(this,true);
        Intent intent = getIntent();
        bluetoothName = intent.getStringExtra("bluetoothName");
        if (bluetoothName == null) {//仅搜索wifi打印机
            Dialog dialog = DialogUtils.showLoadingDialog(this,getString(R.string.searching_printer));
            dialog.setCancelable(false);
            printerSearcher.requestNetwork(new PrinterAddDialogListener(this,dialog));
        }else {
            Dialog dialog = DialogUtils.showLoadingDialog(this,getString(R.string.searching_add_printer));
            dialog.setCancelable(false);
            printerSearcher.requestNetwork(new PrinterSearchStarter(this,dialog));
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as handled; only Up closes the screen.
        return true;
    }
}
