package media.mixer.app.multiplephotoblender.AppContent.Utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws the erase brush over the image: a ring at the erase point, offset above the finger, and a
 * dot at the finger. Not clickable, so touches reach the view below.
 */
public class BrushImageView extends ImageView {

    public float centerX, centerY, offset, radius;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;

    public BrushImageView(Context context) {
        this(context, null);
    }

    public BrushImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.WHITE);
        ring.setStrokeWidth(2 * density);
        // Drawn wider under the white ring, it leaves a dark edge so the ring shows on light images.
        outline.setStyle(Paint.Style.STROKE);
        outline.setColor(Color.argb(160, 0, 0, 0));
        outline.setStrokeWidth(3 * density);
        dot.setColor(Color.WHITE);
        dotRadius = 4 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float eraseY = centerY - offset;
        canvas.drawCircle(centerX, eraseY, radius, outline);
        canvas.drawCircle(centerX, eraseY, radius, ring);
        canvas.drawCircle(centerX, centerY, dotRadius, outline);
        canvas.drawCircle(centerX, centerY, dotRadius, dot);
    }
}
