package app.template;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalleno.cattleprinter.ui.TemplatePrintActivity;

/**
 * Opens the tapped template for printing. TemplatePrintActivity reads the template's URL from the
 * "template_url" extra.
 */
public final class TemplateClickListener implements View.OnClickListener {
    public final TemplateAdapter adapter;
    public final TemplateAdapter.TemplateViewHolder viewHolder;

    public TemplateClickListener(TemplateAdapter adapter, TemplateAdapter.TemplateViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        int position = viewHolder.getAdapterPosition();
        // A row being removed has no position any more.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Intent intent = new Intent(adapter.context, TemplatePrintActivity.class);
        intent.putExtra("template_url", adapter.items.get(position).image);
        adapter.context.startActivity(intent);
    }
}
