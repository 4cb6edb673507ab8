/*
 * Lists the edit activity's filters as thumbnail-and-title items and keeps one of them marked as
 * selected. The selection is held as a position string. A tap on a thumbnail stores the new
 * position, rebinds every item so the border moves, then tells the activity, which serves as the
 * OnFilterSelectedListener. Thumbnails come from a fixed ten-entry icon table indexed by position,
 * while titles come from the list passed in.
 */
package media.mixer.app.multiplephotoblender.AppContent.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import media.mixer.app.multiplephotoblender.AppContent.Activities.edit_activity;
import media.mixer.app.multiplephotoblender.R;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
    ArrayList<Object> extras;
    Activity activity;
    /**
     * Position indexes this table directly, so titles must hold at most ten entries or binding
     * throws ArrayIndexOutOfBoundsException.
     */
    private Integer[] filterIcons = new Integer[]{R.drawable.filter, R.drawable.filter1, R.drawable.filter2, R.drawable.filter3, R.drawable.filter4, R.drawable.filter5, R.drawable.filter6, R.drawable.filter7, R.drawable.filter8, R.drawable.filter9};
    OnFilterSelectedListener listener;
    /**
     * Starts at "0", so the first filter is bordered before any tap; it is parsed back to an int
     * on every bind.
     */
    String selectedPosition = "0";
    ArrayList<String> titles;

    public interface OnFilterSelectedListener {
        void onFilterSelected(int position);
    }

    public class FilterHolder extends RecyclerView.ViewHolder {
        LinearLayout mainView;
        RelativeLayout border;
        ImageView thumb;
        TextView title;

        public FilterHolder(View view) {
            super(view);
            this.thumb = view.findViewById(R.id.iv_thumb);
            this.border = view.findViewById(R.id.rl_border);
            this.title = view.findViewById(R.id.title);
            this.mainView = view.findViewById(R.id.ll_mainView);
        }
    }

    public FilterAdapter(edit_activity context, ArrayList<String> titles, ArrayList<Object> extras) {
        this.titles = titles;
        this.extras = extras;
        this.activity = context;
        // The activity doubles as the selection listener, so edit_activity has to implement
        // OnFilterSelectedListener for this assignment to compile.
        this.listener = context;
    }

    @Override
    public int getItemCount() {
        return this.titles.size();
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(FilterHolder holder, final int position) {
        holder.thumb.setImageResource(this.filterIcons[position]);
        holder.title.setText(this.titles.get(position));
        // Only the selected item shows its border; the others keep their space but stay hidden.
        if (position == Integer.parseInt(this.selectedPosition)) {
            holder.border.setVisibility(View.VISIBLE);
        } else {
            holder.border.setVisibility(View.INVISIBLE);
        }
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this holder was last bound; the full rebind
                // that follows refreshes both the captured positions and the borders.
                FilterAdapter.this.selectedPosition = String.valueOf(position);
                FilterAdapter.this.notifyDataSetChanged();
                FilterAdapter.this.listener.onFilterSelected(position);
            }
        });
    }

    public FilterHolder createHolder(ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(this.activity).inflate(R.layout.filter_items, parent, false));
    }
}
