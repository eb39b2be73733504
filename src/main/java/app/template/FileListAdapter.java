/*
 * Binds a list of FileInfo records to item_file_list rows, one row per entry, and reuses a
 * recycled row view when the list passes one in.
 */
package app.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalleno.cattleprinter.R;

import java.util.List;

import app.print.model.FileInfo;

/**
 * Document rows: file name, size label and modification time of each FileInfo.
 */
public final class FileListAdapter extends BaseAdapter {
    public final Context context;
    /**
     * The list is kept as passed in, so rows follow later changes to it once the caller calls
     * notifyDataSetChanged.
     */
    public final List<FileInfo> files;

    public FileListAdapter(Context context, List<FileInfo> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an entry's id changes if it moves in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row uses the same layout, so a recycled view already holds the three text views
        // looked up below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_file_list, parent, false);
        FileInfo fileInfo = files.get(position);
        TextView fileNameTextView = view.findViewById(R.id.fileNameTextView);
        fileNameTextView.setText(fileInfo.name);
        TextView fileSizeTextView = view.findViewById(R.id.fileSizeTextView);
        fileSizeTextView.setText(fileInfo.size);
        TextView fileTimeTextView = view.findViewById(R.id.fileTimeTextView);
        fileTimeTextView.setText(fileInfo.modifiedTime);
        return view;
    }
}
