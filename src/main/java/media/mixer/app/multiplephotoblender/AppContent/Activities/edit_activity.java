/*
 * Runs a photo-editing screen where a background image, picked from a frame strip, sits under a
 * layer of movable sticker views; the result can be filtered, captured, saved as a JPEG and handed
 * to a share screen. onCreate binds views, wires listeners, fills the frame and sticker strips and
 * turns SharedState.sharedBitmap into the first sticker, so lastSticker is set before the opacity
 * bar, erase button or a sticker filter can read it. Stickers also come from the sticker strip, a
 * gallery pick (request 110), the erase screen (request 456) and the text dialog, which renders
 * styled text into a trimmed bitmap. focusedSticker and lastSticker track the selection, while
 * stickerViews and overlayViews list added stickers in the order onBringToFront keeps.
 */
package media.mixer.app.multiplephotoblender.AppContent.Activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import it.chengdazhi.styleimageview.StyleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.grantland.widget.AutofitTextView;

import media.mixer.app.multiplephotoblender.R;
import media.mixer.app.multiplephotoblender.AppContent.Utilities.HorizontalListView;
import media.mixer.app.multiplephotoblender.AppContent.Utilities.SharedState;
import media.mixer.app.multiplephotoblender.AppContent.adapters.ColorAdapter;
import media.mixer.app.multiplephotoblender.AppContent.adapters.FilterAdapter;
import media.mixer.app.multiplephotoblender.AppContent.adapters.FontAdapter;
import media.mixer.app.multiplephotoblender.AppContent.adapters.FrameAdapter;
import media.mixer.app.multiplephotoblender.AppContent.adapters.StickerAdapter;
import media.mixer.app.multiplephotoblender.AppContent.stickers.StickerView;
import media.mixer.app.multiplephotoblender.SplashExit.activities.ShareActivity;

public class edit_activity extends AppCompatActivity implements View.OnClickListener, FilterAdapter.OnFilterSelectedListener {
    /**
     * Set by the save button to the capture of saveLayer just before saveImage writes it; it is
     * static, so it outlives this activity instance.
     */
    public static Bitmap savedBitmap;
    /**
     * Absolute path of the most recent JPEG written by saveImage, built from the external storage
     * root, the app name string and the timestamp file name.
     */
    public static String savedPath;

    private ImageView backButton;
    private FrameLayout stickerLayer;
    private FrameLayout saveLayer;
    private ImageView saveButton;
    private ImageView frameButton;
    StyleImageView photoView;

    private RecyclerView filterList;
    private LinearLayoutManager filterLayoutManager;
    private LinearLayout filterPanel;
    private LinearLayout opacityLayout;
    private Button backgroundButton;
    private Button foregroundButton;
    private ImageView opacityButton;
    private ImageView filterButton;
    private ImageView sharpButton;
    private SeekBar opacitySeekBar;
    public ImageView eraseButton;

    private HorizontalListView frameList;
    private ArrayList<Integer> frameIds;
    private FrameAdapter frameAdapter;

    private ImageView stickerButton;
    private ArrayList<Integer> filterIds;
    private ArrayList<String> filterNames;

    /**
     * Holds bitmaps for this screen; it starts empty and nothing in this class adds to it.
     */
    ArrayList<Bitmap> bitmapCache = new ArrayList<>();
    /**
     * Passed, cleared and still empty, to FilterAdapter as its preview list in bindViews.
     */
    ArrayList<Object> filterPreviews = new ArrayList<>();
    /**
     * Chooses what onFilterSelected styles: only "bg" targets the background photo; any other
     * value, including the starting "bt" and "fg", filters lastSticker.
     */
    private String editMode = "bt";

    private HorizontalListView stickerList;
    private ArrayList<Integer> stickerIds;
    private StickerAdapter stickerAdapter;
    private ImageView galleryButton;

    /**
     * Sticker currently shown in edit mode; selectSticker, setCurrentSticker and the onFocus
     * handlers of strip and text stickers move it.
     */
    StickerView focusedSticker;
    FilterAdapter filterAdapter;


    // text dialog
    private Dialog textDialog;
    private EditText textInput;
    private AutofitTextView textView;
    private ImageView textButton;
    private ImageView fontButton;
    private ImageView alignButton;
    private ImageView doneButton;
    private ImageView closeButton;
    private RecyclerView fontList;
    private ImageView colorButton;
    private ImageView shadowButton;

    private String text;
    private Bitmap textBitmap;
    private String[] fontFiles;
    private String textColor;
    private String fontPath;
    private RelativeLayout adProgress;
    private InterstitialAd interstitialAd;


