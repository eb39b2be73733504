/*
 * Shows names in item_name_list rows, and the size of names sets the row count. When tips is
 * given, it supplies a sub line for each row that has an entry; other rows hide the sub line.
 */
package app.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalleno.cattleprinter.R;

import java.util.Arrays;
import java.util.List;

/**
 * Plain list of names with an arrow, optionally with a sub line per row. The list (or array) is
 * kept as given, so callers that change it call notifyDataSetChanged.
 */
public final class NameListAdapter extends BaseAdapter {
    public final Context context;
    public final List<String> names;
    /**
     * Null, or possibly shorter than names; rows past its end get no sub line.
     */
    public final List<String> tips;

    public NameListAdapter(Context context, String[] names) {
        // Arrays.asList wraps the array without copying, so later writes to its entries show after
        // notifyDataSetChanged, but the list cannot grow or shrink.
        this(context, Arrays.asList(names), null);
    }

    public NameListAdapter(Context context, List<String> names) {
        this(context, names, null);
    }

    public NameListAdapter(Context context, List<String> names, List<String> tips) {
        this.context = context;
        this.names = names;
        this.tips = tips;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_name_list, parent, false);
        TextView nameTextView = view.findViewById(R.id.nameTextView);
        nameTextView.setText(names.get(position));
        TextView subTextView = view.findViewById(R.id.subTextView);
        // Both branches set the visibility, so a recycled row never keeps the previous row's sub
        // line. With two tips, rows 0 and 1 show theirs and row 2 hides it.
        if (tips != null && position < tips.size()) {
            subTextView.setText(tips.get(position));
            subTextView.setVisibility(View.VISIBLE);
        } else {
            subTextView.setVisibility(View.GONE);
        }
        return view;
    }
}
