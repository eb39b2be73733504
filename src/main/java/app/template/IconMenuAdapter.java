/*
 * Binds parallel arrays to menu rows, and the length of names sets the row count. Row i takes the
 * drawable at index i of icons and names[i]. It also takes subtexts[i] when both that array and a
 * valueTextView exist.
 */
package app.template;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleno.cattleprinter.R;

/**
 * Menu rows of icon + name (+ optional sub text), in the row layout the caller picks. The arrays
 * are kept as given, so a caller that rewrites their entries calls notifyDataSetChanged.
 */
public final class IconMenuAdapter extends BaseAdapter {
    public final Context context;
    public final int layout;
    /**
     * Read by position with getDrawable, so this must hold at least as many entries as names.
     */
    public final TypedArray icons;
    public final CharSequence[] names;
    /**
     * Null when built with the four-argument constructor; when set, it must be at least as long as
     * names.
     */
    public final String[] subtexts;

    public IconMenuAdapter(Context context, int layout, TypedArray icons, CharSequence[] names) {
        this(context, layout, icons, names, null);
    }

    public IconMenuAdapter(Context context, int layout, TypedArray icons, CharSequence[] names, String[] subtexts) {
        this.context = context;
        this.layout = layout;
        this.icons = icons;
        this.names = names;
        this.subtexts = subtexts;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false);
        ImageView iconImageView = view.findViewById(R.id.iconImageView);
        iconImageView.setImageDrawable(icons.getDrawable(position));
        TextView nameTextView = view.findViewById(R.id.nameTextView);
        nameTextView.setText(names[position]);
        TextView valueTextView = view.findViewById(R.id.valueTextView);
        // Layouts without a valueTextView skip the sub text. A layout that has one but no subtexts
        // gets an empty string, which also clears text left over from a recycled row.
        if (valueTextView != null) {
            valueTextView.setText(subtexts != null ? subtexts[position] : "");
        }
        return view;
    }
}
