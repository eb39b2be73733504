/*
 * Shows a list of file entries passed in the launching intent, lets the user search it by name,
 * and sends the chosen file to FilePrintActivity. onCreate picks one list from the intent extras
 * and binds it to the list view through FileListAdapter. The click and search handlers read
 * entries back from the same fileList field by position, so the field and the adapter must hold
 * the same list. A search opens a new instance of this activity with the matches under
 * "searchFileList", and that instance hides its search bar, so result screens cannot search again.
 */
package com.jalleno.cattleprinter.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import base.BaseActivity;
import app.print.model.FileInfo;
import app.template.FileListAdapter;

import com.jalleno.cattleprinter.R;

import java.util.ArrayList;

public class FileListActivity extends BaseActivity {

    /**
     * Raw list whose elements are cast to FileInfo wherever they are read; the adapter, the
     * item-click handler and the search loop all use this one list.
     */
    public ArrayList fileList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        setSupportActionBar(findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        final TextView title = findViewById(R.id.tv_title);
        Intent intent = getIntent();
        ArrayList docFileList = intent.getParcelableArrayListExtra("DOC");
        ArrayList pptFileList = intent.getParcelableArrayListExtra("PPT");
        ArrayList xlsFileList = intent.getParcelableArrayListExtra("XLS");
        ArrayList pdfFileList = intent.getParcelableArrayListExtra("PDF");
        ArrayList txtFileList = intent.getParcelableArrayListExtra("TXT");
        final ArrayList searchFileList = intent.getParcelableArrayListExtra("searchFileList");

        // Each later non-null extra overrides the earlier ones, in the order DOC, PPT, XLS, PDF,
        // TXT, searchFileList. For example, an intent carrying both PPT and PDF lists shows the
        // PDF list titled "PDF". DOC sets no title, so the layout's own title text stays.
        fileList = docFileList;
        if (pptFileList != null) {
            fileList = pptFileList;
            title.setText("PPT");
        }
        if (xlsFileList != null) {
            fileList = xlsFileList;
            title.setText("XLS");
        }
        if (pdfFileList != null) {
            fileList = pdfFileList;
            title.setText("PDF");
        }
        if (txtFileList != null) {
            fileList = txtFileList;
            title.setText("TXT");
        }
        if (searchFileList != null) {
            fileList = searchFileList;
            title.setText(R.string.search_results);
            LinearLayout linearLayout = findViewById(R.id.searchLinearLayout);
            // Hides the search bar on a results screen; the search handler below is also
            // registered only when searchFileList is null.
            linearLayout.setVisibility(View.GONE);
        }

        FileListAdapter fileListAdapter = new FileListAdapter(this, fileList);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(fileListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position maps straight into fileList because the adapter was built from this
                // same list.
                FileInfo fileInfo = (FileInfo) fileList.get(position);
                // The size limit applies only to files not ending in .pdf or .txt
                // (case-insensitive); PDF and TXT files go straight to printing at any size.
                if (!fileInfo.name.toLowerCase().endsWith(".pdf")
                        && !fileInfo.name.toLowerCase().endsWith(".txt")) {
                    // 超过20MB的文件弹出提示
                    if (fileInfo.size.contains("GB")) {
                        // Any size in GB is rejected outright.
                        AlertDialog dialog = new AlertDialog.Builder(FileListActivity.this)
                                .setMessage(R.string.file_exceed_20mb_tips)
                                .setPositiveButton(R.string.got_it, null)
                                .show();
                        // getButton returns the button only after show(); turning off all-caps
                        // keeps the label in its own case.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                        return;
                    }
                    // 超过20MB的文件弹出提示
                    if (fileInfo.size.contains("MB")
                            && (Double.parseDouble(fileInfo.size.split(" ")[0]) > 20)) {
                        AlertDialog dialog = new AlertDialog.Builder(FileListActivity.this)
                                .setMessage(R.string.file_exceed_20mb_tips)
                                .setPositiveButton(R.string.got_it, null)
                                .show();
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                        return;
                    }
                }

                // The chosen entry travels to the print screen as the "selectFile" extra.
                Intent intent = new Intent(FileListActivity.this, FilePrintActivity.class);
                intent.putExtra("selectFile", fileInfo);
                startActivity(intent);
            }
        });

        // Search is wired only on a full list, never on a results screen.
        if (searchFileList == null) {
            final EditText editText = findViewById(R.id.searchEditText);
            ImageButton searchImageButton = findViewById(R.id.searchImageButton);
            searchImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String query = editText.getText().toString();
                    // An empty query shows a hint toast and searches nothing.
                    if (TextUtils.isEmpty(query)) {
                        Toast.makeText(FileListActivity.this, R.string.search_box_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ArrayList tempFileList = new ArrayList();
                    for (int i = 0; i < fileList.size(); i++) {
                        FileInfo fileInfo = (FileInfo) fileList.get(i);
                        // Case-insensitive substring match: the query "Rep" matches
                        // "annual_report.pdf".
                        if (fileInfo.name.toLowerCase().contains(query.toLowerCase())) {
                            tempFileList.add(fileInfo);
                        }
                    }
                    // When nothing matches, a toast is shown and no results screen opens.
                    if (tempFileList.size() == 0) {
                        Toast.makeText(FileListActivity.this, R.string.no_search_results, Toast.LENGTH_SHORT).show();
                        return ;
                    }

                    // Results open as a new screen instead of filtering in place, so Back returns
                    // to the full list.
                    Intent intent = new Intent(FileListActivity.this, FileListActivity.class);
                    intent.putParcelableArrayListExtra("searchFileList", tempFileList);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // Returns true for every item, so each menu selection is reported as handled, not only the
        // Up arrow.
        return true;
    }
}
