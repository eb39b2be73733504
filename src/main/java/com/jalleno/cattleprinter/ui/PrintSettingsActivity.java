/*
 * Lets the user edit the print options of the calling screen and return them. onCreate reads a
 * PrintOptions and a module name from the intent. It turns each enum option into an index into its
 * label array and fills settingValues with one display string per list row. Tapping a row opens a
 * single-choice or text-input dialog, whose listener gets this activity and the row position. The
 * public index fields and settingValues are the state shared between those listeners and the
 * confirm action. Confirm maps the indexes back to enums, checks the page-number text, saves the
 * options under a per-module preference key and returns them as the activity result.
 */
package com.jalleno.cattleprinter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jalleno.cattleprinter.R;

import base.BaseActivity;

import app.print.model.PaperDirection;
import app.print.model.PaperOutputOrder;
import app.print.model.PaperSize;
import app.print.model.PaperType;
import app.print.model.PageOrder;
import app.print.model.PagesPerSheet;
import app.print.model.PrintColor;
import app.print.model.PrintOptions;
import app.print.model.PrintQuality;
import app.print.model.PrintRange;

import app.print.ui.PageRangeInputFilter;
import app.print.ui.PrintCopiesConfirmListener;
import app.print.ui.PrintSettingsOutputOrderListener;
import app.print.ui.PrintSettingsPaperSizeListener;
import app.print.ui.PrintSettingsRangeListener;
import app.print.ui.PrintSettingsNupListener;
import app.print.ui.PrintSettingsDirectionListener;
import app.print.ui.PrintSettingsColorListener;
import app.print.ui.PrintSettingsQualityListener;
import app.print.ui.PrintSettingsPageOrderListener;
import app.print.ui.PrintSettingsPaperTypeListener;
import app.print.ui.PrintSettingsTextInputListener;

import app.template.InfoListAdapter;
import app.util.SharedPreferencesHelper;

/**
 * 打印参数设置页（打印机打印参数设置）
 */
public class PrintSettingsActivity extends BaseActivity {

    /**
     * Supplied by the caller as the "printParameter" extra; onCreate reads its fields without a
     * null check, so the extra must be present. The confirm action writes the edited values into
     * this same object before returning it.
     */
    public PrintOptions printParameter;
    public AlertDialog.Builder qualityDialog;//打印质量
    public String[] qualityValues;
    /**
     * Each *Index field is an enum ordinal used in two places: as the position in the matching
     * *Values label array, and as the position in the enum's values() on confirm. The label arrays
     * must therefore list their labels in the enum's declaration order.
     */
    public int qualityIndex;
    public AlertDialog.Builder colorDialog;//打印颜色
    public String[] colorValues;
    public int colorIndex;

    public AlertDialog.Builder paperTypeDialog;//纸张类型
    public String[] paperTypeValues;
    public int paperTypeIndex;
    public AlertDialog.Builder paperSizeDialog;//纸张大小
    public String[] paperSizeValues;
    public int paperSizeIndex;
    public AlertDialog.Builder directionDialog;//纸张方向
    public String[] directionValues;
    public int directionIndex;
    public AlertDialog.Builder rangeDialog;//打印范围
    public String[] rangeValues;
    public int rangeIndex;
    /**
     * Unlike the choice dialogs, this one and copiesDialog have no label array and use the default
     * dialog theme; their current text lives in settingValues[6] and settingValues[7].
     */
    public AlertDialog.Builder pageNumberDialog;//指定页码

    public AlertDialog.Builder copiesDialog;//打印份数

    public AlertDialog.Builder outputOrderDialog;
    public String[] outputOrderValues;
    public int outputOrderIndex;
    public AlertDialog.Builder pageOrderDialog;
    public String[] pageOrderValues;
    public int pageOrderIndex;
    public AlertDialog.Builder nupDialog;
    public String[] nupValues;
    public int nupIndex;

