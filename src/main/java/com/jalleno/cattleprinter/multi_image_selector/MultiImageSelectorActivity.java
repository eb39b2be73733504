/*
 * Lists the device's image paths into imagePaths once in onCreate, shows them in a grid through
 * ImageAdapter, and keeps the picks in selectedPaths in the order they were tapped. Each tap goes
 * through toggle, which refreshes the grid and the Done button together, so the badge numbers and
 * the count label stay in step. Thumbnails are decoded one at a time on a background thread and
 * posted back to the UI thread, where the view's tag decides whether a late result still belongs
 * to it. loadImages runs before the adapter is set, since the adapter reads imagePaths directly.
 */
package com.jalleno.cattleprinter.multi_image_selector;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.AlbumPrintActivity;
import com.jalleno.cattleprinter.ui.ImageEditActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.BitmapUtil;
import base.BaseActivity;

/**
 * Photo picker started by PhotoPickerConfig.start: a grid of the device's images (MediaStore),
 * newest first. The user picks up to maxCount; Done needs at least minCount. Without a clip module
 * the paths go to AlbumPrintActivity as "selectPhotos"; with one, the first pick goes to
 * ImageEditActivity with the clip extras this screen was started with.
 */
public class MultiImageSelectorActivity extends BaseActivity {
    public static final String EXTRA_MAX_COUNT = "max_select_count";
    public static final String EXTRA_MIN_COUNT = "min_select_count";

    /**
     * Grid positions index straight into this list, so it must not change without notifying the
     * adapter.
     */
    public final ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Tap order matters: the adapter shows each pick's index plus one as its number, and deliver
     * sends the element at index 0 to the editor.
     */
    public final ArrayList<String> selectedPaths = new ArrayList<String>();
    public int maxCount;
    public int minCount;
    public String clipModule;
    public Button doneButton;
    public ImageAdapter adapter;
    /**
     * A single thread decodes thumbnails in the order they are requested; onDestroy shuts it down.
     */
    public final ExecutorService thumbnailLoader = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selector);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // Missing extras default to 9; values below 1 are raised to 1, e.g. an extra of 0 gives
        // maxCount 1 and the replace-on-tap behaviour in toggle.
        maxCount = Math.max(1, intent.getIntExtra(EXTRA_MAX_COUNT, 9));
        // Raised to at least 1, so Done always needs at least one pick.
        minCount = Math.max(1, intent.getIntExtra(EXTRA_MIN_COUNT, 1));
        clipModule = intent.getStringExtra("clip_module");

        loadImages();

        GridView gridView = findViewById(R.id.imageGrid);
        gridView.setEmptyView(findViewById(R.id.emptyText));
        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(imagePaths.get(position));
            }
        });

        doneButton = findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver();
            }
        });
        // Done starts disabled, because selectedPaths is empty and minCount is at least 1.
        updateDoneButton();
    }

    /**
     * Reads the file paths of all images in external storage, newest first.
     */
    public final void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                // File.length is 0 for a missing file, so rows whose file is gone or empty are
                // left out of the grid.
                if (path != null && new File(path).length() > 0) {
                    imagePaths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Selects or unselects one image. With maxCount 1 a new pick replaces the old one; otherwise a
     * pick beyond maxCount is refused with a toast.
     */
    public final void toggle(String path) {
        // Unselecting a pick renumbers every later pick, because the adapter numbers picks by
        // their list position.
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else if (selectedPaths.size() < maxCount) {
            selectedPaths.add(path);
        } else if (maxCount == 1) {
            selectedPaths.clear();
            selectedPaths.add(path);
        } else {
            Toast.makeText(this, getString(R.string.picker_max_reached, maxCount), Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    public final void updateDoneButton() {
        doneButton.setText(getString(R.string.picker_done, selectedPaths.size(), maxCount));
        doneButton.setEnabled(selectedPaths.size() >= minCount);
    }

    /**
     * Hands the picks on and closes the picker.
     */
    public final void deliver() {
        // Repeats the Done button's enabled rule, so a call below minCount sends nothing and keeps
        // the picker open.
        if (selectedPaths.size() < minCount) {
            return;
        }
        Intent intent;
        if (clipModule == null) {
            intent = new Intent(this, AlbumPrintActivity.class);
            // Passes a new list, so later changes to selectedPaths do not reach the intent.
            intent.putStringArrayListExtra("selectPhotos", new ArrayList<String>(selectedPaths));
        } else {
            Intent source = getIntent();
            intent = new Intent(this, ImageEditActivity.class);
            // Only the first pick is edited; the clip extras are copied from the intent that
            // started this screen, with aspect ratio 0 when it had none.
            intent.putExtra("image_path", selectedPaths.get(0));
            intent.putExtra("clip_module", clipModule);
            intent.putExtra("clip_image_type", source.getStringExtra("clip_image_type"));
            intent.putExtra("clip_aspect_ratio", source.getFloatExtra("clip_aspect_ratio", 0));
            intent.putExtra("clip_image_dir", source.getSerializableExtra("clip_image_dir"));
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts a running decode and drops queued ones; a decode that already finished may
        // still post its bitmap through runOnUiThread.
        thumbnailLoader.shutdownNow();
    }

    public final class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public String getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MultiImageSelectorActivity.this)
                        .inflate(R.layout.item_multi_image, parent, false);
            }
            final String path = imagePaths.get(position);
            final ImageView imageView = convertView.findViewById(R.id.image);
            View selectedMask = convertView.findViewById(R.id.selectedMask);
            TextView selectedIndex = convertView.findViewById(R.id.selectedIndex);
            // indexOf gives -1 for an unselected image, which hides both mask and badge; the "0"
            // text set then stays hidden.
            int order = selectedPaths.indexOf(path);
            selectedMask.setVisibility(order >= 0 ? View.VISIBLE : View.GONE);
            selectedIndex.setVisibility(order >= 0 ? View.VISIBLE : View.GONE);
            selectedIndex.setText(String.valueOf(order + 1));

            // A recycled view already tagged with this path keeps its bitmap; otherwise it is
            // cleared at once so the old image does not show while the new one decodes.
            if (!path.equals(imageView.getTag())) {
                imageView.setTag(path);
                imageView.setImageDrawable(null);
                // A grid 720 pixels wide asks for 240-pixel thumbnails; a grid narrower than 360
                // pixels, or not yet measured (width 0), gets the 120-pixel floor.
                final int size = Math.max(parent.getWidth() / 3, 120);
                thumbnailLoader.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap thumbnail = BitmapUtil.decodeSampledBitmap(size, size, path);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The view may have been reused for another image meanwhile.
                                if (path.equals(imageView.getTag())) {
                                    imageView.setImageBitmap(thumbnail);
                                }
                            }
                        });
                    }
                });
            }
            return convertView;
        }
    }
}
