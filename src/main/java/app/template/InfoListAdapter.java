package app.template;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalleno.cattleprinter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings/info rows: row i shows names[i] in layouts[i], one of item_right_value (name + value),
 * item_right_arrow (name + arrow), item_right_value_arrow (name + value + arrow) and
 * item_right_switch (name + switch). A switch row shows values[i] ("true"/"false") and writes the
 * new state back into values[i]. values is kept as given, so callers change its entries and call
 * notifyDataSetChanged.
 */
public final class InfoListAdapter extends BaseAdapter {
    public final Context context;
    public final int[] layouts;
    public final String[] names;
    public final String[] values;
    /** Distinct row layouts, in first-use order; a row's view type is its layout's index here. */
    public final List<Integer> viewTypes = new ArrayList<>();

    public InfoListAdapter(Context context, int[] layouts, String[] names, String[] values) {
        this.context = context;
        this.layouts = layouts;
        this.names = names;
        this.values = values;
        for (int layout : layouts) {
            if (!viewTypes.contains(layout)) {
                viewTypes.add(layout);
            }
        }
    }

    /** Null when the three arrays are not parallel (one per row). */
    public static InfoListAdapter create(Context context, int[] layouts, String[] names, String[] values, String moduleTag) {
        if (layouts == null || names == null || values == null
                || layouts.length != names.length || names.length != values.length) {
            Log.e("InfoListAdapter", moduleTag + ": rows do not match");
            return null;
        }
        return new InfoListAdapter(context, layouts, names, values);
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, viewTypes.size());
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypes.indexOf(layouts[position]);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layouts[position], parent, false);
        TextView nameTextView = view.findViewById(R.id.nameTextView);
        nameTextView.setText(names[position]);
        TextView valueTextView = view.findViewById(R.id.valueTextView);
        if (valueTextView != null) {
            valueTextView.setText(values[position]);
        }
        CompoundButton valueSwitch = view.findViewById(R.id.valueSwitch);
        if (valueSwitch != null) {
            // Cleared first so that re-binding a recycled row does not write into another row.
            valueSwitch.setOnCheckedChangeListener(null);
            valueSwitch.setChecked(Boolean.parseBoolean(values[position]));
            valueSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    values[position] = String.valueOf(isChecked);
                }
            });
        }
        return view;
    }
}
