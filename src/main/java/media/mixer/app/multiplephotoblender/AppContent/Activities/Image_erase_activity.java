/*
 * Lets the user erase parts of an image by drawing on it, then hands the result back through
 * edit_activity's static eraseBitmap field. onCreate reads that field, resetCanvas fits the image
 * to the view and builds the strokeBitmap that the TouchImageView shows, and DrawTouchListener
 * turns one-finger drags into Paths that clear pixels, while two-finger gestures go to the view
 * for zoom and pan. Committed strokes live in index-aligned undo and redo lists of paths and
 * widths, and redrawStrokes rebuilds strokeBitmap from baseBitmap plus the undo list. The done
 * button maps the erasures onto the full-size source and finishes with RESULT_OK.
 */
package media.mixer.app.multiplephotoblender.AppContent.Activities;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.Vector;

import media.mixer.app.multiplephotoblender.AppContent.Utilities.BrushImageView;
import media.mixer.app.multiplephotoblender.AppContent.Utilities.TouchImageView;
import media.mixer.app.multiplephotoblender.R;

/**
 * The class's own SeekBar callbacks do nothing; each SeekBar is given its own inner listener in
 * initViews.
 */
public class Image_erase_activity extends android.support.v7.app.AppCompatActivity implements SeekBar.OnSeekBarChangeListener {


    private Bitmap sourceBitmap;
    /**
     * True only when createScaledSource drew a reduced copy, so scaledBitmap is a separate bitmap
     * and applyEraseMask must stretch the erasures back to the source size.
     */
    private boolean sourceScaled;
    /**
     * Number of moves after which a second finger no longer cancels the stroke in progress;
     * pointCount stops counting here.
     */
    private int pointLimit = 20;
    /**
     * Screen pixels subtracted from touch y before mapping into the bitmap, so the erase point
     * sits above the finger; range 0 to 350, default 250.
     */
    private int verticalOffset;
    /**
     * commitStroke keeps at most this many strokes undoable and bakes older ones into baseBitmap.
     */
    private int maxUndoSteps;

    //Stroke related variables
    private float touchX, touchY;
    private float brushWidth;
    private float blurRadius;
    /**
     * Width in bitmap pixels, fixed when the stroke starts by dividing brushWidth by the current
     * zoom.
     */
    private int strokeWidth;
    /**
     * Set once any mapped point lands strictly inside strokeBitmap; strokes that never do are not
     * committed on release.
     */
    private boolean strokeInside;
    private int pointCount;
    private boolean reachedPointLimit;
    private Paint strokePaint;
    private Path currentPath;
    /**
     * undoPaths and undoWidths are index-aligned, as are the redo pair: each add or remove on one
     * is matched on the other, and redrawStrokes reads width i for path i.
     */
    private ArrayList<Path> undoPaths;
    private ArrayList<Path> redoPaths;
    private Vector<Integer> undoWidths;
    private Vector<Integer> redoWidths;


    private int screenWidth, containerHeight;

    //Layout views
    private TouchImageView drawingView;
    private BrushImageView brushView;
    private LinearLayout topBar;
    private RelativeLayout imageContainer;
    private ImageView undoButton, redoButton, doneButton;
    private SeekBar widthSeekBar, offsetSeekBar, blurSeekBar;

    //Bitmaps and canvases
    private Bitmap baseBitmap, scaledBitmap, strokeBitmap, outputBitmap;
    /**
     * Draws into strokeBitmap, the bitmap the TouchImageView displays; live strokes and full
     * redraws both go through it.
     */
    private Canvas strokeCanvas;
    private Point screenSize;

    //View control flags
    private int touchMode;

    private void saveEdits() {
        // outputBitmap must exist before returnResult copies it.
        applyEraseMask();

        returnResult();
    }

    private void returnResult() {

        // A copy is handed over because onDestroy recycles outputBitmap.
        edit_activity.eraseBitmap = copyBitmap(outputBitmap, 1);
        setResult(RESULT_OK);
        finish();
    }

