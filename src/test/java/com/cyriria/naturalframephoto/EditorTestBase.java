/*
 * Gives each test an EditorActivity started on mounted external storage, plus helpers that write
 * PNG files where the editor reads them and that play the screens the editor starts. answer takes
 * the editor's next request, runs that screen for real and returns its result.
 * photoButtonThroughFrame and placePhoto chain answer with the frame grid and the image source
 * dialog. NATIVE graphics mode gives real pixel drawing and PNG decoding, which the colour checks
 * rely on.
 */
package com.cyriria.naturalframephoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyriria.model.Frame;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Consumer;

/** Starts the editor on mounted storage and drives its screens as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditorTestBase {

  static final int FRAME_COLOR = Color.BLUE;
  ActivityController<EditorActivity> controller;
  EditorActivity editor;

  @Before
  public void startEditor() {
    // Set before the activity is built, so its start-up sees mounted storage.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    controller = Robolectric.buildActivity(EditorActivity.class).setup();
    editor = controller.get();
  }

  static File appDir() {
    // The parent folder of Frame.framesDir and of the temp folder that SaveFrameActivity reads.
    return new File(Environment.getExternalStorageDirectory(), "datas/cyriria_natural_frames");
  }

  static File png(File file, int width, int height, int color) throws IOException {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // eraseColor fills every pixel, alpha included.
    bitmap.eraseColor(color);
    return write(file, bitmap);
  }

  /** A frame: transparent but for a 10 px stripe along the top. */
  static File frame(String name) throws IOException {
    Bitmap bitmap = Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888);
    Paint paint = new Paint();
    paint.setColor(FRAME_COLOR);
    // Rows 0 to 9 of the 100 x 150 bitmap are painted, so (5, 2) is FRAME_COLOR and the centre
    // stays transparent.
    new Canvas(bitmap).drawRect(0, 0, 100, 10, paint);
    return write(new File(Frame.framesDir(), name), bitmap);
  }

  static File write(File file, Bitmap bitmap) throws IOException {
    // Makes any missing folders; the result is ignored, and a failure surfaces at
    // FileOutputStream.
    file.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(file);
    // PNG is lossless, so colours read back exactly; the quality argument has no effect for PNG.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
    return file;
  }

  /** Red, green and blue each within 2 of the expected, as after rounding or JPEG. */
  static void assertNear(int expected, int actual) {
    // Shifts 16, 8 and 0 pick red, green and blue, and alpha is not compared. With a tolerance of
    // 2, 0xB3 passes against anything from 0xB1 to 0xB5.
    int[] shifts = {16, 8, 0};
    for (int shift : shifts) {
      assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 2);
    }
  }

  static Bitmap shown(ImageView view) {
    // Fails with ClassCastException if the view shows any other kind of drawable.
    return ((BitmapDrawable) view.getDrawable()).getBitmap();
  }

  ImageView selectedImage() {
    return (ImageView) editor.findViewById(R.id.selectedImage);
  }

  /** Starts the screen that the editor asked for, lets act drive it and hands its result back. */
  <T extends Activity> T answer(Class<T> type, Consumer<T> act) {
    // Taking the request removes it from the queue, so each answer handles one started screen.
    ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
    assertEquals(type.getName(), request.intent.getComponent().getClassName());
    // setup runs the screen's create, start and resume with the editor's intent.
    T screen = Robolectric.buildActivity(type, request.intent).setup().get();
    act.accept(screen);
    // The screen's result is delivered to the editor as if the screen had finished.
    shadowOf(editor).receiveResult(request.intent, shadowOf(screen).getResultCode(),
        shadowOf(screen).getResultIntent());
    return screen;
  }

  static void clickCell(FrameActivity frames, int position) {
    GridView grid = (GridView) frames.findViewById(R.id.frame);
    // A fresh cell view is built for the position and passed as the clicked view.
    grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
  }

  /** Photo button, the stored frame 1.png from the grid, then an item of the image source dialog. */
  void photoButtonThroughFrame(int item) throws IOException {
    frame("1.png");
    editor.findViewById(R.id.selectImageBtn).performClick();
    answer(FrameActivity.class, frames -> clickCell(frames, 0));
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Item 0 starts the camera and item 1 the gallery, as the tests use them.
    shadowOf(dialog).clickOnItem(item);
  }

  /** Places a 60 x 40 photo of one colour through the photo button and a gallery pick. */
  void placePhoto(int color) throws IOException {
    photoButtonThroughFrame(1);
    Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    // The picked file is a PNG under DCIM, handed back as a file URI.
    File picked = png(new File(Environment.getExternalStorageDirectory(), "DCIM/picked.png"), 60,
        40, color);
    shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(picked)));
  }
}
