/*
 * Binds a list of android.util.Pair values to item_pair_list rows, with first as the label and
 * second as the value, and reuses recycled row views.
 */
package app.template;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalleno.cattleprinter.R;

import java.util.List;

/**
 * Label/value rows from (first, second) pairs. The list is kept as given, so callers refill it
 * and call notifyDataSetChanged.
 */
public final class PairListAdapter extends BaseAdapter {
    public final Context context;
    public final List<Pair<String, String>> items;

    public PairListAdapter(Context context, List<Pair<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole Pair rather than only its value, so getItemAtPosition callers cast the
        // result to Pair.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_pair_list, parent, false);
        // Both text views are set on every bind, so a recycled row keeps no text from its previous
        // pair; a null first or second shows as empty.
        Pair<String, String> item = items.get(position);
        TextView nameTextView = view.findViewById(R.id.nameTextView);
        nameTextView.setText(item.first);
        TextView valueTextView = view.findViewById(R.id.valueTextView);
        valueTextView.setText(item.second);
        return view;
    }
}