    /**
     * Sticker that opacity, erase and sticker filters act on; set by setCurrentSticker and by the
     * onFocus handler of stickers made in addSticker, but not by selectSticker.
     */
    StickerView lastSticker;
    /**
     * Stickers made by addSticker, in the order their onBringToFront handler keeps, with the last
     * entry counted as front.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();
    /**
     * Stickers from the sticker strip and the text dialog, kept in their own list with the same
     * front-is-last order as stickerViews.
     */
    private ArrayList<View> overlayViews = new ArrayList<>();
    /**
     * Twenty "#rrggbb" strings shown by ColorAdapter; a picked entry goes through applyTextStyle
     * to Color.parseColor.
     */
    private String[] colorPalette = {"#ffffff", "#000000", "#e60012", "#499157", "#f44444", "#d38f23",
            "#0099cc", "#f9d1fa", "#c3e2cc", "#50e3c2", "#f24c4c", "#ffa0f5", "#3ebde0", "#f8d9f7",
            "#e3ac55", "#00cc9e", "#cc5200", "#8b00cc", "#cc008b", "#a3cc00"};

    /**
     * captureDraw overwrites this and drawCanvas on every call, so a caller that keeps the
     * returned bitmap must not expect it to survive the next capture.
     */
    public static Bitmap drawBitmap;
    public static Canvas drawCanvas;

    /**
     * Handed to the erase screen as the sticker to edit; when that screen returns RESULT_OK,
     * onActivityResult makes a new sticker from whatever this holds then.
     */
    public static Bitmap eraseBitmap;

    /**
     * Shared "deselect all" action used by taps on the photo and sticker layer, the sticker button
     * and before saving; it clears edit mode only when both tracked stickers are set.
     */
    EraseAction deselectListener = new EraseAction() {
        @Override
        public void onAction() {
            if (focusedSticker != null && lastSticker != null) {
                focusedSticker.setInEdit(false);
                lastSticker.setInEdit(false);
            }
        }
    };