    private void applyEraseMask() {


        //Mask specifies transparent areas of the resulting image
        if (sourceScaled) {

            // The mask starts fully opaque at source size; drawing strokeBitmap stretched over it
            // with DST_OUT leaves the mask opaque where strokes cleared pixels and clear where the
            // image remains. Example: a 2000x1000 source shown as 1080x540 is stretched back by
            // about 1.85 on each axis.
            Bitmap mask = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            Canvas canvas = new Canvas(mask);
            Paint p = new Paint();
            p.setColor(Color.argb(255,255,255,255));
            Rect src = new Rect(0, 0, strokeBitmap.getWidth(), strokeBitmap.getHeight());
            Rect dest = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            canvas.drawRect(dest, p);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(strokeBitmap, src, dest, p);
            outputBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            canvas = new Canvas(outputBitmap);
            canvas.drawBitmap(sourceBitmap, 0, 0, null);
            p = new Paint();
            // DST_OUT keeps source alpha times one minus mask alpha, so erased areas become
            // transparent at full resolution.
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(mask, 0, 0, p);
            if ((mask != null) && !mask.isRecycled()) {
                mask.recycle();
            }

        } else {
            // Unscaled, strokeBitmap already has the source's size and holds the image with
            // erasures applied, so a mutable copy is the result.
            outputBitmap = strokeBitmap.copy(strokeBitmap.getConfig(), true);
        }
    }