    public InfoListAdapter settingsAdapter;
    /**
     * Holds one entry per list row, and the array index equals the row position. Entries 6, 7 and
     * 11 are raw text (page ranges, copy count, "true"/"false") rather than labels from a *Values
     * array.
     */
    public String[] settingValues;//设置值
    public String moduleName;

    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        printParameter = getIntent().getParcelableExtra("printParameter");
        moduleName = getIntent().getStringExtra("currentModule");
        //配置打印质量
        qualityDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        qualityDialog.setTitle(R.string.print_quality);
        qualityValues = getResources().getStringArray(R.array.print_quality_values);
        // For example, if printQuality is the third constant of PrintQuality, its ordinal is 2 and
        // qualityValues[2] becomes the label shown and preselected.
        qualityIndex = printParameter.printQuality.ordinal();

        //配置打印颜色
        colorDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        colorDialog.setTitle(R.string.print_color);
        colorValues = getResources().getStringArray(R.array.print_color_values);
        colorIndex = printParameter.printColor.ordinal();

        //配置纸张类型
        paperTypeDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        paperTypeDialog.setTitle(R.string.paper_type);
        paperTypeValues = getResources().getStringArray(R.array.paper_type_values);
        paperTypeIndex = printParameter.paperType.ordinal();

        //配置纸张大小
        paperSizeDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        paperSizeDialog.setTitle(R.string.paper_size);
        paperSizeValues = getResources().getStringArray(R.array.paper_size_values);
        paperSizeIndex = printParameter.paperSize.ordinal();

        //配置纸张方向
        directionDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        directionDialog.setTitle(R.string.paper_direction);
        directionValues = getResources().getStringArray(R.array.paper_direction_values);
        directionIndex = printParameter.paperDirection.ordinal();

        //配置打印范围
        rangeDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        rangeDialog.setTitle(R.string.print_range);
        rangeValues = getResources().getStringArray(R.array.print_range_values);
        rangeIndex = printParameter.printRange.ordinal();

        //配置指定页码
        pageNumberDialog = new AlertDialog.Builder(this);
        pageNumberDialog.setTitle(R.string.input_page_number);

        //配置打印份数
        copiesDialog = new AlertDialog.Builder(this);
        copiesDialog.setTitle(R.string.input_print_copies);

        //配置纸张输出顺序
        outputOrderDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        outputOrderDialog.setTitle(R.string.paper_output_order);
        outputOrderValues = getResources().getStringArray(R.array.paper_output_order_values);
        outputOrderIndex = printParameter.paperOutputOrder.ordinal();

        //配置页码顺序
        pageOrderDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        pageOrderDialog.setTitle(R.string.page_order);
        pageOrderValues = getResources().getStringArray(R.array.page_order_values);
        pageOrderIndex = printParameter.pageOrder.ordinal();

        //配置每张上打印的页数
        nupDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        nupDialog.setTitle(R.string.nup);
        nupValues = getResources().getStringArray(R.array.nup_values);
        // All eight choice dialogs follow the same pattern: the builder is created once here, and
        // its items and listener are set again on every tap.
        nupIndex = printParameter.nup.ordinal();

        //配置打印选项名
        String[] settingNames = getResources().getStringArray(R.array.print_settings_names);

        //设置值
        settingValues = new String[]{
                qualityValues[qualityIndex],
                colorValues[colorIndex],
                paperTypeValues[paperTypeIndex],
                paperSizeValues[paperSizeIndex],
                directionValues[directionIndex],
                rangeValues[rangeIndex],
                printParameter.specifyPageNumber,
                String.valueOf(printParameter.printCopy),
                outputOrderValues[outputOrderIndex],
                pageOrderValues[pageOrderIndex],
                nupValues[nupIndex],
                String.valueOf(printParameter.borderlessPrint)
        };

        // Per-row layout, parallel to settingNames and settingValues, so all three must have
        // twelve entries in the same order. Only the last row, borderless printing, uses a switch.
        int[] settingTypes = new int[]{
                R.layout.item_right_value_arrow,
                R.layout.item_right_value_arrow,
                R.layout.item_right_value_arrow,
                R.layout.item_right_value_arrow,
                R.layout.item_right_value_arrow,
                R.layout.item_right_value_arrow,
                R.layout.item_right_value_arrow,
                R.layout.item_right_value_arrow,
                R.layout.item_right_value_arrow,
                R.layout.item_right_value_arrow,
                R.layout.item_right_value_arrow,
                R.layout.item_right_switch
        };

