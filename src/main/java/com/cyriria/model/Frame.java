/*
 * Holds one frame's id and two file names as set by the caller, and turns the names into absolute
 * paths under framesDir. framesDir is rebuilt from the external storage directory on every call.
 */
package com.cyriria.model;

import android.os.Environment;

/**
 * One frame of assets/data.xml. imageBig is the frame's file name and imageSmall the path of its
 * thumbnail; both are stored under the frames folder on external storage.
 */
public class Frame {

  private String id;
  private String imageSmall;
  private String imageBig;

  public void setId(String id) {
    this.id = id;
  }

  public void setImageSmall(String imageSmall) {
    this.imageSmall = imageSmall;
  }

  public String getImageBig() {
    return imageBig;
  }

  public void setImageBig(String imageBig) {
    this.imageBig = imageBig;
  }

  public String getThumbnailPath() {
    return framesDir() + "/" + imageSmall;
  }

  public String getFramePath() {
    return framesDir() + "/" + imageBig;
  }

  /**
   * The frames folder on external storage, also FrameActivity's framesDir.
   */
  public static String framesDir() {
    // Yields <external storage>/datas/cyriria_natural_frames/frames with no trailing slash, so
    // callers add "/" before a name.
    return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "datas" + "/"
        + "cyriria_natural_frames" + "/" + "frames";
  }
}