    public static Bitmap copyBitmap(Bitmap bm, int i) {
        if (bm == null)
            return null;
        // A same-size createScaledBitmap without filtering serves as a pixel copy; null input
        // returns null.
        return Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(), false);
    }

    //Add a point to the current erase path, counting points up to the point limit
    private void extendStroke(Bitmap bm, float x, float y) {
        // pointCount saturates at pointLimit; reaching it sets reachedPointLimit, after which
        // DrawTouchListener keeps drawing despite extra fingers.
        if (pointCount < pointLimit) {
            pointCount++;
            if (pointCount == pointLimit) {
                reachedPointLimit = true;
            }
        }
        float zoom = getCurrentZoom();
        // Same mapping as startStroke: subtract the offset, remove the image translation, divide
        // by zoom, truncate to whole pixels. Example: touch (540, 900), offset 250, translation
        // (0, 100), zoom 2 gives (270, 275).
        y -= verticalOffset;
        PointF trans = getImageTransform();
        x = (int) (float) ((x - trans.x) / (double) zoom);
        y = (int) (float) ((y - trans.y) / (double) zoom);
        if (!strokeInside && x > 0 && x < bm.getWidth() && y > 0 && y < bm.getHeight()) {
            strokeInside = true;
        }
        currentPath.lineTo(x, y);
    }

    private void startStroke(float x, float y) {
        float zoom = getCurrentZoom();
        y -= verticalOffset;

        // Starting a stroke discards redo history, so a redo never lands on top of newer work.
        if (redoPaths.size() > 0) {
            clearRedoHistory();
        }
        PointF trans = getImageTransform();
        x = (int) (float) ((x - trans.x) / (double) zoom);
        y = (int) (float) ((y - trans.y) / (double) zoom);
        currentPath.moveTo(x, y);
        // Dividing by zoom keeps the brush the same size on screen: brushWidth 70 at zoom 2 gives
        // 35 bitmap pixels.
        strokeWidth = (int) (brushWidth / zoom);

    }

    private void commitStroke() {
        // The oldest stroke is drawn permanently into baseBitmap before it leaves the lists;
        // otherwise the next redraw would lose that erase. With 10 strokes held, the 11th commit
        // bakes stroke 1 and the list stays at 10.
        if (undoPaths.size() >= maxUndoSteps) {
            bakeOldestStroke();
            undoPaths.remove(0);
            undoWidths.remove(0);
        }
        // An empty list means undo was disabled; redo history was already cleared when this stroke
        // began.
        if (undoPaths.size() == 0) {
            undoButton.setEnabled(true);
            redoButton.setEnabled(false);
        }
        undoWidths.add(strokeWidth);
        undoPaths.add(currentPath);
        // A fresh Path is needed because the committed one is now held by undoPaths; resetting it
        // would empty the stored stroke.
        currentPath = new Path();
    }

    //draw the current path onto the stroke bitmap
    private void renderCurrentStroke() {
        // Transparent paint with SRC replaces pixels instead of blending, so the stroke clears the
        // image, and the blur mask filter softens its edge. The whole accumulated path is drawn
        // again on each move.
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(Color.TRANSPARENT);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        strokePaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        strokeCanvas.drawPath(currentPath, strokePaint);
        drawingView.invalidate();
    }

    private void updateBrushBlur() {

        brushView.radius = (brushWidth / 2);
    }

    public void showBrushAt(float x, float y) {

        // The outline gets the finger position together with the same verticalOffset that the
        // stroke methods subtract from touch y.
        brushView.offset = verticalOffset;
        brushView.centerX = x;
        brushView.centerY = y;
        brushView.radius = (brushWidth / 2);
        brushView.invalidate();

    }

    //get references to layout views
    public void initViews() {


        drawingView = findViewById(R.id.drawingImageView);
        brushView = findViewById(R.id.brushContainingView);
        topBar = findViewById(R.id.ll_top_bar);
        imageContainer = findViewById(R.id.rl_image_view_container);
        undoButton = findViewById(R.id.iv_undo);
        redoButton = findViewById(R.id.iv_redo);
        doneButton = findViewById(R.id.iv_done);
        offsetSeekBar = findViewById(R.id.sb_offset);
        widthSeekBar = findViewById(R.id.sb_width);
        blurSeekBar = findViewById(R.id.seek_blure);


        // The image area is the display height minus the top bar's layout height;
        // createScaledSource fits to screenWidth and containerHeight, so this must run before
        // resetCanvas.
        imageContainer.getLayoutParams().height = screenSize.y - topBar.getLayoutParams().height;
        screenWidth = screenSize.x;
        containerHeight = imageContainer.getLayoutParams().height;


        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undo();
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redo();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEdits();

            }
        });


        //Set up touch listener to handle drawing
        drawingView.setOnTouchListener(new DrawTouchListener());

        // Progress 0 to 150 maps to brushWidth 20 to 170, and the initial 50 maps back to the
        // default 70. Progress is set before each listener is attached, so these calls don't reach
        // the listeners.
        widthSeekBar.setMax(150);
        widthSeekBar.setProgress((int) (brushWidth - 20));
        widthSeekBar.setOnSeekBarChangeListener(new WidthSeekBarListener());

        blurSeekBar.setMax(150);
        blurSeekBar.setProgress((int) blurRadius);
        blurSeekBar.setOnSeekBarChangeListener(new BlurSeekBarListener());

        offsetSeekBar.setMax(350);
        offsetSeekBar.setProgress(verticalOffset);
        offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekBarListener());

    }

    //Clear the undo and redo history
    public void resetHistory() {
        // Called from resetCanvas after baseBitmap is rebuilt from the source, so earlier paths
        // are dropped along with it.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);

        undoPaths.clear();
        undoWidths.clear();
        redoPaths.clear();
        redoWidths.clear();

    }

    public void clearRedoHistory() {
        redoButton.setEnabled(false);
        redoPaths.clear();
        redoWidths.clear();
    }

    public void undo() {
        // Moves the newest stroke onto the redo stack and rebuilds from baseBitmap; strokes
        // already baked by commitStroke can't be undone.
        int size = undoPaths.size();
        if (size == 0) {
            return;
        }
        if (size == 1) {
            undoButton.setEnabled(false);
        }
        int lastIndex = size - 1;
        redoPaths.add(undoPaths.remove(lastIndex));
        redoWidths.add(undoWidths.remove(lastIndex));

        if (!redoButton.isEnabled()) {
            redoButton.setEnabled(true);
        }
        redrawStrokes();
    }

    public void redo() {
        // The most recently undone stroke comes back first, with its own width.
        int size = redoPaths.size();
        if (size == 0) {
            return;
        }
        if (size == 1) {
            redoButton.setEnabled(false);
        }
        int lastIndex = size - 1;
        undoPaths.add(redoPaths.remove(lastIndex));
        undoWidths.add(redoWidths.remove(lastIndex));

        if (!undoButton.isEnabled()) {
            undoButton.setEnabled(true);
        }

        redrawStrokes();
    }

    //ACTIVITY LIFECYCLE AND LIFECYCLE RELATED METHODS

//Initialize activity layout and variables
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_erase_activity);

        //Initialize control variables
        touchMode = 0;
        brushWidth = 70;
        maxUndoSteps = 10;
        verticalOffset = 250;
         // Blur starts equal to the brush width, 70; once the blur SeekBar moves it becomes
         // progress + 1.
         blurRadius = brushWidth;

         strokePaint = new Paint();
         undoPaths = new ArrayList<Path>();
         redoPaths = new ArrayList<Path>();
         undoWidths = new Vector<Integer>();
         redoWidths = new Vector<Integer>();
        currentPath = new Path();

        Display display = getWindowManager().getDefaultDisplay();
         screenSize = new Point();
        display.getSize(screenSize);

        // initViews reads screenSize and sets the sizes that createScaledSource uses, so it must
        // come after getSize and before resetCanvas.
        initViews();

        // The image to erase arrives through edit_activity's static field; the editor keeps using
        // this object.
        sourceBitmap =  edit_activity.eraseBitmap;
        resetCanvas();
        showBrushAt(screenSize.x / 2, screenSize.y / 2);


    }

