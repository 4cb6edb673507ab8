package media.mixer.app.multiplephotoblender.AppContent.Activities;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import media.mixer.app.multiplephotoblender.AppContent.Utilities.HorizontalListView;
import media.mixer.app.multiplephotoblender.R;

import static media.mixer.app.multiplephotoblender.Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {

    @Test
    public void opensWithPhotoOverFirstFrame() {
        edit_activity a = editor(photo(60, 40, Color.RED));
        FrameLayout layer = a.findViewById(R.id.frmSticker);
        System.out.println("layer " + layer.getWidth() + "x" + layer.getHeight() + " children " + layer.getChildCount());
        HorizontalListView frames = a.findViewById(R.id.hlv_frame);
        System.out.println("frames " + frames.getChildCount() + " w " + frames.getWidth());
        View overlay = a.findViewById(R.id.ll_Ad_Progress);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, overlay.getVisibility());
        System.out.println(bounds(drawn(a.findViewById(R.id.fl_save)), Color.RED));
    }
}