    /**
     * Renders a view through its drawing cache with a transparent cache background and returns the
     * resulting bitmap, or null when the view produces no cache. Focus, pressed state, the
     * will-not-cache flag and the cache background color are all put back before it returns, on
     * both paths.
     */
    public static Bitmap captureCache(View v) {
        v.clearFocus();
        v.setPressed(false);
        // Saved so the flag can be restored on both exit paths below.
        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // A cache built under a non-zero background color would be reused as is, so it is thrown
        // away first to force a rebuild with the transparent color.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        // No cache bitmap means the view could not be drawn (for example zero size); the saved
        // settings are restored and null is returned.
        if (cacheBitmap == null) {
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
            return null;
        }

        // The result is taken before destroyDrawingCache releases the cache bitmap.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    /**
     * Draws the layout and all its children onto a new ARGB_8888 bitmap of the layout's current
     * size. The layout must already be measured and laid out: Bitmap.createBitmap throws on a zero
     * width or height.
     */
    private Bitmap captureLayout(FrameLayout l) {
        Bitmap ret = Bitmap.createBitmap(l.getWidth(), l.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        // Re-lays the layout at its existing bounds so children are positioned before drawing.
        l.layout(l.getLeft(), l.getTop(), l.getRight(), l.getBottom());
        l.draw(canvas);
        return ret;
    }

    /**
     * Updates the dialog preview from up to three inputs, where an empty string means "leave
     * unchanged". For example the font strip calls ("", "fonts/X.ttf", "") and only the typeface
     * changes, while the color strip calls ("#000000", "", "") and only the text color changes.
     */
    private void applyTextStyle(String color, String fontPath, String text) {
        if (!text.equals("")) {
            textView.setText(text);
            textInput.setText(text);

            this.text = text;
        }

        // The color must be a form Color.parseColor accepts, such as the "#rrggbb" entries of
        // colorPalette; anything else throws.
        if (!color.equals("")) {
            textView.setTextColor(Color.parseColor(color));
            this.textColor = color;
        }

        if (!fontPath.equals("")) {
            // fontPath is relative to the assets folder, which is why loadFonts prefixes each
            // listed name with "fonts/".
            Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
            textView.setTypeface(tf);

            this.fontPath = fontPath;
        }
    }

    /**
     * Moves edit mode from focusedSticker to the given sticker. Only focusedSticker changes here;
     * lastSticker stays as it was.
     */
    private void selectSticker(StickerView sticker) {
        if (focusedSticker != null)
            focusedSticker.setInEdit(false);

        focusedSticker = sticker;
        sticker.setInEdit(true);

    }

    /**
     * Renders a view into a new bitmap stored in the static drawBitmap and drawCanvas and returns
     * it. A view that has never been measured, such as a freshly built ImageView, is measured and
     * laid out at the origin first; otherwise its current size and bounds are used.
     */
    public static Bitmap captureDraw(View v) {
        // A measured height of zero or less is taken to mean the view has not been through layout
        // yet.
        if (v.getMeasuredHeight() <= 0) {
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            drawBitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(drawBitmap);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        } else {
            drawBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                    Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(drawBitmap);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        }

        // Drawing happens after layout so the view paints at its computed size.
        v.draw(drawCanvas);

        return drawBitmap;
    }

    /**
     * Writes the bitmap as a JPEG under a folder named after the app, then asks the media scanner
     * to index it. JPEG has no alpha channel, so transparency in the capture is not kept. Errors
     * are logged, and the result is false.
     */
    private boolean saveImage(Bitmap bitmap) {
        // Clears sticker edit mode so selection handles are not part of what is saved.
        deselectListener.onAction();
        Log.v("TAG", "saveImageInCache is called");
        File sdCard = Environment.getExternalStorageDirectory();
        // mkdirs has no effect when the folder already exists, and its result is not checked; a
        // failure shows up as an exception when the stream opens.
        File dir = new File(sdCard.getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
        dir.mkdirs();
        // Second-precision timestamp, e.g. a save at 14:05:09 gives "..._140509.jpg"; two saves
        // within the same second write the same file name.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        File file = new File(dir, fileName + ".jpg");

        String f = "file://" + sdCard.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + fileName + ".jpg";
        savedPath = sdCard.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + fileName + ".jpg";
        // try-with-resources closes the stream whether compress succeeds or throws.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();

            // The broadcast runs only after the bytes are written and flushed, so the scanner sees
            // the finished file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(f))));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Makes a sticker both focusedSticker and lastSticker. The previous pair leaves edit mode only
     * when both were set, matching deselectListener.
     */
    private void setCurrentSticker(StickerView newSticker) {
        if (focusedSticker != null && lastSticker != null) {
            focusedSticker.setInEdit(false);
            lastSticker.setInEdit(false);
        }
        focusedSticker = newSticker;
        lastSticker = newSticker;
        newSticker.setInEdit(true);
    }

    /**
     * Wraps a bitmap in a new full-size, centered sticker on stickerLayer, records it in
     * stickerViews and makes it the current sticker. Used for the shared start image, gallery
     * picks and erase results.
     */
    private void addSticker(Bitmap bitmap) {

        final StickerView sticker;
        // getMainView returns null; the sticker draws only the bitmap given to setBitmap.
        sticker = new StickerView(this) {
            @Override
            public View getMainView() {
                return null;
            }
        };
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,
                Gravity.CENTER);
        stickerLayer.addView(sticker, params);
        stickerViews.add(sticker);

        // setCurrentSticker runs before setBitmap, so the new sticker is already lastSticker when
        // its image arrives.
        setCurrentSticker(sticker);
        sticker.setInEdit(true);
        sticker.setBitmap(bitmap);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                // Removes the sticker from both the list and the layer so the list never names a
                // detached view.
                stickerViews.remove(sticker);
                stickerLayer.removeView(sticker);
            }

            @Override
            public void onFocus(StickerView s) {
                // Only lastSticker is swapped here; focusedSticker keeps its old value until
                // setCurrentSticker or selectSticker runs.
                lastSticker.setInEdit(false);
                lastSticker = s;
                lastSticker.setInEdit(true);

            }


            @Override
            public void onBringToFront(StickerView oldSticker) {
                // Moves the sticker to the end of stickerViews: with [a, b, c], bringing a to
                // front gives [b, c, a]. A sticker already last returns early. Only the list order
                // changes in this code.
                int ind = stickerViews.indexOf(oldSticker);
                if (ind == stickerViews.size() - 1)
                    return;
                StickerView sv = (StickerView) stickerViews.remove(ind);
                stickerViews.add(stickerViews.size(), sv);

            }
        });
    }