//Recycle bitmaps when the activity is destroyed
    @Override
    protected void onDestroy() {
        super.onDestroy();
        redrawStrokes();

        // Each reference is nulled after recycling so nothing draws into a recycled bitmap.
        if (baseBitmap != null) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        // The source is the editor's bitmap, and unscaled it is scaledBitmap too: it is let go,
        // not recycled.
        sourceBitmap = null;
        if (scaledBitmap != null && sourceScaled) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
        if (strokeBitmap != null) {
            strokeBitmap.recycle();
            strokeBitmap = null;
        }
        if (outputBitmap != null) {
            outputBitmap.recycle();
            outputBitmap = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }



    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    //SOURCE IMAGE/BACKGROUND HANDLING


//Reset canvas to source image
    public void resetCanvas() {
        // baseBitmap holds the committed image, strokeBitmap starts as a copy of it and takes live
        // strokes, and history is emptied.
        sourceScaled = false;
        //we may have a scaled version
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
        if (strokeBitmap != null) {
            strokeBitmap.recycle();
            strokeBitmap = null;
        }
        strokeCanvas = null;
        scaledBitmap = createScaledSource();
        //Make the base bitmap a copy of this, any previous erases become permanent at this stage
        baseBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
        //Configure stroke bitmap & canvas
        strokeBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(strokeBitmap);
        //Draw base image onto canvas
        strokeCanvas.drawBitmap(baseBitmap, 0, 0, null);
        // The view displays strokeBitmap, so drawing on strokeCanvas followed by invalidate
        // updates the screen.
        drawingView.setImageBitmap(strokeBitmap);
        resetHistory();
        drawingView.setPan(false);
        brushView.invalidate();
    }

    public Bitmap createScaledSource() {

        //if the image is not smaller than the view then scale it down to fit the view
        float bw = sourceBitmap.getWidth();
        float bh = sourceBitmap.getHeight();
        float sw, sh;
        // Landscape images are fitted to the screen width, others to the container height, keeping
        // aspect ratio. Example: 2000x1000 with screenWidth 1080 gives 1080x540.
        if (bw > bh) {

            sw = screenWidth;
            sh = screenWidth * bh / bw;
        } else {

            sh = containerHeight;
            sw = containerHeight * bw / bh;
        }
        // Scaling happens only when neither fitted side exceeds the source; a smaller image is
        // used as it is, so scaledBitmap and sourceBitmap are then the same object.
        if (!(sw > bw) && !(sh > bh)) {
            //the image is scaled down to the view size, prepare an intermediate image
            Bitmap intermediate = Bitmap.createBitmap((int) sw, (int) sh, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(intermediate);
            // The fit factor, 0.54 in the example above.
            float minZoom = sw / bw;
            Matrix matrix = new Matrix();
            matrix.postTranslate(0, ((float) sh - bh * minZoom) / 2);
            matrix.preScale(minZoom, minZoom);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(sourceBitmap, matrix, paint);

            sourceScaled = true;

            return intermediate;
        } else {

            // sourceScaled stays false here, which tells applyEraseMask and onDestroy not to treat
            // scaledBitmap as a separate bitmap.
            return sourceBitmap;
        }
    }

//Draw the oldest stroke onto the base bitmap
    public void bakeOldestStroke() {

        // Same paint as a live stroke, with its stored width and the current blurRadius, so the
        // erase stays in baseBitmap once the path leaves undoPaths.
        Canvas canvas = new Canvas(baseBitmap);
        int width = undoWidths.get(0);
        Paint strokePaint = new Paint();
        strokePaint.setColor(Color.TRANSPARENT);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        strokePaint.setStrokeWidth(width);
        strokePaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(undoPaths.get(0), strokePaint);
    }

//Redraw all the strokes stored in undoPaths
    public void redrawStrokes() {
        //Clear any previous strokes
        strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //Draw base image onto canvas
        strokeCanvas.drawBitmap(baseBitmap, 0, 0, null);
        // Each path is replayed with its recorded width but the current blurRadius, so changing
        // the blur alters earlier strokes on any redraw. Clearing first also wipes a stroke in
        // progress, which DrawTouchListener relies on to cancel one.
        for (int i = 0; i < undoPaths.size(); i++) {
            int width = undoWidths.get(i);
            Paint strokePaint = new Paint();
            strokePaint.setColor(Color.TRANSPARENT);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            strokePaint.setStrokeWidth(width);
            strokePaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
            strokeCanvas.drawPath(undoPaths.get(i), strokePaint);
        }
        drawingView.invalidate();
    }

//update the brush ImageView to match the current brushWidth
    public void updateBrushSize() {

        brushView.radius = (brushWidth / 2);
        brushView.invalidate();
    }

//update the brush ImageView to match the current vertical offset
    public void updateBrushOffset() {
        //Keep brush same distance above finger, adjust vertical offset
        float offsetDiff = verticalOffset - brushView.offset;
        // Example: offset from 250 to 300 moves centerY down by 50, matching the shift in where
        // strokes land.
        brushView.centerY = brushView.centerY + offsetDiff;
        brushView.offset = verticalOffset;
        brushView.invalidate();
    }

    //TouchImageView helper methods

//get the current zoom of the TouchImageView
    public float getCurrentZoom() {
        return drawingView.getCurrentZoom();
    }

//Get the current position of the image in the TouchImageView
    public PointF getImageTransform() {

        return drawingView.getTransForm();


    }

    //Handle touch events on the draw area: draw with one finger, pass multi-touch to the image view
    private class DrawTouchListener implements View.OnTouchListener {
        DrawTouchListener() {

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // touchMode is 0 when idle, 1 while a one-finger stroke draws, and 2 during
            // multi-touch.
            int action = event.getAction();
            // A second finger before pointLimit moves cancels the partial stroke by redrawing only
            // committed strokes and sends events to the view for zoom and pan; after the limit,
            // extra fingers are ignored and drawing continues.
            if ((event.getPointerCount() != 1) && !reachedPointLimit) {
                if (pointCount > 0) {
                    redrawStrokes();
                    currentPath.reset();
                    pointCount = 0;
                }
                drawingView.onTouchEvent(event);
                touchMode = 2;
            } else if (action == MotionEvent.ACTION_DOWN) {
                strokeInside = false;
                // The down event also reaches the view before drawing starts.
                drawingView.onTouchEvent(event);
                touchMode = 1;

                pointCount = 0;
                reachedPointLimit = false;
                startStroke(event.getX(), event.getY());
                showBrushAt(event.getX(), event.getY());
            } else if (action == MotionEvent.ACTION_MOVE) {

                // Moves draw only in mode 1, so after a multi-touch gesture the remaining finger
                // does nothing until the next ACTION_DOWN.
                if (touchMode == 1) {
                    touchX = event.getX();
                    touchY = event.getY();
                    showBrushAt(touchX, touchY);
                    extendStroke(strokeBitmap, touchX, touchY);
                    renderCurrentStroke();
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                // Only strokes that reached the bitmap go into history.
                if (touchMode == 1 && strokeInside) {
                    commitStroke();
                }
                reachedPointLimit = false;
                pointCount = 0;
                touchMode = 0;
            }
            // When a pointer lifts with two fingers down, the multi-touch branch runs instead of
            // the up branch; this still resets touchMode to 0.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                touchMode = 0;
            }
            // Consuming every event, including ACTION_DOWN, keeps the following move and up events
            // coming to this listener.
            return true;
        }
    }

    //Handle changes in the brush width SeekBar, update the size of the brush ImageView and the brush width
    private class WidthSeekBarListener implements SeekBar.OnSeekBarChangeListener
    {


        WidthSeekBarListener() {
        }


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Screen pixels; a stroke already begun keeps the width fixed in startStroke.
            brushWidth = 20.0f + progress;
            updateBrushSize();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    private class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        BlurSeekBarListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Adding 1 keeps the radius above zero, which BlurMaskFilter requires.
            blurRadius = blurSeekBar.getProgress() + 1;
            strokePaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
            updateBrushBlur();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }


    }


    //Handle the changes in the SeekBar that controls the brush ImageView vertical offset
    private class OffsetSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        OffsetSeekBarListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Screen pixels, read by startStroke and extendStroke on the next touch.
            verticalOffset = progress;
            updateBrushOffset();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
}
