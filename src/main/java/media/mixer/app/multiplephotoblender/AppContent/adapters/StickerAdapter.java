/*
 * Feeds sticker images, given as drawable resource ids, to an AdapterView and loads each into its
 * item's image view with Glide. getItem returns the resource id at a position, so a click handler
 * can read the chosen sticker from the adapter.
 */
package media.mixer.app.multiplephotoblender.AppContent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import media.mixer.app.multiplephotoblender.R;

public class StickerAdapter extends BaseAdapter {
    Context context;
    ImageView imageView;
    private LayoutInflater inflater;
    ArrayList<Integer> stickerIds;

    public StickerAdapter(Context context, ArrayList<Integer> stkrIds) {
        this.context = context;
        this.stickerIds = stkrIds;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.stickerIds.size();
    }

    @Override
    public Object getItem(int position) {
        return this.stickerIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so layout parameters declared on the root of sticker_item
            // are not applied.
            convertView = this.inflater.inflate(R.layout.sticker_item, null);
        }
        this.imageView = convertView.findViewById(R.id.img_editing);
        // Glide loads the resource id into the view and replaces any image a reused view was still
        // showing.
        Glide.with(this.context).load(this.stickerIds.get(position)).into(this.imageView);
        System.gc();
        return convertView;
    }
}
