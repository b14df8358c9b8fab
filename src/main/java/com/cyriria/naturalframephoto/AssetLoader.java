/*
 * Runs the download on AsyncTask's background thread and decides the outcome on the UI thread.
 * doInBackground returns the frame name unchanged, and onPostExecute judges success only by
 * whether that file now exists in framesDir. On success the activity ends with the frame's file
 * URI. On failure the shared progress dialog is dismissed before the no-internet dialog appears.
 */
package com.cyriria.naturalframephoto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.cyriria.images.ImageUrls;
import com.cyriria.model.Frame;
import com.cyriria.utils.AppUtils;

import java.io.File;

/**
 * Downloads a frame that is not stored yet, and its thumbnail, into the frames folder. Arguments:
 * the frame's file name, then the full path of its thumbnail. Afterwards a stored frame goes back
 * to the editor as FrameActivity sends it (result code 3, "URI"); otherwise the user is told that
 * the connection failed.
 */
public class AssetLoader extends AsyncTask<String, Void, String> {

  private Activity activity;
  private String thumbnailPath;

  public AssetLoader(Activity activity, String thumbnailPath) {
    this.activity = activity;
    this.thumbnailPath = thumbnailPath;
  }

  public static boolean isExistFrame(String frameName) {
    return new File(Frame.framesDir(), frameName).exists();
  }

  @Override
  protected String doInBackground(String... params) {
    String frameName = params[0];
    if (AppUtils.isNetworkConnected(activity)) {
      for (String[] row : ImageUrls.imageTable) {
        // The loop does not stop at the first match, so every row with this name downloads again.
        // Column 2 is the frame's address and column 1 the thumbnail's.
        if (row[0].equals(frameName)) {
          File thumbnail = new File(thumbnailPath);
          AppUtils.downloadFile(row[2], Frame.framesDir(), frameName);
          AppUtils.downloadFile(row[1], thumbnail.getParent(), thumbnail.getName());
        }
      }
    }
    return frameName;
  }

  @Override
  protected void onPostExecute(String frameName) {
    if (isExistFrame(frameName)) {
      Intent intentback = new Intent();
      intentback.putExtra("URI", Uri.fromFile(new File(Frame.framesDir(), frameName)));
      activity.setResult(3, intentback);
      activity.finish();
    } else {
      FrameActivity.progressDialog.dismiss();
      AppUtils.showNoInternetDialog(activity);
    }
  }
}
