/*
 * Robolectric tests follow the app from its launcher entry to sharing a saved picture. The start
 * test checks that the splash's start button opens a chooser for images. A cancelled pick starts
 * nothing, while a picked content Uri backed by a registered PNG opens the editor showing that
 * photo. The save and share tests call save(), which starts an editor with a 40x30 photo and
 * clicks save. They then inspect the JPEG written to external storage, the media-scan broadcast,
 * the move to ShareActivity, and the file sent through a FileProvider. The share test reads
 * edit_activity.savedBitmap and savedPath, so it relies on save() having filled them.
 */
package media.mixer.app.multiplephotoblender.SplashExit.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import media.mixer.app.multiplephotoblender.AppContent.Activities.edit_activity;
import media.mixer.app.multiplephotoblender.R;

import static media.mixer.app.multiplephotoblender.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSaveShareTest {

    private static final int PHOTO = Color.rgb(20, 40, 230);

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(shadows = DecodingMedia.class)
    public void startOpensEditorWithPickedPhoto() {
        // The launcher intent must resolve to SplashActivity, so the test starts where a user
        // would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        View start = splash.findViewById(R.id.btn_start);
        assertTrue(start.isShown());
        start.performClick();
        ShadowActivity s = shadowOf(splash);
        ShadowActivity.IntentForResult pick = s.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // 110 is the request code the splash uses for the pick, and the result below is delivered
        // under that chooser intent.
        assertEquals(110, pick.requestCode);
        Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        s.clearNextStartedActivities(); // the chooser stays in the plain started list too

        // A cancelled pick must not start the editor.
        s.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(s.getNextStartedActivity());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 30x20 PNG of PHOTO is registered under the Uri, so opening that Uri through the
        // content resolver reads these bytes.
        photo(30, 20, PHOTO).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        shadowOf(splash.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        s.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Intent edit = s.getNextStartedActivity();
        assertEquals(edit_activity.class.getName(), edit.getComponent().getClassName());

        edit_activity editor = Robolectric.buildActivity(edit_activity.class, edit).setup().get();
        idle();
        Bitmap shown = drawn(editor.findViewById(R.id.frmSticker));
        // The editor's sticker frame, drawn to a bitmap, shows the picked colour at its centre.
        assertEquals(PHOTO, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void saveWritesFrameAndPhotoAsJpegThenOpensShare() {
        edit_activity editor = save();
        File dir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        // Exactly one file must be in the folder named after the app. Its name is eight digits, an
        // underscore, six digits and .jpg.
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));

        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decoding fills o.outMimeType, which proves the file holds JPEG data whatever its
        // extension.
        Bitmap jpg = BitmapFactory.decodeFile(files[0].getPath(), o);
        assertEquals("image/jpeg", o.outMimeType);
        View layer = editor.findViewById(R.id.fl_save);
        // The JPEG has the size of the fl_save layer, not of the 40x30 photo.
        assertEquals(layer.getWidth(), jpg.getWidth());
        assertEquals(layer.getHeight(), jpg.getHeight());
        // The top-left pixel comes from the bg1 background and the centre from the photo, each
        // within JPEG error.
        assertClose(BitmapFactory.decodeResource(app.getResources(), R.drawable.bg1).getPixel(0, 0), jpg.getPixel(0, 0));
        assertClose(PHOTO, jpg.getPixel(jpg.getWidth() / 2, jpg.getHeight() / 2));

        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void shareShowsSavedPictureAndSendsItThroughFileProvider() throws Exception {
        save();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        ImageView saved = share.findViewById(R.id.iv_saved);
        // assertSame shows the share screen displays the very bitmap the editor saved.
        assertSame(edit_activity.savedBitmap, ((BitmapDrawable) saved.getDrawable()).getBitmap());

        share.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The Uri's authority is the package name plus ".provider", so the file is served through
        // a content provider, not a file path.
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        try (InputStream in = share.getContentResolver().openInputStream(stream)) {
            // The bytes read through the provider must equal the saved file's bytes.
            assertArrayEquals(Files.readAllBytes(new File(edit_activity.savedPath).toPath()), in.readAllBytes());
        }

        share.findViewById(R.id.iv_back).performClick();
        assertTrue(share.isFinishing());
    }

    /**
     * Each call starts a fresh editor and saves at once. The saving fills the static savedBitmap
     * and savedPath that the share test reads.
     */
    private static edit_activity save() {
        edit_activity editor = editor(photo(40, 30, PHOTO));
        editor.findViewById(R.id.ll_save).performClick();
        return editor;
    }

    /** JPEG is lossy: each channel within 12. */
    private static void assertClose(int want, int got) {
        String m = Integer.toHexString(want) + " vs " + Integer.toHexString(got);
        assertTrue(m, Math.abs(Color.red(want) - Color.red(got)) <= 12
                && Math.abs(Color.green(want) - Color.green(got)) <= 12
                && Math.abs(Color.blue(want) - Color.blue(got)) <= 12);
    }
}
