/*
 * Shows each font file from the app's assets as a text sample in a RecyclerView and reports the
 * tapped font's asset path. Binding loads the typeface for the position and stores the path as the
 * item view's tag. The adapter is the click listener of every item and passes that tag to the
 * registered OnFontClickListener, if one is set.
 */
package media.mixer.app.multiplephotoblender.AppContent.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import media.mixer.app.multiplephotoblender.R;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> implements View.OnClickListener {
    private Context context;
    /**
     * Each entry is a path relative to the assets folder; a missing file makes
     * Typeface.createFromAsset throw while binding.
     */
    private String[] fonts;
    private OnFontClickListener listener = null;

    public FontAdapter(String[] fonts, Context ctx) {
        this.fonts = fonts;
        this.context = ctx;
    }

    @Override
    public int getItemCount() {
        return this.fonts.length;
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FontHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void setOnFontClickListener(OnFontClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(FontHolder holder, int position) {
        // A new Typeface is loaded from assets on every bind, including each rebind of a recycled
        // view.
        holder.label.setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.fonts[position]));
        // Set on every bind so a recycled view reports the path of its current position.
        holder.itemView.setTag(this.fonts[position]);
    }

    public FontHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font, parent, false);
        FontHolder holder = new FontHolder(v);
        v.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, taps do nothing.
        if (this.listener != null) {
            this.listener.onItemClick(v, (String) v.getTag());
        }
    }

    public interface OnFontClickListener {
        void onItemClick(View view, String path);
    }

    public static class FontHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public FontHolder(View v) {
            super(v);
            this.label = v.findViewById(R.id.text);
        }
    }
}
