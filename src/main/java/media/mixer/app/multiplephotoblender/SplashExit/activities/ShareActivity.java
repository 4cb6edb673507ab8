/*
 * Preview and share screen for the last saved edit: both the shown bitmap and the file path are
 * read from static fields of edit_activity, so it relies on Save having set them before this
 * activity starts. Back simply finishes, and Share sends the file as a JPEG through the system
 * chooser.
 */
package media.mixer.app.multiplephotoblender.SplashExit.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import media.mixer.app.multiplephotoblender.AppContent.Activities.edit_activity;
import media.mixer.app.multiplephotoblender.R;

/**
 * Shows the picture that edit_activity's Save wrote, and shares its JPEG.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        ((ImageView) findViewById(R.id.iv_saved)).setImageBitmap(edit_activity.savedBitmap);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Android 7 and later refuse file:// URIs between apps, so the file goes out
                // through the FileProvider declared in the manifest.
                Uri uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".provider",
                        new File(edit_activity.savedPath));
                // The read-URI grant lets the chosen app open the content URI for this share only;
                // the chooser makes the user pick the target app every time.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share Image"));
            }
        });
    }
}
