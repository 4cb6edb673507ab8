package media.mixer.app.multiplephotoblender.AppContent.drawables;

import android.graphics.drawable.ColorDrawable;

/**
 * A colour swatch: fills its bounds with one colour.
 */
public class ColorSwatchDrawable extends ColorDrawable {
    public ColorSwatchDrawable(int color) {
        super(color);
    }
}
