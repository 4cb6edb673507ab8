package media.mixer.app.multiplephotoblender.AppContent.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows its image through a scale + translate matrix, fitted and centred when the image or size
 * changes; a two-finger pinch zooms and, when pan is on, one finger moves it.
 */
public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private boolean pan = true;
    // True while two or more fingers drive the gesture.
    private boolean pinching;
    private float lastX, lastY;
    private float lastMidX, lastMidY, lastDist;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm == null) {
            setImageDrawable(null);
            return;
        }
        // Match the drawable to the bitmap's density so one drawable unit is one bitmap pixel;
        // the activity maps touches to bitmap pixels with getCurrentZoom and getTransForm.
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
        drawable.setTargetDensity(bm.getDensity());
        setImageDrawable(drawable);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    public void setPan(boolean pan) {
        this.pan = pan;
    }

    public float getCurrentZoom() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public PointF getTransForm() {
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // The activity never forwards the final UP, so every gesture starts from here.
                anchor(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                anchor(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    if (pinching) {
                        pinch(event);
                    } else {
                        anchor(event, -1);
                    }
                } else if (pan) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    applyMatrix();
                }
                break;
            default:
                pinching = false;
                break;
        }
        return true;
    }

    private void pinch(MotionEvent event) {
        float midX = (event.getX(0) + event.getX(1)) / 2;
        float midY = (event.getY(0) + event.getY(1)) / 2;
        float dist = distance(event, 0, 1);
        // Scaling about the old midpoint and then moving by the midpoint's shift keeps the image
        // point under the fingers under them.
        if (lastDist > 0 && dist > 0) {
            float scale = dist / lastDist;
            matrix.postScale(scale, scale, lastMidX, lastMidY);
        }
        matrix.postTranslate(midX - lastMidX, midY - lastMidY);
        lastMidX = midX;
        lastMidY = midY;
        lastDist = dist;
        applyMatrix();
    }

    // Re-anchors on the first two fingers that stay down (skipping the one being lifted), so
    // adding or lifting a finger does not make the image jump.
    private void anchor(MotionEvent event, int skip) {
        int a = skip == 0 ? 1 : 0;
        int b = (skip == 0 || skip == 1) ? 2 : 1;
        pinching = b < event.getPointerCount();
        if (pinching) {
            lastMidX = (event.getX(a) + event.getX(b)) / 2;
            lastMidY = (event.getY(a) + event.getY(b)) / 2;
            lastDist = distance(event, a, b);
        } else if (a < event.getPointerCount()) {
            lastX = event.getX(a);
            lastY = event.getY(a);
        }
    }

    private static float distance(MotionEvent event, int a, int b) {
        float dx = event.getX(a) - event.getX(b);
        float dy = event.getY(a) - event.getY(b);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void fitImage() {
        // The super constructor can set an image before matrix exists; unsized views wait for
        // onSizeChanged.
        Drawable drawable = matrix == null ? null : getDrawable();
        float dw = drawable == null ? 0 : drawable.getIntrinsicWidth();
        float dh = drawable == null ? 0 : drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min(getWidth() / dw, getHeight() / dh);
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
        applyMatrix();
    }

    private void applyMatrix() {
        setImageMatrix(matrix);
        invalidate();
    }
}
