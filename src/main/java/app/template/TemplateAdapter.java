/*
 * Shows a list of GuideItem templates in a RecyclerView, each row with the item's name and an
 * image that Glide loads. onCreateViewHolder inflates the item_template layout, saves the first
 * parent's Context into the shared context field, and attaches a TemplateClickListener built from
 * the adapter and the new holder. onBindViewHolder then fills that holder from items at the given
 * position.
 */
package app.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.jalleno.cattleprinter.R;

import app.print.model.GuideItem;

import java.util.List;

public final class TemplateAdapter extends RecyclerView.Adapter {
    /**
     * This is the list passed to the constructor, not a copy; getItemCount and onBindViewHolder
     * read it directly.
     */
    public final List<GuideItem> items;
    /**
     * Set only by onCreateViewHolder from the first parent, so binding depends on it having run at
     * least once before onBindViewHolder.
     */
    public Context context;

    public TemplateAdapter(List<GuideItem> templates) {
        this.items = templates;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds only while every holder comes from onCreateViewHolder.
        TemplateViewHolder viewHolder = (TemplateViewHolder) holder;
        // The position comes from RecyclerView and must be below getItemCount, or List.get throws
        // IndexOutOfBoundsException.
        GuideItem item = items.get(position);
        viewHolder.name.setText(item.name);
        // Loads the template image into the view
        Glide.with(context).load(item.image).into(viewHolder.image);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the first parent's Context is kept, and later calls reuse it for both inflation and
        // Glide loads.
        if (this.context == null) {
            this.context = parent.getContext();
        }
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout's root params get resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.item_template, parent, false);
        TemplateViewHolder viewHolder = new TemplateViewHolder(view);
        // The listener is attached once per holder at creation rather than on each bind, so a
        // recycled holder keeps exactly one listener.
        viewHolder.itemView.setOnClickListener(new TemplateClickListener(this, viewHolder));
        return viewHolder;
    }


    /**
     * Finds the row's image and name views once in the inflated layout, so binding avoids repeated
     * findViewById lookups.
     */
    public static final class TemplateViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final ImageView image;
        public final TextView name;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.image = itemView.findViewById(R.id.template_image);
            this.name = itemView.findViewById(R.id.template_name);
        }
    }
}
