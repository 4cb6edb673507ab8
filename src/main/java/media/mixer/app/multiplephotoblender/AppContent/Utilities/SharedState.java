package media.mixer.app.multiplephotoblender.AppContent.Utilities;

import android.graphics.Bitmap;

/**
 * What the start screen and the gallery pick hand to the editor. The fields are static, so they
 * outlive the activity that set them.
 */
public class SharedState {
    /**
     * The photo that edit_activity.onCreate turns into its first sticker.
     */
    public static Bitmap sharedBitmap;
    /**
     * The frame highlighted when the editor opens; 0 matches the bg1 that onCreate shows.
     */
    public static int defaultPosition = 0;
}
