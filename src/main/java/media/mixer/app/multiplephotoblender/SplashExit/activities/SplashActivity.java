/*
 * Entry screen: a tap opens the system picker for any image, and a successful pick is decoded into
 * SharedState.sharedBitmap before the editor starts, so edit_activity.onCreate finds the photo
 * already set. A cancel or a failed read leaves this screen showing.
 */
package media.mixer.app.multiplephotoblender.SplashExit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.IOException;

import media.mixer.app.multiplephotoblender.AppContent.Activities.edit_activity;
import media.mixer.app.multiplephotoblender.AppContent.Utilities.SharedState;
import media.mixer.app.multiplephotoblender.R;

/**
 * The start: a picked photo goes to the editor through SharedState, which edit_activity.onCreate
 * reads.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imageIntent = new Intent(Intent.ACTION_GET_CONTENT);
                imageIntent.setType("image/*");
                // Request code 110 has to match the check in onActivityResult; any other code is
                // ignored there.
                startActivityForResult(Intent.createChooser(imageIntent, "Select Picture"), 110);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the start screen as it was.
        if (requestCode == 110 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // Decodes the whole image on the main thread, and the static field is set before
                // startActivity, so it is ready when the editor's onCreate runs.
                SharedState.sharedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                startActivity(new Intent(this, edit_activity.class));
            } catch (IOException e) {
                // The failure is only logged; the editor is not started.
                e.printStackTrace();
            }
        }
    }
}
