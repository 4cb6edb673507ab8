/*
 * Shows a list of color strings as swatch items in a RecyclerView and reports which color the user
 * taps. Each item's background is a ColorSwatchDrawable built from its parsed string. The string
 * is also stored as the item view's tag, so the adapter, as the one click listener for every item,
 * can pass it to the registered OnColorClickListener.
 */
package media.mixer.app.multiplephotoblender.AppContent.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import media.mixer.app.multiplephotoblender.AppContent.drawables.ColorSwatchDrawable;
import media.mixer.app.multiplephotoblender.R;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> implements View.OnClickListener {
    /**
     * Each entry must be a string Color.parseColor accepts, such as "#FF0000" (opaque red,
     * 0xFFFF0000); anything else makes binding throw IllegalArgumentException.
     */
    private String[] colors;
    private Context context;
    private OnColorClickListener listener = null;

    public ColorAdapter(String[] clrs, Context ctx) {
        colors = clrs;
        context = ctx;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * May be set or replaced at any time; until one is set, taps are ignored.
     */
    public void setOnColorClickListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(ColorHolder holder, int position) {
        // setBackground is only available from API 16 on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            holder.image.setBackgroundDrawable(new ColorSwatchDrawable(Color.parseColor(this.colors[position])));
        } else {
            holder.image.setBackground(new ColorSwatchDrawable(Color.parseColor(this.colors[position])));
        }
        // The tag is rewritten on every bind, so a recycled view reports the color of its current
        // position, not the one it was created for.
        holder.itemView.setTag(this.colors[position]);
    }

    public ColorHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, parent, false);
        ColorHolder holder = new ColorHolder(v);
        // The adapter handles clicks for all holders and relies on the tag set in bindHolder to
        // know which color was tapped.
        v.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            this.listener.onColorClick(v, (String) v.getTag());
        }
    }

    public interface OnColorClickListener {
        void onColorClick(View view, String color);
    }

    public static class ColorHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ColorHolder(View v) {
            super(v);
            this.image = v.findViewById(R.id.image);
        }
    }
}
