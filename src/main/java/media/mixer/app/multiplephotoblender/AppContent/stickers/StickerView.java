/*
 * Hosts one image that the user drags, scales, turns and deletes inside a layer-sized view, with
 * the image's placement held entirely in one Matrix. setBitmap centres and shrinks the image to
 * fit, at once or, if the view has no size yet, in onSizeChanged. Touch handling picks a mode on
 * ACTION_DOWN (delete handle, scale/turn handle, or the image itself) and ACTION_MOVE edits the
 * matrix by that mode until UP or CANCEL clears it. onDraw maps the image's corners through the
 * same matrix, so the frame and handles follow every move, scale and turn. Deleting, focusing and
 * raising are reported through OperationListener, whose owner does the work.
 */
package media.mixer.app.multiplephotoblender.AppContent.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker that covers its whole layer and draws one image inside it through a Matrix.
 * While in edit it shows a frame, a delete handle (top-left) and a scale/turn handle
 * (bottom-right).
 */
public abstract class StickerView extends View {

    /**
     * onDelete carries no sticker, so the listener has to know which sticker it belongs to;
     * onFocus fires only for a sticker not yet in edit, and onBringToFront after the sticker has
     * raised itself.
     */
    public interface OperationListener {
        void onDelete();

        void onFocus(StickerView sticker);

        void onBringToFront(StickerView sticker);
    }

    /**
     * The mode chosen on ACTION_DOWN decides what each MOVE does and whether MOVE and UP report
     * the event as handled; MODE_NONE means this sticker did not take the gesture.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_SCALE_TURN = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Twelve dp in pixels, so 36 px at density 3; the same value sizes the drawn circles, the
     * touch tolerance in near and the margin kept free in fitToView.
     */
    private final float handleRadius;

    private boolean inEdit;
    // Set when a bitmap arrives before the view has a size; the fit waits for onSizeChanged.
    private boolean fitPending;
    private int mode = MODE_NONE;
    /**
     * Touch point of the previous drag event.
     */
    private float lastX, lastY;
    /**
     * Distance (pixels) and angle (degrees) of the scale/turn handle from the image centre at the
     * previous event.
     */
    private float lastDist, lastAngle;
    private OperationListener listener;

