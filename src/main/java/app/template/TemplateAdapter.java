package app.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import c2.i_2;

import com.jalleno.cattleprinter.R;

import app.print.model.GuideItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import m2.k_2;

import w2.h_2;

/**
 * Adapter over the list passed in; the reference is kept as given, not copied, so later changes to
 * that list need a matching notify call.
 */
public final class TemplateAdapter extends RecyclerView.Adapter {
    public final List<GuideItem> items;
    /**
     * Set only by g() from the first parent, so binding depends on g() having run at least once
     * before onBindViewHolder.
     */
    public Context context;

    public TemplateAdapter(ArrayList<GuideItem> templates) {
        this.items = templates;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds only while every holder comes from g().
        TemplateViewHolder viewHolder = (TemplateViewHolder) holder;
        GuideItem item = items.get(position);
        viewHolder.name.setText(item.name);
        // Builds the image request by hand and loads the template image into the view
        i_2 manager = h_2.e.a(context);
        Context managerContext = manager.a;
        k_2 streamLoader = c2.e_2.b(InputStream.class, managerContext);
        k_2 fileDescriptorLoader = c2.e_2.b(ParcelFileDescriptor.class, managerContext);
        // Fails only when neither an InputStream loader nor a ParcelFileDescriptor loader is
        // found; one of the two is enough.
        if (streamLoader == null && fileDescriptorLoader == null) {
            throw new IllegalArgumentException("Unknown type " + String.valueOf(String.class)
                    + ". You must provide a Model of a type for which there is a registered ModelLoader, if you are using a custom model, you must first call Glide#register with a ModelLoaderFactory for your custom model class");
        }
        c2.b_2 load_ = new c2.b_2<>(streamLoader, fileDescriptorLoader, manager.a, manager.d, manager.c, manager.b);
        load_.h = item.image;
        load_.j = true;
        d3.h_2.a();
        ImageView image = viewHolder.image;
        // This is the path taken when item_template lacks R.id.template_image, since findViewById
        // then yields null.
        if (image == null) {
            throw new IllegalArgumentException("You must pass in a non null View");
        }
        // CENTER_CROP calls g() and the three FIT_* types call h(); every other scale type, or a
        // set s flag, leaves the request unchanged.
        if (!load_.s && image.getScaleType() != null) {
            switch (image.getScaleType()) {
                case CENTER_CROP:
                    load_.g();
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    load_.h();
                    break;
                default:
                    break;
            }
        }
        Class transcodeClass = load_.d_3;
        b3.d target;
        // The r2.b_2 check runs before the Drawable check, so a type matching both gets b3.c_2.
        // Bitmap gets mode 0, other Drawable types get mode 1, anything else throws.
        if (r2.b_2.class.isAssignableFrom(transcodeClass)) {
            target = new b3.c_2(image);
        } else if (Bitmap.class.equals(transcodeClass)) {
            target = new b3.b_2(image, 0);
        } else {
            if (!Drawable.class.isAssignableFrom(transcodeClass)) {
                throw new IllegalArgumentException("Unhandled class: " + transcodeClass
                        + ", try .as*(Class).transcode(ResourceTranscoder)");
            }
            target = new b3.b_2(image, 1);
        }
        load_.b(target);
    }

    @Override
    public RecyclerView.ViewHolder g(RecyclerView parent) {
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
