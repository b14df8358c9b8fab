/*
 * Reads the composite from the temp folder once in onCreate and shows it. The save click stores
 * that same Bitmap under a time-stamped name and closes the screen whether or not saving worked.
 */
package com.cyriria.naturalframephoto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyriria.utils.ImageUtils;

/**
 * Shows the composite that EditorActivity wrote to temp.png; the save button stores it in the
 * app's folder and the media store, and tells the user where it went.
 */
public class SaveFrameActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.save_frame_activity);

    // decodeFile gives null when temp.png is missing or unreadable, and the preview then shows
    // nothing.
    final Bitmap composite = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
        .getAbsolutePath() + "/" + "datas" + "/" + "cyriria_natural_frames" + "/" + "temp"
        + "/temp.png");
    ((ImageView) findViewById(R.id.savePreview)).setImageBitmap(composite);

    ImageButton saveConfirmBtn = (ImageButton) findViewById(R.id.saveConfirmBtn);
    saveConfirmBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Names use the click's millisecond clock, so saves made at different moments get distinct
        // names.
        String path = ImageUtils.saveFrameToGallery(composite,
            "frame_" + System.currentTimeMillis(), getContentResolver());
        // A zero-length path gets the failure message.
        Toast.makeText(getApplicationContext(), path.length() > 0 ? "Saved to " + path
            : "Can not save the frame", Toast.LENGTH_LONG).show();
        finish();
      }
    });
  }
}