    /**
     * Looks up the editor views and sets up the filter strip. initFilters must run before
     * FilterAdapter is built, because the adapter takes filterNames and both lists are created
     * there.
     */
    private void bindViews() {
        backButton = findViewById(R.id.iv_back);
        stickerLayer = findViewById(R.id.frmSticker);
        saveLayer = findViewById(R.id.fl_save);
        saveButton = findViewById(R.id.ll_save);
        frameButton = findViewById(R.id.iv_frame);
        photoView = findViewById(R.id.iv_photo);

        filterButton = findViewById(R.id.filter_ll);
        filterList = findViewById(R.id.FilterView);
        // Horizontal, not reversed, so the filter list scrolls left to right.
        filterLayoutManager = new LinearLayoutManager(edit_activity.this, LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(filterLayoutManager);

        // Cleared before the adapter is made so a repeat call would not keep old entries.
        filterPreviews.clear();
        initFilters();
        filterAdapter = new FilterAdapter(edit_activity.this, filterNames, filterPreviews);
        filterList.setAdapter(filterAdapter);

        foregroundButton = findViewById(R.id.btn_filter_forground);
        backgroundButton = findViewById(R.id.btn_filter_background);

        stickerButton = findViewById(R.id.sticker);
        stickerButton.setOnClickListener(edit_activity.this);

        sharpButton = findViewById(R.id.iv_sharpiv);
        eraseButton = findViewById(R.id.iv_erase);
        filterPanel = findViewById(R.id.ll_FilterView);
        opacityLayout = findViewById(R.id.ll_opacity);

        opacityButton = findViewById(R.id.iv_opacity);
        opacitySeekBar = findViewById(R.id.sk_opacity);

        galleryButton = findViewById(R.id.gallery);
        galleryButton.setOnClickListener(edit_activity.this);
    }

    /**
     * Wires the editor buttons. Each panel button shows its panel and hides the others, or hides
     * its own panel when it is already visible. frameList and stickerList are read only inside the
     * handlers, so setupFrames and setupStickers just need to run before the first tap.
     */
    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A tap on the background photo acts as "dismiss": it deselects stickers and closes every
        // panel, including the opacity bar.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectListener.onAction();
                filterPanel.setVisibility(View.GONE);
                frameList.setVisibility(View.GONE);
                stickerList.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectListener.onAction();

                // The capture comes after deselecting so the saved image has no edit handles;
                // saveLayer must be laid out, as captureLayout requires.
                savedBitmap = captureLayout(saveLayer);
                // The share screen opens only when the file was written.
                if (saveImage(savedBitmap))
                    startActivity(new Intent(edit_activity.this, ShareActivity.class));

            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: a visible filter panel closes; otherwise it opens and the frame, sticker
                // and opacity panels close.
                if (filterPanel.getVisibility() == View.VISIBLE) {
                    filterPanel.setVisibility(View.GONE);
                } else {
                    filterPanel.setVisibility(View.VISIBLE);
                    frameList.setVisibility(View.GONE);
                    stickerList.setVisibility(View.GONE);
                    opacityLayout.setVisibility(View.GONE);
                }
            }
        });

        frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (frameList.getVisibility() == View.VISIBLE) {
                    frameList.setVisibility(View.GONE);
                } else {
                    frameList.setVisibility(View.VISIBLE);
                    filterPanel.setVisibility(View.GONE);
                    stickerList.setVisibility(View.GONE);
                }
            }
        });

        stickerLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectListener.onAction();
            }
        });

        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands lastSticker's bitmap to the erase screen through the static eraseBitmap;
                // request code 456 is the one onActivityResult checks.
                eraseBitmap = lastSticker.getBitmap();
                Intent i = new Intent(edit_activity.this, Image_erase_activity.class);
                startActivityForResult(i, 456);
            }
        });

        // Selects sticker mode: the green highlight moves to this button and editMode becomes
        // "fg", which onFilterSelected treats like any value other than "bg".
        foregroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foregroundButton.setBackgroundColor(Color.parseColor("#5dac81"));
                backgroundButton.setBackgroundColor(8);
                editMode = "fg";
            }
        });

        // Selects background mode: editMode "bg" makes onFilterSelected style photoView instead of
        // lastSticker.
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foregroundButton.setBackgroundColor(8);
                backgroundButton.setBackgroundColor(Color.parseColor("#5dac81"));
                editMode = "bg";
            }
        });

        // The opacity bar toggles on its own state, while the frame, filter and sticker panels
        // close on every tap.
        opacityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opacityLayout.getVisibility() == View.VISIBLE)
                    opacityLayout.setVisibility(View.GONE);
                else
                    opacityLayout.setVisibility(View.VISIBLE);
                frameList.setVisibility(View.GONE);
                filterPanel.setVisibility(View.GONE);
                stickerList.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Fills the frame strip with 15 background drawables; tapping one marks it selected and shows
     * it in photoView. The strip starts visible.
     */
    private void setupFrames() {
        frameList = findViewById(R.id.hlv_frame);

        // Adapter positions match list indexes, so frameIds.get(position) is the tapped drawable.
        frameIds = new ArrayList<>();

        frameIds.add(R.drawable.bg1);

        frameIds.add(R.drawable.bg2);
        frameIds.add(R.drawable.bg3);
        frameIds.add(R.drawable.bg4);

        frameIds.add(R.drawable.bg5);
        frameIds.add(R.drawable.bg6);
        frameIds.add(R.drawable.bg7);

        frameIds.add(R.drawable.bg8);
        frameIds.add(R.drawable.bg9);
        frameIds.add(R.drawable.bg10);

        frameIds.add(R.drawable.bg11);
        frameIds.add(R.drawable.bg12);
        frameIds.add(R.drawable.bg13);

        frameIds.add(R.drawable.bg14);
        frameIds.add(R.drawable.bg15);

        frameAdapter = new FrameAdapter(edit_activity.this, frameIds);
        frameList.setAdapter(frameAdapter);
        // The highlighted entry starts at SharedState.defaultPosition, while onCreate separately
        // sets photoView to bg1.
        frameAdapter.setSelectedPosition(SharedState.defaultPosition);
        frameAdapter.notifyDataSetChanged();
        frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // notifyDataSetChanged redraws the strip so the highlight moves to the tapped
                // item.
                frameAdapter.setSelectedPosition(position);
                frameAdapter.notifyDataSetChanged();
                photoView.setImageResource(frameIds.get(position));
            }
        });
        frameList.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the sticker strip with 56 drawables. Tapping one decodes it, adds it to stickerLayer
     * and overlayViews and gives it edit focus through selectSticker.
     */
    private void setupStickers() {
        stickerList = findViewById(R.id.hlv_sticker);

        stickerIds = new ArrayList<>();

        stickerIds.add(R.drawable.sticker1);

        stickerIds.add(R.drawable.sticker2);
        stickerIds.add(R.drawable.sticker3);
        stickerIds.add(R.drawable.sticker4);

        stickerIds.add(R.drawable.sticker5);
        stickerIds.add(R.drawable.sticker6);
        stickerIds.add(R.drawable.sticker7);

        stickerIds.add(R.drawable.sticker8);
        stickerIds.add(R.drawable.sticker9);
        stickerIds.add(R.drawable.sticker10);

        stickerIds.add(R.drawable.sticker11);
        stickerIds.add(R.drawable.sticker12);
        stickerIds.add(R.drawable.sticker13);

        stickerIds.add(R.drawable.sticker14);
        stickerIds.add(R.drawable.sticker15);
        stickerIds.add(R.drawable.sticker16);
        stickerIds.add(R.drawable.sticker17);

        stickerIds.add(R.drawable.sticker18);
        stickerIds.add(R.drawable.sticker19);
        stickerIds.add(R.drawable.sticker20);

        stickerIds.add(R.drawable.sticker21);
        stickerIds.add(R.drawable.sticker22);
        stickerIds.add(R.drawable.sticker23);

        stickerIds.add(R.drawable.sticker24);
        stickerIds.add(R.drawable.sticker25);
        stickerIds.add(R.drawable.sticker26);

        stickerIds.add(R.drawable.sticker27);

        stickerIds.add(R.drawable.sticker28);
        stickerIds.add(R.drawable.sticker29);
        stickerIds.add(R.drawable.sticker30);

        stickerIds.add(R.drawable.sticker31);
        stickerIds.add(R.drawable.sticker32);
        stickerIds.add(R.drawable.sticker33);

        stickerIds.add(R.drawable.sticker34);
        stickerIds.add(R.drawable.sticker35);
        stickerIds.add(R.drawable.sticker36);

        stickerIds.add(R.drawable.sticker37);
        stickerIds.add(R.drawable.sticker38);
        stickerIds.add(R.drawable.sticker39);

        stickerIds.add(R.drawable.sticker40);
        stickerIds.add(R.drawable.sticker41);
        stickerIds.add(R.drawable.sticker42);

        stickerIds.add(R.drawable.sticker43);
        stickerIds.add(R.drawable.sticker44);
        stickerIds.add(R.drawable.sticker45);

        stickerIds.add(R.drawable.sticker46);
        stickerIds.add(R.drawable.sticker47);
        stickerIds.add(R.drawable.sticker48);

        stickerIds.add(R.drawable.sticker49);
        stickerIds.add(R.drawable.sticker50);
        stickerIds.add(R.drawable.sticker51);

        stickerIds.add(R.drawable.sticker52);
        stickerIds.add(R.drawable.sticker53);
        stickerIds.add(R.drawable.sticker54);

        stickerIds.add(R.drawable.sticker55);
        stickerIds.add(R.drawable.sticker56);

        stickerAdapter = new StickerAdapter(edit_activity.this, stickerIds);
        stickerList.setAdapter(stickerAdapter);
        // Each tap builds a new sticker, so tapping the same item twice adds two independent
        // copies.
        stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final StickerView s;
                s = new StickerView(edit_activity.this) {
                    @Override
                    public View getMainView() {
                        return null;
                    }
                };

                // Decoded from resources at its stored size on each tap.
                s.setBitmap(BitmapFactory.decodeResource(getResources(), stickerIds.get(position)));
                s.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDelete() {
                        // Delete removes the sticker from overlayViews and the layer together,
                        // keeping the list in step with what is shown.
                        overlayViews.remove(s);
                        stickerLayer.removeView(s);
                    }

                    @Override
                    public void onFocus(StickerView newSticker) {
                        // Assumes focusedSticker is set, which holds once selectSticker has run
                        // for the tapped sticker.
                        focusedSticker.setInEdit(false);
                        focusedSticker = newSticker;
                        focusedSticker.setInEdit(true);
                    }

                    @Override
                    public void onBringToFront(StickerView oldSticker) {
                        // Same reordering as in addSticker, on overlayViews: the chosen sticker
                        // moves to the end unless it is already last.
                        int ind = overlayViews.indexOf(oldSticker);
                        if (ind == overlayViews.size() - 1)
                            return;
                        @SuppressWarnings("SuspiciousMethodCalls") StickerView sv = (StickerView) overlayViews.remove(ind);
                        overlayViews.add(overlayViews.size(), sv);
                    }
                });
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,
                        Gravity.CENTER);
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(200, 200, Gravity.CENTER);
                s.setLayoutParams(params2);
                // addView is given the full-parent, centered params, which become the sticker's
                // layout params.
                stickerLayer.addView(s, params);
                overlayViews.add(s);
                // selectSticker moves edit focus but leaves lastSticker unchanged, so opacity,
                // erase and sticker filters still target the previous lastSticker.
                selectSticker(s);
            }
        });
    }

    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view it does nothing.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Lists the font files under assets/fonts, prefixes each with "fonts/" so it can be passed to
     * Typeface.createFromAsset, and shows them in fontList. A tap applies only the font through
     * applyTextStyle.
     */
    private void loadFonts() {
        try {
            // The array is re-listed on each call, so the "fonts/" prefix is added once per name
            // and never doubled on repeat opens.
            fontFiles = getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If listing failed on the first call, fontFiles is still null and the strip is left
        // unchanged.
        if (fontFiles == null)
            return;

        for (int i = 0; i < fontFiles.length; i++) {
            fontFiles[i] = "fonts/" + fontFiles[i];
        }

        FontAdapter adapter = new FontAdapter(fontFiles, edit_activity.this);
        fontList.setAdapter(adapter);

        adapter.setOnFontClickListener(new FontAdapter.OnFontClickListener() {
            @Override
            public void onItemClick(View itemView, String path) {
                applyTextStyle("", path, "");
            }
        });
    }

    /**
     * Opens the system chooser for any image type; the pick comes back to onActivityResult under
     * request code 110.
     */
    private void pickImage() {
        Intent imageIntent = new Intent();
        imageIntent.setType("image/*");
        imageIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(imageIntent, "Select Picture"), 110);
    }

    /**
     * Loads an interstitial ad and shows it as soon as it is ready, hiding the loading overlay.
     * onCreate also hides that overlay after 5 seconds, so a slow or failed load does not block
     * the screen.
     */
    private void loadAd() {
        interstitialAd = new InterstitialAd(this,
                getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // The load callback can still check isAdLoaded; it shows the ad only when that
                // returns true.
                if (interstitialAd != null) {
                    if (!interstitialAd.isAdLoaded()) {
                        return;
                    }
                    adProgress.setVisibility(View.GONE);
                    interstitialAd.show();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());


                // After an error the overlay stays up 2 more seconds before hiding; the 5-second
                // timer from onCreate may hide it first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adProgress.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Crops a bitmap to the smallest rectangle holding every pixel whose alpha is above zero, or
     * returns null when all pixels are fully transparent. It reads each pixel once with getPixel,
     * so cost grows with width times height.
     */
    Bitmap trimTransparent(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        // Bounds start inverted (small at the far edge, large at -1) so the first visible pixel
        // sets all four.
        int smallX = imgWidth;
        int largeX = -1;
        int smallY = imgHeight;
        int largeY = -1;

        for (int i = 0; i < imgHeight; i++) {
            for (int j = 0; j < imgWidth; j++) {
                int pixel = bmp.getPixel(j, i);
                // Bits 24 to 31 of a packed ARGB int are alpha, e.g. 0x80FF0000 gives 0x80 = 128.
                int alpha = (pixel >> 24) & 255;
                if (alpha > 0) {   // pixel is not 100% transparent
                    if (j < smallX)
                        smallX = j;
                    if (j > largeX)
                        largeX = j;
                    if (i < smallY)
                        smallY = i;
                    if (i > largeY)
                        largeY = i;
                }
            }
        }
        // Bounds still inverted means no visible pixel was seen.
        if (largeX < smallX || largeY < smallY)
            return null;

        // Bounds are inclusive, so one is added: visible pixels at (2,3) and (5,7) give a 4 by 5
        // crop starting at x 2, y 3.
        return Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
    }

    /**
     * Called by FilterAdapter with the tapped position, which indexes filterIds because
     * initFilters fills filterIds and filterNames in step.
     */
    @Override
    public void onFilterSelected(int position) {
        // Only "bg" styles the background; any other mode, including the starting value, styles
        // lastSticker.
        if (editMode.equals("bg")) {
            photoView.setMode(filterIds.get(position)).updateStyle();
        } else {
            // A throwaway StyleImageView holds the sticker's bitmap so the chosen filter id can
            // run on it. The result goes back through replaceBitmap.
            StyleImageView img = new StyleImageView(edit_activity.this);
            // Filters the bitmap lastSticker holds now, so picking filters in a row stacks them
            // instead of starting from the original.
            img.setImageBitmap(lastSticker.getBitmap());
            img.setMode(filterIds.get(position)).updateStyle();
            lastSticker.replaceBitmap(img.getBitmap());

        }
    }

    /**
     * Builds two parallel lists of ten entries: filterIds holds the mode value handed to
     * StyleImageView.setMode, filterNames the label shown at the same index. Adding or reordering
     * an entry must change both lists together.
     */
    public void initFilters() {
        filterIds = new ArrayList<>();
        filterNames = new ArrayList<>();

        filterIds.add(-1);
        filterNames.add("Original");

        filterIds.add(1);
        filterNames.add("Grey Scale");

        filterIds.add(3);
        filterNames.add("RGB to BGR");

        filterIds.add(4);
        filterNames.add("Sepia");

        filterIds.add(5);
        filterNames.add("Black & White");

        filterIds.add(6);
        filterNames.add("Bright");

        filterIds.add(7);
        filterNames.add("Vintage Pinhole");

        filterIds.add(8);
        filterNames.add("Kodachrome");

        filterIds.add(9);
        filterNames.add("Technicolor");

        filterIds.add(0);
        filterNames.add("Saturation");
    }

    /**
     * Handles the two request codes this screen starts: 456 from the erase screen and 110 from the
     * image picker. Other codes and cancelled results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 456) {
            // The old sticker is dropped from stickerViews and the layer before the erased version
            // is added, so only the edited copy remains on screen.
            stickerViews.remove(lastSticker);
            stickerLayer.removeView(lastSticker);
            // addSticker makes the new sticker lastSticker, so further erases and filters act on
            // it.
            addSticker(eraseBitmap);
        }

        if (requestCode == 110 && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri imageUri = data.getData();
                try {
                    // The picked image is loaded at full size into SharedState.sharedBitmap,
                    // replacing what was there, then added as a sticker; a read failure is logged
                    // and no sticker is added.
                    SharedState.sharedBitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), imageUri);

                    addSticker(SharedState.sharedBitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the two buttons bindViews registers with this activity as listener: gallery and
     * sticker.
     */
    @Override
    public void onClick(View view) {
        // The sticker button deselects first, then toggles the strip; opening it closes the frame
        // and filter panels.
        switch (view.getId()) {
            case R.id.gallery:
                pickImage();
                break;

            case R.id.sticker:
                deselectListener.onAction();
                if (stickerList.getVisibility() == View.VISIBLE)
                    stickerList.setVisibility(View.GONE);
                else {
                    stickerList.setVisibility(View.VISIBLE);
                    frameList.setVisibility(View.GONE);
                    filterPanel.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * The order matters: views must be bound before setListeners uses them, and addSticker must
     * run before the opacity listener or captureCache reads lastSticker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_activity);

        // The overlay shows while the ad loads and is hidden after 5 seconds regardless of the
        // ad's outcome.
        adProgress = findViewById(R.id.ll_Ad_Progress);
        adProgress.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adProgress.setVisibility(View.GONE);
            }
        }, 5000);
        loadAd();
        bindViews();
        setListeners();

        setupFrames();
        setupStickers();

        // Turns the image handed over through SharedState into the first sticker and sets
        // lastSticker.
        addSticker(SharedState.sharedBitmap);

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Each change of the bar goes straight to lastSticker's alpha, using the progress
                // value unchanged.
                lastSticker.setAlphaBitmap(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The background starts as bg1, the first entry of frameIds.
        photoView.setImageResource(R.drawable.bg1);

        captureCache(lastSticker);

    }

    /**
     * Builds and shows a full-screen text dialog: typing updates a preview, the font, color,
     * shadow and alignment buttons style it, and Done renders the preview into a trimmed bitmap
     * that becomes a new sticker. Every call creates a new dialog and rebinds the text fields of
     * this class to its views.
     */
    public void textDialog(View v) {
        textDialog = new Dialog(this);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.setContentView(R.layout.text_dialog);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        textInput = textDialog.findViewById(R.id.edtext);
        textView = textDialog.findViewById(R.id.afltext);
        fontButton = textDialog.findViewById(R.id.ivchangefont);
        fontList = textDialog.findViewById(R.id.rvtext);
        textButton = textDialog.findViewById(R.id.ivchangetext);
        colorButton = textDialog.findViewById(R.id.ivchangecolor);
        shadowButton = textDialog.findViewById(R.id.ivcircle);
        alignButton = textDialog.findViewById(R.id.ivalign);
        doneButton = textDialog.findViewById(R.id.done);
        closeButton = textDialog.findViewById(R.id.close);

        // Load font for EditText
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        textInput.setTypeface(tf);

        // Mirrors each edit of the input into the preview on every keystroke.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                textView.setText(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        textButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onClick(View view) {
                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // Shows fontList and refills it with fonts; the same RecyclerView also shows colors, so
        // each button sets its own adapter and layout manager.
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                fontList.setVisibility(View.VISIBLE);
                fontList.setLayoutManager(new LinearLayoutManager(edit_activity.this, LinearLayoutManager.HORIZONTAL, false));
                loadFonts();
            }
        });

        // Swaps the color adapter into fontList without changing its visibility, so the colors
        // appear only after fontList has been shown by the font button.
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                fontList.setLayoutManager(new LinearLayoutManager(edit_activity.this, LinearLayoutManager.HORIZONTAL, false));

                ColorAdapter adapter = new ColorAdapter(colorPalette, edit_activity.this);
                fontList.setAdapter(adapter);

                adapter.setOnColorClickListener(new ColorAdapter.OnColorClickListener() {
                    @Override
                    public void onColorClick(View itemView, String color) {
                        applyTextStyle(color, "", "");
                    }
                });
            }
        });

        // The tag records the shadow state, 0 off and 1 on, and each tap flips it.
        shadowButton.setTag(0);
        shadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shadowButton.getTag().equals(0)) {
                    shadowButton.setImageResource(R.drawable.iccirclepressed);
                    shadowButton.setTag(1);
                    textView.setShadowLayer(1.6f, 4, 4, Color.WHITE);
                } else if (shadowButton.getTag().equals(1)) {
                    shadowButton.setTag(0);
                    shadowButton.setImageResource(R.drawable.iccircle);
                    textView.setShadowLayer(0f, 0f, 0f, Color.WHITE);
                }
            }
        });

        // The tag cycles 1 → 2 → 3 → 1, setting left, right, then center gravity with matching
        // icons; it starts at 1, so the first tap gives left.
        alignButton.setTag(1);
        alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alignButton.getTag().equals(1)) {
                    textView.setGravity(Gravity.LEFT);
                    alignButton.setImageResource(R.drawable.icalignleft);
                    alignButton.setTag(2);
                } else if (alignButton.getTag().equals(2)) {
                    textView.setGravity(Gravity.RIGHT);
                    alignButton.setImageResource(R.drawable.icalignright);
                    alignButton.setTag(3);
                } else if (alignButton.getTag().equals(3)) {
                    textView.setGravity(Gravity.CENTER);
                    alignButton.setImageResource(R.drawable.iccentertextalignment);
                    alignButton.setTag(1);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textDialog.dismiss();
            }
        });
        // The preview's drawing cache must be on before Done reads it; Done turns it off after one
        // capture.
        textView.setDrawingCacheEnabled(true);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void onClick(View view) {
                // Empty text makes no sticker and shows a toast instead.
                if (!textView.getText().toString().isEmpty()) {
                    ImageView imageView = new ImageView(edit_activity.this);
                    // The preview's cache bitmap is wrapped in a new ImageView so captureDraw can
                    // measure and lay it out at its own size.
                    textView.buildDrawingCache();
                    imageView.setImageBitmap(textView.getDrawingCache());
                    textBitmap = edit_activity.captureDraw(imageView);
                    // Cuts the transparent margin around the text so the sticker's bounds hug the
                    // visible letters.
                    textBitmap = trimTransparent(textBitmap);
                    textView.setDrawingCacheEnabled(false);

                    InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                    // Marks this activity's result as OK for whatever started it; the dialog
                    // closes right after.
                    edit_activity.this.setResult(RESULT_OK);
                    textDialog.dismiss();

                    final StickerView s;
                    s = new StickerView(edit_activity.this) {
                        @Override
                        public View getMainView() {
                            return null;
                        }
                    };
                    s.setBitmap(textBitmap);

                    FrameLayout.LayoutParams bottomParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,
                            Gravity.CENTER);

                    // Text stickers go into overlayViews, like strip stickers, not stickerViews.
                    stickerLayer.addView(s, bottomParam);
                    overlayViews.add(s);

                    s.setInEdit(true);
                    // setCurrentSticker makes the text sticker both focusedSticker and
                    // lastSticker, so opacity and filters apply to it next.
                    setCurrentSticker(s);
                    s.setOperationListener(new StickerView.OperationListener() {
                        @Override
                        public void onDelete() {
                            overlayViews.remove(s);
                            stickerLayer.removeView(s);
                        }

                        @Override
                        public void onFocus(StickerView newSticker) {
                            // Focus handling matches strip stickers: only focusedSticker is
                            // swapped.
                            focusedSticker.setInEdit(false);
                            focusedSticker = newSticker;
                            focusedSticker.setInEdit(true);
                        }

                        @Override
                        public void onBringToFront(StickerView oldSticker) {
                            // Moves the sticker to the end of overlayViews unless it is already
                            // last.
                            int ind = overlayViews.indexOf(oldSticker);
                            if (ind == overlayViews.size() - 1)
                                return;
                            @SuppressWarnings("SuspiciousMethodCalls") StickerView sv = (StickerView) overlayViews.remove(ind);
                            overlayViews.add(overlayViews.size(), sv);
                        }
                    });

                } else {
                    Toast.makeText(edit_activity.this, "Please Add Text...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        textDialog.show();
        // The window size is set after show so the dialog fills the screen instead of wrapping its
        // content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = textDialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }
}
