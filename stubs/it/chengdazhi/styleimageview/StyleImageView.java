// Stand-in for the StyleImageView library: an ImageView that recolours its picture with a
// ColorMatrix chosen by a numeric style id.
package it.chengdazhi.styleimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StyleImageView extends ImageView {
    private int mode = -1;

    public StyleImageView(Context context) {
        super(context);
    }

    public StyleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Chooses the style; nothing changes on screen until updateStyle() is called. */
    public StyleImageView setMode(int mode) {
        this.mode = mode;
        return this;
    }

    /** Applies the chosen style to what the view shows. */
    public void updateStyle() {
        ColorMatrix m = matrixFor(mode);
        // Clearing, rather than stacking, lets Original undo an earlier style.
        if (m == null) {
            clearColorFilter();
        } else {
            setColorFilter(new ColorMatrixColorFilter(m));
        }
    }

    /** The shown drawable with the chosen style, as a new bitmap; null when nothing is shown. */
    public Bitmap getBitmap() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        ColorMatrix m = matrixFor(mode);
        // The drawable is shared with the view, so its bounds and filter are put back afterwards.
        Rect oldBounds = new Rect(d.getBounds());
        ColorFilter oldFilter = d.getColorFilter();
        d.setBounds(0, 0, w, h);
        d.setColorFilter(m == null ? null : new ColorMatrixColorFilter(m));
        d.draw(new Canvas(out));
        d.setColorFilter(oldFilter);
        d.setBounds(oldBounds);
        return out;
    }

    /** The matrix for a style id; null means leave the colours as they are. */
    static ColorMatrix matrixFor(int mode) {
        ColorMatrix m = new ColorMatrix();
        switch (mode) {
            case 0: // Saturation: colours twice as far from their grey
                m.setSaturation(2f);
                return m;
            case 1: // Grey Scale
                m.setSaturation(0f);
                return m;
            case 3: // RGB to BGR: red and blue trade places
                m.set(new float[] {
                        0, 0, 1, 0, 0,
                        0, 1, 0, 0, 0,
                        1, 0, 0, 0, 0,
                        0, 0, 0, 1, 0});
                return m;
            case 4: // Sepia: the usual brown-toned weights
                m.set(new float[] {
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0});
                return m;
            case 5: // Black & White: grey, then contrast x3 around mid-grey
                m.setSaturation(0f);
                m.postConcat(contrast(3f));
                return m;
            case 6: // Bright: scaled up a little and lifted
                m.setScale(1.2f, 1.2f, 1.2f, 1f);
                m.postConcat(offset(30f, 30f, 30f));
                return m;
            case 7: // Vintage Pinhole: washed out, flattened, then warmed
                m.setSaturation(0.5f);
                m.postConcat(contrast(0.8f));
                m.postConcat(offset(25f, 10f, -20f));
                return m;
            case 8: // Kodachrome: richer colour, more contrast, reds up and blues down
                m.setSaturation(1.3f);
                m.postConcat(contrast(1.2f));
                m.postConcat(scale(1.1f, 1f, 0.85f));
                return m;
            case 9: // Technicolor: very vivid, with a cool teal cast
                m.setSaturation(1.7f);
                m.postConcat(scale(1.05f, 0.95f, 1.1f));
                m.postConcat(offset(-10f, 10f, 15f));
                return m;
            default: // Original, and any id this stand-in does not know
                return null;
        }
    }

    /** Stretches each channel away from 128 by c. */
    private static ColorMatrix contrast(float c) {
        float t = 128f * (1f - c);
        return new ColorMatrix(new float[] {
                c, 0, 0, 0, t,
                0, c, 0, 0, t,
                0, 0, c, 0, t,
                0, 0, 0, 1, 0});
    }

    private static ColorMatrix offset(float r, float g, float b) {
        return new ColorMatrix(new float[] {
                1, 0, 0, 0, r,
                0, 1, 0, 0, g,
                0, 0, 1, 0, b,
                0, 0, 0, 1, 0});
    }

    private static ColorMatrix scale(float r, float g, float b) {
        ColorMatrix m = new ColorMatrix();
        m.setScale(r, g, b, 1f);
        return m;
    }
}
