/*
 * Sorts documents found on external storage into five categories, shows a count for each, and
 * opens FileListActivity for a tapped category or a name search. onCreate sets up the list with
 * zero counts and starts scanThread. scanThread walks the storage tree through scanFiles, appends
 * a FileInfo for each matching file to its category list under the activity lock, and posts
 * refreshed counts to the UI thread after each directory. The click and search handlers copy those
 * lists under the same lock before sending them as Parcelable extras. onDestroy interrupts the
 * scan.
 */
package com.jalleno.cattleprinter.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.template.IconMenuAdapter;
import base.BaseActivity;
import app.print.model.FileInfo;
import app.util.FileHelper;

import com.jalleno.cattleprinter.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileClassifyActivity extends BaseActivity {

    public static final int INITIAL_INDEX = 0;

    /**
     * Filled only by scanFiles on scanThread, under the activity's lock; the UI thread copies them
     * under the same lock.
     */
    public final ArrayList docFiles = new ArrayList();
    public final ArrayList pptFiles = new ArrayList();
    public final ArrayList xlsFiles = new ArrayList();
    public final ArrayList pdfFiles = new ArrayList();
    public final ArrayList txtFiles = new ArrayList();

    public IconMenuAdapter adapter;
    /**
     * Index order is doc, xls, ppt, pdf, txt, the same as the click positions. scanFiles
     * overwrites the entries and then calls notifyDataSetChanged on adapter.
     */
    public String[] itemCounts;

    /**
     * Kept so that onDestroy can interrupt the walk.
     */
    public Thread scanThread;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_classify);
        // 初始化视图和句柄
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // 显示返回按钮
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // 分类
        ListView listView = findViewById(R.id.listView);
        // All five show a count of 0 until the first directory finishes scanning.
        itemCounts = new String[5];
        itemCounts[0] = this.getString(R.string.items_count, 0);
        itemCounts[1] = this.getString(R.string.items_count, 0);
        itemCounts[2] = this.getString(R.string.items_count, 0);
        itemCounts[3] = this.getString(R.string.items_count, 0);
        itemCounts[4] = this.getString(R.string.items_count, 0);
        CharSequence[] fileNames = this.getResources().getTextArray(R.array.file_names);
        TypedArray fileIcons = this.getResources().obtainTypedArray(R.array.file_icons);
        adapter = new IconMenuAdapter(this, R.layout.item_activity_file_classify, fileIcons, fileNames, itemCounts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Positions are doc, xls, ppt, pdf, txt, which is not the field order, and each
                // category has its own extra key. An empty list falls through to the no_file
                // toast; any other position returns silently.
                switch(position) {
                    case 0:
                        if (docFiles != null && docFiles.size() > 0) {
                            intent = new Intent(FileClassifyActivity.this, FileListActivity.class);
                            // The copy is taken under the lock, so the scan thread cannot append
                            // while it is being made.
                            synchronized (FileClassifyActivity.this) {
                                intent.putParcelableArrayListExtra("DOC", new ArrayList(docFiles));
                            }
                            FileClassifyActivity.this.startActivity(intent);
                            return;
                        }
                        break;
                    case 1:
                        if (xlsFiles != null && xlsFiles.size() > 0) {
                            intent = new Intent(FileClassifyActivity.this, FileListActivity.class);
                            synchronized (FileClassifyActivity.this) {
                                intent.putParcelableArrayListExtra("XLS", new ArrayList(xlsFiles));
                            }
                            FileClassifyActivity.this.startActivity(intent);
                            return;
                        }
                        break;
                    case 2:
                        if (pptFiles != null && pptFiles.size() > 0) {
                            intent = new Intent(FileClassifyActivity.this, FileListActivity.class);
                            synchronized (FileClassifyActivity.this) {
                                intent.putParcelableArrayListExtra("PPT", new ArrayList(pptFiles));
                            }
                            FileClassifyActivity.this.startActivity(intent);
                            return;
                        }
                        break;
                    case 3:
                        if (pdfFiles != null && pdfFiles.size() > 0) {
                            intent = new Intent(FileClassifyActivity.this, FileListActivity.class);
                            synchronized (FileClassifyActivity.this) {
                                intent.putParcelableArrayListExtra("PDF", new ArrayList(pdfFiles));
                            }
                            FileClassifyActivity.this.startActivity(intent);
                            return;
                        }
                        break;
                    case 4:
                        if (txtFiles != null && txtFiles.size() > 0) {
                            intent = new Intent(FileClassifyActivity.this, FileListActivity.class);
                            synchronized (FileClassifyActivity.this) {
                                intent.putParcelableArrayListExtra("TXT", new ArrayList(txtFiles));
                            }
                            FileClassifyActivity.this.startActivity(intent);
                            return;
                        }
                        break;
                    default:
                        return;
                }
                Toast.makeText(FileClassifyActivity.this, R.string.no_file, Toast.LENGTH_SHORT).show();
            }
        });

        // 搜索框
        final EditText searchEditText = findViewById(R.id.searchEditText);
        ImageButton  searchButton = findViewById(R.id.searchImageButton);
        // Both lists are created once and reused by every search, which is why each click clears
        // them first.
        final ArrayList searchResults = new ArrayList();
        final ArrayList allFiles = new ArrayList();
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String keyword = searchEditText.getText().toString();
                if(TextUtils.isEmpty(keyword)) {
                    Toast.makeText(FileClassifyActivity.this, R.string.search_box_tip, Toast.LENGTH_SHORT).show();
                } else {
                    searchResults.clear();
                    allFiles.clear();

                    // All five lists are merged under one lock, so the snapshot is consistent
                    // across categories.
                    synchronized (FileClassifyActivity.this) {
                        allFiles.addAll(docFiles);
                        allFiles.addAll(pptFiles);
                        allFiles.addAll(xlsFiles);
                        allFiles.addAll(pdfFiles);
                        allFiles.addAll(txtFiles);
                    }
                    Log.d("FileClassifyActivity", "allFiles.size = " + allFiles.size());

                    for(Object item : allFiles) {
                        // 匹配包含
                        if (((FileInfo)item).name.toLowerCase().contains(keyword.toLowerCase())) {
                            searchResults.add(item);
                        }
                    }

                    if (searchResults.size() == 0) {
                        Toast.makeText(FileClassifyActivity.this, R.string.no_search_results, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent(FileClassifyActivity.this, FileListActivity.class);
                    // Results travel under their own extra key, searchFileList, instead of a
                    // category key.
                    intent.putParcelableArrayListExtra("searchFileList", searchResults);
                    FileClassifyActivity.this.startActivity(intent);
                }
            }
        });

        // 列出所有文件
        scanThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                // Starts at the external storage root. The recursive walk can take a long time, so
                // it runs on this thread and not on the UI thread.
                scanFiles(Environment.getExternalStorageDirectory());
            }
        });
        scanThread.start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if(scanThread != null) {
            // interrupt only sets a flag. scanFiles checks it between entries, so a listFiles call
            // already running still completes first.
            scanThread.interrupt();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        }
        // Every item is reported as handled; only home closes the screen.
        return true;
    }

    /**
     * Depth-first walk: each subdirectory is scanned as soon as it is met, and matching files are
     * filed by extension. listFiles returns null for an unreadable path or a non-directory, which
     * ends that branch.
     */
    public final void scanFiles(File dir) {
        final File[] fileList = dir.listFiles();

        if (fileList == null) {
            return;
        } else {
            for (File file : fileList) {
                // Checked before each entry. Returning here also skips this directory's count
                // update, and an enclosing call returns at its own next check because the flag
                // stays set.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                if (file.isDirectory()) {
                    this.scanFiles(file);
                } else {
                    ArrayList arrayList;
                    // Extension tests ignore case. .docx, .pptx and .xlsx join their older
                    // formats, and all other files are skipped by the continue.
                    if (file.getName().toLowerCase().endsWith(".doc") || file.getName().toLowerCase().endsWith(".docx")) {
                        arrayList = docFiles;
                    } else if (file.getName().toLowerCase().endsWith(".ppt") || file.getName().toLowerCase().endsWith(".pptx")) {
                        arrayList = pptFiles;
                    } else if (file.getName().toLowerCase().endsWith(".xls") || file.getName().toLowerCase().endsWith(".xlsx")) {
                        arrayList = xlsFiles;
                    } else if (file.getName().toLowerCase().endsWith(".pdf")) {
                        arrayList = pdfFiles;
                    } else if (file.getName().toLowerCase().endsWith(".txt")) {
                        arrayList = txtFiles;
                    } else {
                        continue;
                    }
                    // Only the append is locked. The target list is picked outside the lock
                    // because the category fields are final and never change.
                    synchronized (this) {
                        arrayList.add(this.createFileItem(file));
                    }
                }
            }

            // Posted once per finished directory, so the counts grow while the walk proceeds
            // instead of appearing only at the end.
            this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    itemCounts[0] = getString(R.string.items_count, docFiles.size());
                    itemCounts[1] = getString(R.string.items_count, xlsFiles.size());
                    itemCounts[2] = getString(R.string.items_count, pptFiles.size());
                    itemCounts[3] = getString(R.string.items_count, pdfFiles.size());
                    itemCounts[4] = getString(R.string.items_count, txtFiles.size());

                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public final FileInfo createFileItem(File file) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.path = file.getAbsolutePath();
        fileInfo.name = file.getName();
        fileInfo.size = FileHelper.formatSize(file.length());
        // File.lastModified returns 0 when the time cannot be read, and that formats as the epoch
        // in the device time zone.
        long lastModified = file.lastModified();
        Date date = new Date();
        date.setTime(lastModified);
        // Uses the default time zone and locale. A new formatter is made on each call, since
        // SimpleDateFormat is not thread-safe.
        String modifiedTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(date);
        fileInfo.modifiedTime = modifiedTime;
        return fileInfo;
    }
}