        ListView settingsListView = findViewById(R.id.listView);
        // create can return null; the check means the list then gets no adapter and no click
        // handling.
        settingsAdapter = InfoListAdapter.create(this,settingTypes,settingNames,settingValues,moduleName);
        if (settingsAdapter != null) {
            settingsListView.setAdapter(settingsAdapter);
            settingsListView.setOnItemClickListener((parent, view, position, id) -> {
                // Position 11 (the switch row) has no case, so a tap on it opens nothing here.
                switch (position) {
                    case 0://配置打印质量
				        // Passing the current index preselects the stored choice, and each show()
				        // builds a new dialog with a fresh listener bound to this row position.
				        qualityDialog.setSingleChoiceItems(qualityValues,qualityIndex,new PrintSettingsQualityListener(this,position)).show();
                        break;
                    case 1://配置打印颜色
                        colorDialog.setSingleChoiceItems(colorValues,colorIndex,new PrintSettingsColorListener(this,position)).show();
                        break;
                    case 2://配置纸张类型
                        paperTypeDialog.setSingleChoiceItems(paperTypeValues,paperTypeIndex,new PrintSettingsPaperTypeListener(this,position)).show();
                        break;
                    case 3://配置纸张大小
                        paperSizeDialog.setSingleChoiceItems(paperSizeValues,paperSizeIndex,new PrintSettingsPaperSizeListener(this,position)).show();
                        break;
                    case 4://配置纸张方向
                        directionDialog.setSingleChoiceItems(directionValues,directionIndex,new PrintSettingsDirectionListener(this,position)).show();
                        break;
                    case 5://配置打印范围
                        rangeDialog.setSingleChoiceItems(rangeValues,rangeIndex,new PrintSettingsRangeListener(this,position)).show();
                        break;
                    case 6://配置指定页码
                        // A new EditText is made on every tap because a view can belong to only
                        // one dialog. It is prefilled with the current row text and limited by
                        // PageRangeInputFilter.
                        EditText pageNumberEditText = new EditText(this);
                        pageNumberEditText.setFilters(new InputFilter[]{new PageRangeInputFilter()});
                        pageNumberEditText.setText(settingValues[position]);
				        // The OK listener receives the EditText and the row position so it can
				        // read the typed text. A null Cancel listener simply dismisses the dialog.
				        pageNumberDialog.setView(pageNumberEditText).setPositiveButton(R.string.mis_permission_dialog_ok,
                                new PrintSettingsTextInputListener(this,pageNumberEditText,position))
                                .setNegativeButton(R.string.mis_permission_dialog_cancel,null)
                                .show();
                        break;
                    case 7://配置打印份数
                        EditText copiesEditText = new EditText(this);
                        copiesEditText.setInputType(InputType.TYPE_CLASS_NUMBER);//默认输入数字键盘
                        // The number keyboard plus a two-character limit keeps the count to at
                        // most two digits, for example "99". The confirm action parses
                        // settingValues[7] with Integer.parseInt, so it must hold a decimal
                        // integer.
                        copiesEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                        copiesEditText.setText(settingValues[position]);
				        copiesDialog.setView(copiesEditText).setPositiveButton(R.string.mis_permission_dialog_ok,
                                new PrintCopiesConfirmListener(this,copiesEditText,position))
                                .setNegativeButton(R.string.mis_permission_dialog_cancel,null)
                                .show();
                        break;
                    case 8://配置纸张输出顺序
                        outputOrderDialog.setSingleChoiceItems(outputOrderValues,outputOrderIndex,new PrintSettingsOutputOrderListener(this,position)).show();
                        break;
                    case 9://配置页码顺序
                        pageOrderDialog.setSingleChoiceItems(pageOrderValues,pageOrderIndex,new PrintSettingsPageOrderListener(this,position)).show();
                        break;
                    case 10://配置每张上打印的页数
                        nupDialog.setSingleChoiceItems(nupValues,nupIndex,new PrintSettingsNupListener(this,position)).show();
                        break;
                }
            });
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_confirm_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigation closes the screen without setting a result, so the caller gets
            // RESULT_CANCELED and none of the edits are kept.
            finish();
        }else if (id == R.id.confirmItem) {//确定
            // values()[index] reverses the ordinal lookup done in onCreate. For example,
            // qualityIndex 2 gives the third PrintQuality constant.
            printParameter.printQuality = PrintQuality.values()[qualityIndex];
            printParameter.printColor = PrintColor.values()[colorIndex];
            printParameter.paperType = PaperType.values()[paperTypeIndex];
            printParameter.paperSize = PaperSize.values()[paperSizeIndex];
            printParameter.paperDirection = PaperDirection.values()[directionIndex];
            printParameter.printRange = PrintRange.values()[rangeIndex];
            printParameter.specifyPageNumber = settingValues[6];//注意数组下标的位置要与选项值对应，而不是枚举
            // Throws NumberFormatException if the copies text is empty or not numeric.
            printParameter.printCopy = Integer.parseInt(settingValues[7]);
            printParameter.paperOutputOrder = PaperOutputOrder.values()[outputOrderIndex];
            printParameter.pageOrder = PageOrder.values()[pageOrderIndex];
            printParameter.nup = PagesPerSheet.values()[nupIndex];
            // parseBoolean yields true only for "true" (ignoring case); any other text gives
            // false.
            printParameter.borderlessPrint = Boolean.parseBoolean(settingValues[11]);

            // All fields above are already written into printParameter, so when a check fails and
            // the screen stays open, the object still holds the new values. The user can correct
            // the input and confirm again.
            if (printParameter.printRange == PrintRange.SPECIFY_PAGE && TextUtils.isEmpty(printParameter.specifyPageNumber)) {
                Toast.makeText(this,R.string.page_number_is_null,Toast.LENGTH_SHORT).show();//提示页码空
                return true;
            }
            // This format check runs on any non-empty page text, even when the range is not
            // SPECIFY_PAGE. For example, "1-3,5" passes, while "1,,3", "-2" and "4-" are rejected.
            if (!TextUtils.isEmpty(printParameter.specifyPageNumber) &&
                    (printParameter.specifyPageNumber.contains(",,") ||
                    printParameter.specifyPageNumber.contains("--") ||
                    printParameter.specifyPageNumber.contains(",-") ||
                    printParameter.specifyPageNumber.contains("-,") ||
                    printParameter.specifyPageNumber.startsWith(",") ||
                    printParameter.specifyPageNumber.startsWith("-") ||
                    printParameter.specifyPageNumber.endsWith(",") ||
                    printParameter.specifyPageNumber.endsWith("-"))) {//解决页码包含--、,,、,-、-,
                Toast.makeText(this,R.string.page_number_format_error,Toast.LENGTH_SHORT).show();//提示页码格式不合法
                return true;
            }

            // Photo and Album modules share one key. An unrecognised module name saves nothing,
            // but the result is still returned below.
            String printParameterName = null;
            if ("PhotoPrintModule".equals(moduleName) || "AlbumPrintModule".equals(moduleName)) {
                printParameterName = "photo_print_param";
                SharedPreferencesHelper.putValue(this, printParameterName, printParameter);
            }else if ("FilePrintModule".equals(moduleName)) {
                printParameterName = "file_print_param";
                SharedPreferencesHelper.putValue(this, printParameterName, printParameter);
            }else if ("TemplatePrintModule".equals(moduleName)) {
                printParameterName = "template_print_param";
                SharedPreferencesHelper.putValue(this, printParameterName, printParameter);
            }else if ("CertificatePrintModule".equals(moduleName)) {
                printParameterName = "certificate_print_param";
                SharedPreferencesHelper.putValue(this, printParameterName, printParameter);
            }else if ("StandardPrintModule".equals(moduleName)) {
                printParameterName = "standard_print_param";
                SharedPreferencesHelper.putValue(this, printParameterName, printParameter);
            }

            //更新返回上一个页面后的printParameter
            Intent intent = new Intent();
            intent.putExtra("printParameter",printParameter);
            // The caller receives the edited options under the same "printParameter" key it used
            // to pass them in.
            setResult(Activity.RESULT_OK,intent);
            finish();
            return true;
        }
        // Every other menu item is reported as handled without doing anything.
        return true;
    }
}
