/*
 * Robolectric tests with native graphics drive the erase screen the way the editor opens it.
 * open() starts the editor with an opaque 640x400 photo, clicks its erase button, and builds
 * Image_erase_activity from the started-for-result intent. It then sets the width, blur and offset
 * bars. stroke() maps a bitmap row to view coordinates through the view's zoom and translation, so
 * that the brush's erase point, not the finger, runs along that row. The tests then read pixel
 * alpha from the shown bitmap to check erasing, undo and redo, pinch zoom, the brush bars, and
 * what done or back hands to the editor. Every test relies on open() having run first.
 */
package media.mixer.app.multiplephotoblender.AppContent.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import media.mixer.app.multiplephotoblender.AppContent.Utilities.BrushImageView;
import media.mixer.app.multiplephotoblender.AppContent.Utilities.TouchImageView;
import media.mixer.app.multiplephotoblender.R;

import static media.mixer.app.multiplephotoblender.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEraseActivityTest {
    /**
     * PHOTO has alpha FF, so an erased pixel reads 0 and an untouched one reads 255. OFF is both
     * the offset bar's progress and the view-pixel gap that stroke() adds below the erase point.
     */
    private static final int PHOTO = 0xFFCC3333, OFF = 40;
    private edit_activity ed;
    private Intent in;
    private ActivityController<Image_erase_activity> ctl;
    private Image_erase_activity a;
    private TouchImageView v;

    /** The editor's erase button opens the erase screen; brush 20 wide, blur 1, offset OFF. */
    @Before
    public void open() {
        ed = editor(photo(640, 400, PHOTO));
        ed.findViewById(R.id.iv_erase).performClick();
        // The request and its intent are kept so later tests can send the erase result back to the
        // editor by hand.
        ShadowActivity.IntentForResult r = shadowOf(ed).getNextStartedActivityForResult();
        assertEquals(456, r.requestCode);
        in = r.intent;
        ctl = Robolectric.buildActivity(Image_erase_activity.class, in).setup();
        idle();
        a = ctl.get();
        v = a.findViewById(R.id.drawingImageView);
        // Progress 0 on each bar gives the 20-wide brush and blur 1 named above.
        bar(R.id.sb_width, 0);
        bar(R.id.seek_blure, 0);
        bar(R.id.sb_offset, OFF);
    }

    private void bar(int id, int p) {
        ((SeekBar) a.findViewById(id)).setProgress(p);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private Bitmap shown() {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /** The alpha of each x,y pixel, comma separated. */
    private static String alphas(Bitmap b, float... xy) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < xy.length; i += 2) {
            s.append(i > 0 ? "," : "").append(Color.alpha(b.getPixel((int) xy[i], (int) xy[i + 1])));
        }
        return s.toString();
    }

    /** A finger stroke whose erase point runs along bitmap row by, columns 40 to 280. */
    private void stroke(float by) {
        float z = v.getCurrentZoom();
        PointF t = v.getTransForm();
        // Example at zoom 1 with translation (0,0): bitmap row 100 gives a finger at y 140, and
        // the erase point 40 px above it lands on row 100.
        float y = by * z + t.y + OFF;
        // drag sends DOWN at column 40, a MOVE at 160, a MOVE at 280 and UP at 280, all on the
        // same row.
        drag(v, 40 * z + t.x, y, 160 * z + t.x, y, 280 * z + t.x, y);
        idle();
    }

    /**
     * Builds a multi-pointer event from x,y pairs. Each pointer's id equals its index, which the
     * POINTER_DOWN action index below depends on.
     */
    private static MotionEvent ev(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
            c[i].pressure = 1;
            c[i].size = 1;
        }
        return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /** Two fingers 60 px apart move to 120 px apart. */
    private void pinch() {
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 130, 170));
        // The pointer index 1 is packed into the action bits, telling the view the second finger
        // went down.
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                130, 170, 190, 170));
        // The fingers' spread goes from 60 px (130 to 190) to 120 px (100 to 220), a factor of 2,
        // which the zoom test expects.
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 100, 170, 220, 170));
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 100, 170));
        idle();
    }

    @Test
    public void strokeErasesUnderOffsetPointAndUndoRedoToggleIt() {
        stroke(100);
        // Erased on the row under the ring; the finger's row and the row's start stay opaque.
        assertEquals("0,255,255", alphas(shown(), 160, 100, 160, 100 + OFF, 10, 100));
        click(R.id.iv_undo);
        assertEquals("255", alphas(shown(), 160, 100));
        click(R.id.iv_redo);
        assertEquals("0", alphas(shown(), 160, 100));
    }

    @Test
    public void pinchZoomsAndBarsSetBrush() {
        pinch();
        assertEquals(2, v.getCurrentZoom(), 1e-4);
        stroke(100);
        // The stroke still lands under the ring at zoom 2, and the 20 px brush is 10 bitmap px.
        assertEquals("0,255", alphas(shown(), 160, 100, 160, 110));
        BrushImageView b = a.findViewById(R.id.brushContainingView);
        // The ring's y is recorded before the bars change, so the later check can show that only
        // the finger dot moved.
        float ringY = b.centerY - b.offset;
        bar(R.id.sb_width, 100);
        assertEquals(60, b.radius, 0); // width 20 + 100, halved
        bar(R.id.sb_offset, 90);
        assertEquals(90, b.offset, 0);
        assertEquals(ringY, b.centerY - b.offset, 0); // the finger dot moves, the ring stays
        bar(R.id.seek_blure, 7);
        assertEquals(60, b.radius, 0); // the blur leaves the ring at the brush size
    }

    @Test
    public void doneReturnsFullSizeErasedPhotoToEditor() {
        stroke(100);
        // k scales shown-bitmap coordinates to the 640-wide photo. For example, if the shown
        // bitmap were 320 wide, k is 2 and point (160,100) maps to (320,200).
        float k = 640f / shown().getWidth();
        click(R.id.iv_done);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        // The editor gets the result through its shadow, matched by the same request intent `in`.
        shadowOf(ed).receiveResult(in, Activity.RESULT_OK, null);
        idle();
        ctl.pause().stop().destroy();
        Bitmap b = ed.lastSticker.getBitmap();
        assertEquals("640x400 0,255,255", b.getWidth() + "x" + b.getHeight() + " "
                + alphas(b, 160 * k, 100 * k, 160 * k, (100 + OFF) * k, 10 * k, 100 * k));
    }

    @Test
    public void backLeavesEditorPhotoUnchanged() {
        stroke(100);
        a.onBackPressed();
        ctl.pause().stop().destroy();
        shadowOf(ed).receiveResult(in, Activity.RESULT_CANCELED, null);
        idle();
        // The PHOTO-coloured box still spans all 640x400, so no erase reached the editor's photo.
        assertEquals(new Rect(0, 0, 640, 400), bounds(ed.lastSticker.getBitmap(), PHOTO));
        // The sticker frame, drawn to a bitmap, still shows the photo colour.
        assertFalse(bounds(drawn(ed.findViewById(R.id.frmSticker)), PHOTO).isEmpty());
    }

    /** A photo smaller than the screen is erased unscaled; turning the device rebuilds the screen from it. */
    @Test
    public void recreatedScreenAndBackKeepSmallPhoto() {
        ed = editor(photo(100, 80, PHOTO));
        ed.findViewById(R.id.iv_erase).performClick();
        in = shadowOf(ed).getNextStartedActivityForResult().intent;
        ctl = Robolectric.buildActivity(Image_erase_activity.class, in).setup();
        ctl.recreate();
        idle();
        a = ctl.get();
        v = a.findViewById(R.id.drawingImageView);
        // The centre of the 100x80 photo still reads PHOTO after the activity is recreated.
        assertEquals(PHOTO, shown().getPixel(50, 40));
        a.onBackPressed();
        ctl.pause().stop().destroy();
        assertEquals(new Rect(0, 0, 100, 80), bounds(ed.lastSticker.getBitmap(), PHOTO));
    }

    @Test
    public void onlyTenStrokesStayUndoable() {
        // Eleven strokes run along rows 10, 28, …, 190. Rows are 18 apart, more than the brush
        // radius of 10, so each sampled point is hit only by its own stroke.
        float[] xy = new float[22];
        for (int i = 0; i < 11; i++) {
            xy[2 * i] = 160;
            xy[2 * i + 1] = 10 + 18 * i;
            stroke(xy[2 * i + 1]);
        }
        View undo = a.findViewById(R.id.iv_undo);
        int n = 0;
        // The cap of 20 ends the loop even if the undo button never disables.
        while (undo.isEnabled() && n < 20) {
            click(R.id.iv_undo);
            n++;
        }
        assertEquals(10, n);
        // After ten undos the first stroke alone stays erased (alpha 0), and the other ten rows
        // read 255.
        assertEquals("0" + ",255".repeat(10), alphas(shown(), xy));
    }

    @Test
    public void newStrokeClearsRedo() {
        stroke(50);
        stroke(150);
        click(R.id.iv_undo);
        View redo = a.findViewById(R.id.iv_redo);
        assertTrue(redo.isEnabled());
        // A new stroke after an undo disables redo. The redo click that follows changes nothing,
        // so row 150 stays opaque while rows 50 and 100 are erased.
        stroke(100);
        assertFalse(redo.isEnabled());
        click(R.id.iv_redo);
        assertEquals("0,255,0", alphas(shown(), 160, 50, 160, 150, 160, 100));
    }
}
