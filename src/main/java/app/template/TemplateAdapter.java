package app.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import com.jalleno.cattleprinter.R;

import app.print.model.GuideItem;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Adapter over the list passed in; the reference is kept as given, not copied, so later changes to
 * that list need a matching notify call.
 */
public final class TemplateAdapter extends RecyclerView.Adapter {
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
        GuideItem item = items.get(position);
        viewHolder.name.setText(item.name);
        // Loads the template image into the view with Glide.with(Context).load(url).into(view).
        // Glide is given the application context, as its activity path needs the old support
        // library.
        RequestManager manager = applicationRequestManager(context);
        manager.load(item.image).into(viewHolder.image);
    }

    /**
     * What Glide.with(applicationContext) returns: one RequestManager for the application, whose
     * lifecycle is always started and which has no child managers. It is built here, because
     * Glide's RequestManagerRetriever links against the old support library, which is not here.
     */
    private static RequestManager applicationManager;
    private static Context applicationManagerContext;

    private static synchronized RequestManager applicationRequestManager(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationManager == null || applicationManagerContext != applicationContext) {
            applicationManagerContext = applicationContext;
            applicationManager = new RequestManager(applicationContext, new Lifecycle() {
                @Override
                public void addListener(LifecycleListener listener) {
                    listener.onStart();
                }
            }, new RequestManagerTreeNode() {
                @Override
                public Set<RequestManager> getDescendants() {
                    return Collections.emptySet();
                }
            });
        }
        return applicationManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the first parent's context is kept; later parents never replace it.
        if (this.context == null) {
            this.context = parent.getContext();
        }
        // RecyclerView attaches the row itself, so passing true here would add it to the parent a
        // second time.
        View view = LayoutInflater.from(context).inflate(R.layout.item_template, parent, false);
        TemplateViewHolder viewHolder = new TemplateViewHolder(view);
        viewHolder.itemView.setOnClickListener(new TemplateClickListener(this, viewHolder));
        return viewHolder;
    }


    public static final class TemplateViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final ImageView image;
        public final TextView name;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Both lookups yield null if item_template lacks the id; a null name fails on setText
            // in bind.
            this.image = itemView.findViewById(R.id.template_image);
            this.name = itemView.findViewById(R.id.template_name);
        }
    }
}