    public StickerView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setStyle(Paint.Style.FILL);
        deletePaint.setColor(Color.RED);
        scalePaint.setStyle(Paint.Style.FILL);
        scalePaint.setColor(Color.BLUE);
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeWidth(2 * density);
        crossPaint.setColor(Color.WHITE);
    }

    public abstract View getMainView();

    /**
     * Replaces the placement as well as the image; replaceBitmap keeps it instead.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (getWidth() > 0 && getHeight() > 0) {
            fitToView(getWidth(), getHeight());
        } else {
            // Until the fit runs the matrix keeps its previous value (identity for a new sticker).
            fitPending = true;
        }
        invalidate();
    }

    /** Swaps the image but keeps the current placement (the filtered image has the same size). */
    public void replaceBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setAlphaBitmap(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (fitPending && bitmap != null && w > 0 && h > 0) {
            fitToView(w, h);
        }
    }

    // Scales down only, leaving room for the handles that stick out by their radius at the corners.
    private void fitToView(int w, int h) {
        fitPending = false;
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float availW = Math.max(1f, w - 2 * handleRadius);
        float availH = Math.max(1f, h - 2 * handleRadius);
        // Example: a 600x400 bitmap in a 300x200 view at density 1 leaves 276x176, so scale =
        // min(1, 0.46, 0.44) = 0.44; a 60x40 bitmap keeps scale 1.
        float scale = Math.min(1f, Math.min(availW / bw, availH / bh));
        matrix.reset();
        matrix.postScale(scale, scale);
        // Centres the scaled image: with 0.44 the image is 264x176, so the shift is (18, 12).
        matrix.postTranslate((w - bw * scale) / 2f, (h - bh * scale) / 2f);
    }

    // Corners of the transformed image: top-left, top-right, bottom-right, bottom-left.
    private float[] mappedCorners() {
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float[] pts = {0, 0, bw, 0, bw, bh, 0, bh};
        // A new array each call, mapped through the current matrix, so the points follow any turn
        // and scale.
        matrix.mapPoints(pts);
        return pts;
    }

    private float[] mappedCentre() {
        // Image centre in view coordinates; scaling and turning pivot on it.
        float[] c = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(c);
        return c;
    }

    private boolean onImage(float x, float y) {
        // Mapping the touch back into bitmap pixels makes the hit test exact for a turned or
        // scaled image; a matrix that cannot be inverted counts as a miss.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= bitmap.getWidth() && p[1] >= 0 && p[1] <= bitmap.getHeight();
    }

    private boolean near(float x, float y, float cx, float cy) {
        // Handles are hit within handleRadius of their centre, measured in view pixels.
        return Math.hypot(x - cx, y - cy) <= handleRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] c = mappedCorners();
        for (int i = 0; i < 4; i++) {
            // j wraps from 3 back to 0 so the fourth edge closes the frame.
            int j = (i + 1) % 4;
            canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], framePaint);
        }
        // The delete handle is drawn on the mapped top-left corner and the scale/turn handle on
        // the mapped bottom-right, matching the corners checked in onTouchEvent.
        canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
        // Each arm of the white cross reaches 0.45 of the radius from the centre, so it stays
        // inside the red circle.
        float d = handleRadius * 0.45f;
        canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, crossPaint);
        canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, crossPaint);
        canvas.drawCircle(c[4], c[5], handleRadius, scalePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // With no image, touches pass through to whatever lies below.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] c = mappedCorners();
                // Handles are checked only in edit and before the image, so a touch on the delete
                // handle deletes even where it overlaps the image.
                if (inEdit && near(x, y, c[0], c[1])) {
                    if (listener != null) {
                        listener.onDelete();
                    }
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5])) {
                    // The scale/turn handle works even where it sticks out past the image, since
                    // this branch does not call onImage.
                    mode = MODE_SCALE_TURN;
                    float[] m = mappedCentre();
                    lastDist = (float) Math.hypot(x - m[0], y - m[1]);
                    lastAngle = (float) Math.toDegrees(Math.atan2(y - m[1], x - m[0]));
                    return true;
                }
                if (onImage(x, y)) {
                    mode = MODE_DRAG;
                    lastX = x;
                    lastY = y;
                    // An image touch raises the sticker every time but asks for focus only when it
                    // is not already in edit.
                    if (!inEdit && listener != null) {
                        listener.onFocus(this);
                    }
                    bringToFront();
                    if (listener != null) {
                        listener.onBringToFront(this);
                    }
                    return true;
                }
                // Not ours: the sticker below or the layer's deselect click gets it.
                return false;
            }
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == MODE_SCALE_TURN) {
                    // Scaling and turning both pivot on the centre, so it stays where it is;
                    // recomputing it each event is cheap and keeps drags in step.
                    float[] m = mappedCentre();
                    float dist = (float) Math.hypot(x - m[0], y - m[1]);
                    float angle = (float) Math.toDegrees(Math.atan2(y - m[1], x - m[0]));
                    // A zero distance would collapse the matrix beyond recovery.
                    if (lastDist > 0 && dist > 0) {
                        // Example: a handle that moves from 50 px to 75 px from the centre gives
                        // ratio 1.5, applied on top of the current scale.
                        float ratio = dist / lastDist;
                        matrix.postScale(ratio, ratio, m[0], m[1]);
                        lastDist = dist;
                    }
                    // Going across the ±180° seam of atan2 gives a step near 360°, which turns the
                    // image to the same place as the small true step.
                    matrix.postRotate(angle - lastAngle, m[0], m[1]);
                    lastAngle = angle;
                    invalidate();
                }
                // Only a gesture this sticker took on ACTION_DOWN keeps receiving and consuming
                // moves.
                return mode != MODE_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasActive = mode != MODE_NONE;
                mode = MODE_NONE;
                // Reports the end as handled only when this sticker owned the gesture, then resets
                // for the next one.
                return wasActive;
            default:
                return mode != MODE_NONE;
        }
    }
}
