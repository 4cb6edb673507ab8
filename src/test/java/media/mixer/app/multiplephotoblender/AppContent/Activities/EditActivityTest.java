/*
 * Robolectric tests of the editor activity with native graphics, so the assertions can read real
 * pixels of rendered views. Each test opens the editor on a 60x40 photo of one colour, finds the
 * sticker layer, and drives it with clicks, taps on list items and touches at fixed layer
 * coordinates. Pixel colours tell where the photo sits and whether a sticker is in edit, since
 * StickerView paints its scale/turn handle blue and its delete handle red.
 */
package media.mixer.app.multiplephotoblender.AppContent.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import media.mixer.app.multiplephotoblender.AppContent.Utilities.HorizontalListView;
import media.mixer.app.multiplephotoblender.AppContent.stickers.StickerView;
import media.mixer.app.multiplephotoblender.R;

import static media.mixer.app.multiplephotoblender.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {
    /**
     * An opaque colour that the frames and the other stickers are assumed not to use, so the
     * bounds found for it are the photo sticker's.
     */
    private static final int PHOTO = 0xFF3366CC;
    private edit_activity a;
    private FrameLayout layer;

    @Before
    public void open() {
        a = editor(photo(60, 40, PHOTO));
        layer = a.findViewById(R.id.frmSticker);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private void tapItem(int listId, int k) {
        HorizontalListView list = a.findViewById(listId);
        View c = list.getChildAt(k);
        // The child's centre is in content coordinates; subtracting scrollX gives the view
        // coordinate that HorizontalListView.clickChildAt turns back into content space.
        drag(list, c.getLeft() + c.getWidth() / 2f - list.getScrollX(), list.getHeight() / 2f);
        idle();
    }

    /** Edit mode shows the blue scale/turn handle. */
    private static boolean inEdit(View v) {
        return !bounds(drawn(v), Color.BLUE).isEmpty();
    }

    private static int resId(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Checks the opening state: the first frame, exactly one sticker (the photo) in edit, and the
     * photo centred at (160, 138).
     */
    @Test
    public void opensWithPhotoOverFirstFrameAndAdOverlayGoes() {
        assertEquals(R.drawable.bg1, resId(a.photoView));
        assertEquals(1, layer.getChildCount());
        // The frame's line covers the image's outer pixels.
        assertEquals(new Rect(131, 119, 189, 157), bounds(drawn(layer), PHOTO));
        assertTrue(inEdit(a.lastSticker));
        HorizontalListView frames = a.findViewById(R.id.hlv_frame);
        // Fifteen frames; only the first, matching bg1, carries the accent background that marks
        // the selection.
        assertEquals(15, frames.getChildCount());
        int accent = a.getResources().getColor(R.color.colorAccent);
        assertEquals(accent, ((ColorDrawable) frames.getChildAt(0).findViewById(R.id.cardview).getBackground()).getColor());
        assertNull(frames.getChildAt(1).findViewById(R.id.cardview).getBackground());
        View overlay = a.findViewById(R.id.ll_Ad_Progress);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The ad overlay is expected to hide itself after two seconds of main-looper time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void frameButtonTogglesRowAndTapShowsThatFrame() {
        View row = a.findViewById(R.id.hlv_frame);
        click(R.id.iv_frame);
        assertEquals(View.GONE, row.getVisibility());
        click(R.id.iv_frame);
        assertEquals(View.VISIBLE, row.getVisibility());
        // Tapping the third item shows bg3 and moves the selection background from item 0 to item
        // 2.
        tapItem(R.id.hlv_frame, 2);
        assertEquals(R.drawable.bg3, resId(a.photoView));
        HorizontalListView frames = (HorizontalListView) row;
        assertNull(frames.getChildAt(0).findViewById(R.id.cardview).getBackground());
        assertNotNull(frames.getChildAt(2).findViewById(R.id.cardview).getBackground());
    }

    @Test
    public void stickerRowShowsImagesAndTapAddsStickerInEdit() throws InterruptedException {
        click(R.id.sticker);
        HorizontalListView row = a.findViewById(R.id.hlv_sticker);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.hlv_frame).getVisibility());
        // Fifty-six sticker items, and opening this row hides the frame row.
        assertEquals(56, row.getChildCount());
        // Glide decodes on its own threads; the picture is told by its colour once it is shown.
        ImageView item = row.getChildAt(15).findViewById(R.id.img_editing);
        // Waits up to 100 × 50 ms = 5 s for item 15 to get its image.
        for (int i = 0; i < 100 && item.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        Bitmap shown = ((BitmapDrawable) item.getDrawable()).getBitmap();
        Bitmap sticker16 = BitmapFactory.decodeResource(a.getResources(), R.drawable.sticker16);
        // Item index 15 is expected to show sticker16, matched by comparing the centre pixel of
        // the shown image with pixel (48, 48) of the decoded resource.
        assertEquals(sticker16.getPixel(48, 48), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        tapItem(R.id.hlv_sticker, 0);
        // The new sticker goes on top at index 1, gets focus and edit, and edit leaves the photo
        // sticker.
        assertEquals(2, layer.getChildCount());
        StickerView s = (StickerView) layer.getChildAt(1);
        assertSame(s, a.focusedSticker);
        assertTrue(inEdit(s));
        assertFalse(inEdit(a.lastSticker));
        int color = s.getBitmap().getPixel(48, 48);
        assertFalse(bounds(drawn(s), color).isEmpty());
        click(R.id.sticker);
        assertEquals(View.GONE, row.getVisibility());
    }

    @Test
    public void stickerDragsScalesTurnsAndDeletes() {
        // Dragging from the photo's centre by (20, 10) and then (20, 20) moves it by (40, 30):
        // 131+40 = 171, 119+30 = 149, and so on.
        drag(layer, 160, 138, 180, 148, 200, 168);
        assertEquals(new Rect(171, 149, 229, 187), bounds(drawn(layer), PHOTO));
        // The corner handle sits on the image's bottom-right corner.
        drag(layer, 230, 188, 250, 230, 230, 260);
        Rect turned = bounds(drawn(layer), PHOTO);
        assertTrue(turned.width() > 70 && turned.height() > 50);
        // Once turned, the corner of the bounding box lies outside the image, so that pixel is not
        // the photo colour.
        assertNotEquals(PHOTO, drawn(layer).getPixel(turned.left + 1, turned.top + 1));
        // The red delete handle sits on the image's top-left corner.
        Rect red = bounds(drawn(layer), Color.RED);
        drag(layer, red.centerX(), red.centerY());
        assertEquals(0, layer.getChildCount());
    }

    @Test
    public void touchingAnotherStickerFocusesItAndOutsideTapDeselects() {
        // The added sticker is centred like the photo and lies above it, so the drag at (160, 138)
        // moves the added sticker 100 px to the right and leaves the photo in place.
        click(R.id.sticker);
        tapItem(R.id.hlv_sticker, 0);
        StickerView photo = a.lastSticker;
        StickerView listed = a.focusedSticker;
        drag(layer, 160, 138, 260, 138);
        // (135, 138) is still on the photo but no longer on the moved sticker, which returns
        // false, so the photo takes the touch and brings itself to index 1.
        assertTrue(drag(layer, 135, 138));
        assertSame(photo, layer.getChildAt(1));
        assertSame(photo, a.lastSticker);
        assertTrue(inEdit(photo));
        assertTrue(inEdit(listed));
        // A touch at (5, 5) is on no sticker, so every sticker declines it and the layer's
        // deselect takes both stickers out of edit.
        drag(layer, 5, 5);
        idle();
        assertFalse(inEdit(photo));
        assertFalse(inEdit(listed));
    }

    @Test
    public void filtersRecolourStickerThenBackground() {
        click(R.id.filter_ll);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_FilterView).getVisibility());
        RecyclerView list = a.findViewById(R.id.FilterView);
        // Ten filters with "Original" first; the visible rl_border marks the selected one.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Original", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.rl_border).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.rl_border).getVisibility());
        // The pixel at (5, 5) belongs to the frame and shows whether a filter reached the
        // background.
        int frame = drawn(a.photoView).getPixel(5, 5);
        // At start filters go to the current photo sticker.
        list.getChildAt(1).findViewById(R.id.iv_thumb).performClick();
        idle();
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.rl_border).getVisibility());
        assertTrue(isGrey(a.lastSticker.getBitmap().getPixel(10, 10)));
        assertEquals(frame, drawn(a.photoView).getPixel(5, 5));
        // The background button sends the next filter to the frame, which turns grey; the
        // foreground button sends filters back to the photo sticker.
        click(R.id.btn_filter_background);
        list.getChildAt(1).findViewById(R.id.iv_thumb).performClick();
        idle();
        assertNotEquals(frame, drawn(a.photoView).getPixel(5, 5));
        assertTrue(isGrey(drawn(a.photoView).getPixel(5, 5)));
        click(R.id.btn_filter_forground);
        list.getChildAt(3).findViewById(R.id.iv_thumb).performClick();
        assertFalse(isGrey(a.lastSticker.getBitmap().getPixel(10, 10)));
    }

    @Test
    public void opacityBarFadesPhotoSticker() {
        click(R.id.iv_opacity);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_opacity).getVisibility());
        ((SeekBar) a.findViewById(R.id.sk_opacity)).setProgress(100);
        // A progress of 100 is expected to show as alpha 100 at the photo's centre pixel.
        assertEquals(100, Color.alpha(drawn(a.lastSticker).getPixel(160, 138)));
    }

    @Test
    @Config(shadows = DecodingMedia.class)
    public void galleryPickBecomesCurrentSticker() throws Exception {
        click(R.id.gallery);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo(30, 20, Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The picked content URI returns a 30x20 green PNG, which should become a new top sticker
        // of the same size and colour.
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        assertEquals(2, layer.getChildCount());
        assertSame(layer.getChildAt(1), a.lastSticker);
        assertEquals(30, a.lastSticker.getBitmap().getWidth());
        assertEquals(Color.GREEN, a.lastSticker.getBitmap().getPixel(1, 1));
    }

    @Test
    public void textDialogStylesTextAndDoneAddsItCropped() {
        click(R.id.iv_text);
        Dialog d = ShadowDialog.getLatestDialog();
        TextView preview = d.findViewById(R.id.afltext);
        ((EditText) d.findViewById(R.id.edtext)).setText("Hi");
        assertEquals("Hi", preview.getText().toString());
        d.findViewById(R.id.ivchangefont).performClick();
        idle();
        RecyclerView options = d.findViewById(R.id.rvtext);
        // The font button fills the shared list with three fonts; the colour button then fills it
        // with twenty colours.
        assertEquals(3, options.getAdapter().getItemCount());
        android.graphics.Typeface before = preview.getTypeface();
        options.getChildAt(1).performClick();
        assertNotSame(before, preview.getTypeface());
        d.findViewById(R.id.ivchangecolor).performClick();
        idle();
        assertEquals(20, options.getAdapter().getItemCount());
        options.getChildAt(2).performClick();
        assertEquals(0xFFE60012, preview.getCurrentTextColor());
        ImageView shadow = d.findViewById(R.id.ivcircle);
        shadow.performClick();
        // The shadow button toggles between the pressed icon with radius 1.6 and no shadow.
        assertEquals(R.drawable.iccirclepressed, resId(shadow));
        assertEquals(1.6f, preview.getShadowRadius(), 0.01f);
        shadow.performClick();
        assertEquals(0f, preview.getShadowRadius(), 0.01f);
        View align = d.findViewById(R.id.ivalign);
        // Each press of the align button moves to the next of left, right and centre, in that
        // order.
        int[] gravities = {Gravity.LEFT, Gravity.RIGHT, Gravity.CENTER};
        for (int g : gravities) {
            align.performClick();
            assertEquals(g & Gravity.HORIZONTAL_GRAVITY_MASK, preview.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }
        d.findViewById(R.id.done).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals(2, layer.getChildCount());
        Bitmap text = a.lastSticker.getBitmap();
        // The added text bitmap is smaller than the preview on both axes and contains the chosen
        // text colour.
        assertTrue(text.getWidth() < preview.getWidth() && text.getHeight() < preview.getHeight());
        assertFalse(bounds(text, 0xFFE60012).isEmpty());
    }

    @Test
    public void textDoneWithoutTextWarnsAndCloseDismisses() {
        click(R.id.iv_text);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.done).performClick();
        // Done with empty text only shows a toast and keeps the dialog open; Close dismisses it
        // without adding a sticker.
        assertEquals("Please Add Text...", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        d.findViewById(R.id.close).performClick();
        assertFalse(d.isShowing());
        assertEquals(1, layer.getChildCount());
    }

    @Test
    public void backClosesEditor() {
        click(R.id.iv_back);
        assertTrue(a.isFinishing());
    }
}
