/*
 * Supplies frame thumbnails from a list of drawable resource ids to an AdapterView, highlighting
 * the one at the selected position. getView reuses views through a FrameHolder kept in the view's
 * tag and sizes each card to an 80 dp square. It paints the selected card with the accent color
 * and clears the background of all others.
 */
package media.mixer.app.multiplephotoblender.AppContent.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import media.mixer.app.multiplephotoblender.R;

public class FrameAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    ArrayList<Integer> frameIds = new ArrayList<>();
    private Context mContext;
    int selectedPosition;

    public FrameAdapter(Context context, ArrayList<Integer> frameIds) {
        this.mContext = context;
        this.frameIds = frameIds;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only stores the index and returns it; the highlight moves when views are next produced
     * through getView, for example after notifyDataSetChanged.
     */
    public int setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return this.frameIds.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameHolder holder;
        // Converts 80 dp to pixels, e.g. density 2.0 gives 160 px, used for both width and height
        // of the card.
        int imageWidth = (int) (80.0f * this.mContext.getResources().getDisplayMetrics().density);
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.frame_iteam, parent, false);
            holder = new FrameHolder();
            holder.image = convertView.findViewById(R.id.frameImage);
            holder.cardView = convertView.findViewById(R.id.cardview);
            // The size is set only when the view is first created; reused views keep the params
            // they already have.
            holder.cardView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageWidth));
            convertView.setTag(holder);
        } else {
            holder = (FrameHolder) convertView.getTag();
        }
        holder.image.setImageResource(this.frameIds.get(position));
        if (this.selectedPosition == position) {
            holder.cardView.setBackgroundColor(this.mContext.getResources().getColor(R.color.colorAccent));
        } else {
            // Resource id 0 removes the background, which clears a highlight that a reused view
            // may still carry from an earlier position.
            holder.cardView.setBackgroundResource(0);
        }
        System.gc();
        return convertView;
    }

    static class FrameHolder {
        CardView cardView;
        ImageView image;
    }
}
