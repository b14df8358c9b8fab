/*
 * Drives EditorActivity through its buttons and the screens it starts, using the editor that
 * EditorTestBase sets up for each test, and checks what the views show. It covers the launch count
 * and help image, camera capture then crop, the gallery pick, touch moves, held rotation, colour
 * and pixel effects, the slider, handing back, state across recreate and the menu. Helpers build
 * multi-finger MotionEvents, pick an effect, render one colour through the photo view's filter and
 * drag the slider thumb. Effects are chosen by their index in R.array.effects.
 */
package com.cyriria.naturalframephoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** On a screen wide enough that the slider's thumb can stop at each of its positions. */
@Config(qualifiers = "w800dp-h480dp")
public class EditorActivityTest extends EditorTestBase {

  /**
   * PHOTO is (200, 100, 50). Its negative is (55, 155, 205), its posterize is (255, 85, 0), and
   * its luminance of 117.7 is below 128, so black and white makes it black.
   */
  static final int PHOTO = Color.rgb(200, 100, 50);

  @Test
  public void launcherStartShowsTheHelpImageAndCountsRunTime() {
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.cyriria.naturalframephoto");
    assertEquals(EditorActivity.class.getName(), launch.getComponent().getClassName());
    SharedPreferences prefs = RuntimeEnvironment.getApplication()
        .getSharedPreferences("CYRIRIA_NATURAL_FRAME_PHOTO", 0);
    // The editor from the shared setup has already counted one start, so the check compares
    // against the value stored just before this launch.
    int before = prefs.getInt("RUN_TIME", 0);

    EditorActivity started = Robolectric.buildActivity(EditorActivity.class, launch).setup().get();

    assertEquals(before + 1, prefs.getInt("RUN_TIME", 0));
    Bitmap help = shown((ImageView) started.findViewById(R.id.selectedImage));
    assertEquals(Color.rgb(0x00, 0x89, 0x7B), help.getPixel(help.getWidth() / 2, help.getHeight() / 2));
    assertTrue(started.isPlaceholder);
  }

  @Test
  public void cameraShotIsCroppedAndPlacedUnderTheFrame() throws Exception {
    // The shared setup alone is enough to create the temp file.
    assertTrue(editor.getTempFile().exists());
    // Registering MediaScanner under MediaStore's authority gives the editor's media-store call an
    // answer. The camera intent must then carry that answer as its output.
    Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    ComponentName crop = new ComponentName("com.example.crop", "com.example.crop.CropActivity");
    // A component that claims the crop action for images, so the editor finds one to start after
    // the shot.
    shadowOf(editor.getPackageManager()).addActivityIfNotPresent(crop);
    IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
    filter.addDataType("image/*");
    shadowOf(editor.getPackageManager()).addIntentFilterForActivity(crop, filter);

    photoButtonThroughFrame(0);
    Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    assertEquals(MediaScanner.SCANNED, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    // imageUri is a file URI whose folder must already exist when the camera starts.
    File shot = new File(editor.imageUri.getPath());
    assertTrue(shot.getParentFile().isDirectory());
    png(shot, 60, 40, Color.RED);
    // No data intent comes back, so the editor has to read the shot from its own file.
    shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);

    Intent cropping = shadowOf(editor).getNextStartedActivityForResult().intent;
    assertEquals(crop, cropping.getComponent());
    // The crop is told to write back over the camera's file.
    assertEquals(Uri.fromFile(shot), cropping.getParcelableExtra("output"));
    // The file is rewritten as 50 x 30 green before the crop result arrives. Width 50 shows the
    // editor loads the file after cropping, not the earlier shot.
    png(shot, 50, 30, Color.GREEN);
    shadowOf(editor).receiveResult(cropping, Activity.RESULT_OK, null);

    assertEquals(50, shown(selectedImage()).getWidth());
    assertEquals(Color.GREEN, shown(selectedImage()).getPixel(25, 15));
    assertFalse(editor.isPlaceholder);
    Bitmap frame = shown((ImageView) editor.findViewById(R.id.frameImage));
    // (5, 2) lies in the frame's top stripe, and the centre is transparent so the photo shows
    // through.
    assertEquals(FRAME_COLOR, frame.getPixel(5, 2));
    assertEquals(Color.TRANSPARENT, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));

    // A temp folder that can not be made stops the camera with a word to the user.
    for (File file : shot.getParentFile().listFiles()) file.delete();
    // The temp folder is emptied, removed and replaced by a plain file of the same name, so it
    // cannot be made again.
    assertTrue(shot.getParentFile().delete() && shot.getParentFile().createNewFile());
    photoButtonThroughFrame(0);
    // Nothing is started when the folder cannot be made.
    assertNull(shadowOf(editor).getNextStartedActivityForResult());
    assertEquals("Can not make the temp file", ShadowToast.getTextOfLatestToast());
  }

  /** The device's media store, here only answering the scan of the camera's file:// output. */
  public static class MediaScanner extends ContentProvider {
    static final Uri SCANNED = Uri.parse("content://media/external/images/media/1");
    @Override public boolean onCreate() { return true; }
    /**
     * Answers every call with SCANNED under EXTRA_STREAM, whatever the method or arguments.
     */
    @Override public Bundle call(String method, String arg, Bundle extras) {
      Bundle out = new Bundle();
      out.putParcelable(Intent.EXTRA_STREAM, SCANNED);
      return out;
    }
    /**
     * The remaining operations do nothing and return null or 0.
     */
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  @Test
  public void galleryPickPlacesThePickedImage() throws Exception {
    placePhoto(PHOTO);
    assertEquals(60, shown(selectedImage()).getWidth());
    assertEquals(PHOTO, shown(selectedImage()).getPixel(30, 20));
  }

  @Test
  public void cancelledFramePickerForgetsThePhotoButton() throws Exception {
    // A stored frame lets the frame picker open, and the photo button's picker is then cancelled.
    frame("1.png");
    editor.findViewById(R.id.selectImageBtn).performClick();
    shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
        Activity.RESULT_CANCELED, null);

    editor.findViewById(R.id.selectFrameBtn).performClick();
    // With the photo request cancelled, choosing a frame only sets it. getLatestAlertDialog is
    // null only if no dialog was shown in this test.
    answer(FrameActivity.class, frames -> clickCell(frames, 0));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertEquals(FRAME_COLOR, editor.frameBitmap.getPixel(5, 2));
  }

  static MotionEvent touch(int action, float... xy) {
    // Builds one pointer per (x, y) pair with ids 0, 1 and so on; an odd trailing value is
    // ignored.
    int count = xy.length / 2;
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
    for (int i = 0; i < count; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
    }
    // Down and event times are 0, meta and button state are 0, x and y precision are 1, and
    // device, edge flags, source and flags are 0.
    return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  @Test
  public void dragMovesAndPinchScalesThePhoto() throws Exception {
    placePhoto(PHOTO);
    ImageView view = selectedImage();
    // One finger moving from (10, 10) to (40, 50) moves the photo by (30, 40).
    view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
    view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 50));
    view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 50));
    Matrix moved = new Matrix();
    moved.setTranslate(30, 40);
    assertEquals(moved, view.getImageMatrix());

    view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
    // Pointer index 1 is packed into the action's index bits, as the platform does for a second
    // finger.
    view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN
        | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
    // The fingers go from 100 to 200 apart while their midpoint stays at (150, 100). The expected
    // matrix therefore adds a scale of 2 about that point to the earlier move.
    view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
    moved.postScale(2, 2, 150, 100);
    assertEquals(moved, view.getImageMatrix());
  }

  @Test
  public void touchOnTheHelpImageMovesNothing() {
    ImageView view = selectedImage();
    view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
    view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 50));
    // Neither the editor's own matrix nor the view's matrix changes while the help image is shown.
    assertTrue(editor.imageMatrix.isIdentity());
    assertTrue(view.getImageMatrix().isIdentity());
  }

  /** Where the photo's view puts the photo's point (x, y). */
  float[] onScreen(float x, float y) {
    float[] point = {x, y};
    selectedImage().getImageMatrix().mapPoints(point);
    return point;
  }

  @Test
  public void rotateTurnsThePhotoWhileHeldAndStopsOnRelease() throws Exception {
    View left = editor.findViewById(R.id.leftRotateBtn);
    // Both presses come before any photo is placed, and nothing is checked for them beyond not
    // failing.
    for (int step = 0; step < 2; step++) {
      // First the help image turns, then, with the frame chosen, there is no image to turn.
      left.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
      left.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
      frame("1.png");
      editor.findViewById(R.id.selectFrameBtn).performClick();
      answer(FrameActivity.class, frames -> clickCell(frames, 0));
    }

    placePhoto(PHOTO);
    // Kept to show that the turn changes the view's matrix, not the bitmap.
    Bitmap photo = shown(selectedImage());
    left.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
    assertTrue(left.isPressed());
    // Holding for half a second lets the repeated clicks run, and a further second after release
    // must add no turn.
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    left.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
    ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

    assertSame(photo, shown(selectedImage()));
    // (30, 20) is the centre of the 60 x 40 photo and stays put, so the turn is about the centre.
    assertArrayEquals(new float[] {30, 20}, onScreen(30, 20), 0.01f);
    double turn = Math.toRadians(-30);
    // (60, 20) lies 30 to the right of the centre. After the total turn of -30 degrees it sits at
    // centre + 30 × (cos, sin) of -30 degrees, about (55.98, 5).
    assertArrayEquals(new float[] {(float) (30 + 30 * Math.cos(turn)), (float) (20 + 30 * Math.sin(turn))},
        onScreen(60, 20), 0.01f);
  }

  /** The effect button, then the effect at index in EffectActivity's list. */
  void effect(int index) {
    editor.findViewById(R.id.effectBtn).performClick();
    // performItemClick gets a null view, with the index as both position and id.
    answer(EffectActivity.class, effects -> effects.getListView().performItemClick(null, index, index));
  }

  /** A colour as the photo's view filter shows it. */
  int filtered(int color) {
    // Draws the colour over a 1 x 1 bitmap through the view's current ColorFilter. With no filter
    // the colour comes back unchanged; with one the result is rounded to 8-bit channels, hence
    // assertNear elsewhere.
    Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    Paint paint = new Paint();
    paint.setColor(color);
    paint.setColorFilter(selectedImage().getColorFilter());
    new Canvas(pixel).drawPaint(paint);
    return pixel.getPixel(0, 0);
  }

  @Test
  public void colorEffectsSetTheViewFilter() throws Exception {
    placePhoto(PHOTO);
    // Indices run 0 to 11: 0 resets, 1 to 3 set colour filters, 4 to 7 open the slider and 8 to 11
    // rewrite the pixels.
    assertEquals(12, editor.getResources().getStringArray(R.array.effects).length);
    effect(1);
    // Effect 1 grays, so all three channels are equal.
    int gray = filtered(PHOTO);
    assertEquals(Color.red(gray), Color.green(gray));
    assertEquals(Color.green(gray), Color.blue(gray));
    effect(2);
    // A neutral light gray comes out with green and blue lowered, so effect 2 tints.
    assertNear(Color.rgb(200, 190, 164), filtered(Color.rgb(200, 200, 200)));
    effect(3);
    // Effect 3 gives neither the gray of effect 1 nor the unchanged colour.
    assertNotEquals(filtered(PHOTO), gray);
    assertNotEquals(PHOTO, filtered(PHOTO));

    effect(0);
    // Reset clears the view filter and hides the slider panel.
    assertNull(selectedImage().getColorFilter());
    assertEquals(View.GONE, editor.effectLayout.getVisibility());
  }

  @Test
  public void filtersChangeThePixelsAndResetRestoresThePhoto() throws Exception {
    placePhoto(PHOTO);
    Bitmap original = shown(selectedImage());
    effect(8);
    // Effect 8 is the negative of (200, 100, 50).
    assertEquals(Color.rgb(55, 155, 205), shown(selectedImage()).getPixel(30, 20));
    effect(0);
    // Reset returns the very same Bitmap, so filters always work on new bitmaps and the original
    // is kept.
    assertSame(original, shown(selectedImage()));
    effect(9);
    // Posterize: 200, 100 and 50 fall to 255, 85 and 0.
    assertEquals(Color.rgb(255, 85, 0), shown(selectedImage()).getPixel(30, 20));
    effect(0);
    // Each filter here is applied after a reset, so it starts from the original photo.
    effect(10);
    Bitmap vignette = shown(selectedImage());
    // At (30, 20) the squared distance is 0.5 of 1250.5, so the factor is almost 1. The corner (0,
    // 0) keeps 0.28 of each channel.
    assertNear(PHOTO, vignette.getPixel(30, 20));
    assertNear(Color.rgb(56, 28, 14), vignette.getPixel(0, 0));
    effect(0);
    effect(11);
    // Luminance 117.7 is under 128, so the pixel is black, and the bitmap stays 60 wide.
    assertEquals(Color.BLACK, shown(selectedImage()).getPixel(30, 20));
    assertEquals(60, shown(selectedImage()).getWidth());
    effect(0);
    assertEquals(PHOTO, shown(selectedImage()).getPixel(30, 20));
  }

  /** Drags the slider's thumb through the given positions, as a finger does, and lifts it. */
  void drag(int... positions) {
    // Runs pending main-thread work such as layout, so the bar's width and padding are real before
    // positions are turned into x.
    ShadowLooper.idleMainLooper();
    SeekBar bar = (SeekBar) editor.findViewById(R.id.seekbar);
    int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
    int action = MotionEvent.ACTION_DOWN;
    float x = 0;
    for (int position : positions) {
      // A linear map from progress to the track: position × track / max pixels from the left
      // padding, rounded.
      x = bar.getPaddingLeft() + Math.round(position * track / (float) bar.getMax());
      // The first position presses, the rest move, and the finger lifts at the last x.
      bar.dispatchTouchEvent(touch(action, x, bar.getHeight() / 2f));
      action = MotionEvent.ACTION_MOVE;
    }
    bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, bar.getHeight() / 2f));
    assertEquals(positions[positions.length - 1], bar.getProgress());
  }

  @Test
  public void sliderShowsWhereTheDragStopsAndOkKeepsIt() throws Exception {
    placePhoto(PHOTO);
    SeekBar seekBar = (SeekBar) editor.findViewById(R.id.seekbar);
    int light = Color.rgb(200, 200, 200);
    effect(5);
    assertEquals(View.VISIBLE, editor.effectLayout.getVisibility());
    // Effect 5 opens the slider at 101.
    assertEquals(101, seekBar.getProgress());
    // Stepping by 5 up to 131 lifts the light gray from 200 by 30, to about 230.
    drag(101, 106, 111, 116, 121, 126, 131);
    int stepped = filtered(light);
    assertNear(Color.rgb(230, 230, 230), stepped);
    drag(131, 116, 101);
    // Back at 101 the gray is exact again, so the filter follows the thumb's position rather than
    // adding up each step.
    assertEquals(light, filtered(light));
    drag(101, 131);
    // One jump to 131 gives the same result as the steps.
    assertEquals(stepped, filtered(light));

    int kept = filtered(PHOTO);
    // OK hides the panel and keeps the filter.
    editor.findViewById(R.id.effectOkBtn).performClick();
    assertEquals(View.GONE, editor.effectLayout.getVisibility());
    assertEquals(kept, filtered(PHOTO));
    effect(4);
    // Effect 4 starts its slider at 181 and leaves the kept filter as it was.
    assertEquals(181, seekBar.getProgress());
    assertEquals(kept, filtered(PHOTO));
    effect(6);
    assertEquals(101, seekBar.getProgress());
    drag(101, 51);
    // On top of the kept +30, 200 becomes 230, and moving 50 below the start halves the contrast
    // about 128: 128 + 0.5 × 102 = 179, or 0xB3. This shows kept adjustments act first.
    assertNear(Color.rgb(0xB3, 0xB3, 0xB3), filtered(light));

    effect(0);
    // Reset also clears what OK kept.
    assertNull(selectedImage().getColorFilter());
    effect(4);
    // 120 past 181 turns red until green dominates.
    drag(181, 181 + 120);
    int hue = filtered(Color.RED);
    assertTrue(Color.green(hue) > Color.red(hue) && Color.green(hue) > Color.blue(hue));
    effect(0);
    effect(6);
    drag(101, 1);
    // Contrast at the bottom makes every channel 128.
    assertNear(Color.rgb(128, 128, 128), filtered(PHOTO));
    effect(0);
    effect(7);
    drag(101, 1);
    int gray = filtered(PHOTO);
    // Saturation at the bottom leaves a gray.
    assertEquals(Color.red(gray), Color.blue(gray));
  }

  @Test
  public void addMoreHandsTheEditedImageBack() throws Exception {
    placePhoto(PHOTO);
    editor.findViewById(R.id.addMoreImageBtn).performClick();
    // The result is code 10 with the photo as a Bitmap extra, and then the editor finishes.
    assertEquals(10, shadowOf(editor).getResultCode());
    Bitmap handed = shadowOf(editor).getResultIntent().getParcelableExtra("BITMAP_IMAGE");
    assertEquals(PHOTO, handed.getPixel(30, 20));
    assertTrue(editor.isFinishing());
  }

  @Test
  public void editSurvivesRecreate() throws Exception {
    // Recreated before any photo is placed, the editor keeps the help image.
    editor = controller.recreate().get();
    assertTrue(editor.isPlaceholder);
    placePhoto(PHOTO);
    effect(1);
    effect(5);
    // The edits to carry over are effect 1, brightness +30 kept with OK, and a (30, 40) drag.
    drag(101, 131);
    editor.findViewById(R.id.effectOkBtn).performClick();
    selectedImage().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
    selectedImage().dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 50));
    int edited = filtered(PHOTO);
    Bundle state = new Bundle();
    controller.saveInstanceState(state);
    Parcel parcel = Parcel.obtain();
    // Writes the saved bundle out the way the system does, in order to measure it.
    state.writeToParcel(parcel, 0);
    // The saved state goes through a binder buffer of 1 MB, shared with other calls.
    assertTrue(parcel.dataSize() < 100 * 1024);

    editor = controller.recreate().get();

    // After recreate the photo, the combined filter, the move and the frame are all back.
    assertFalse(editor.isPlaceholder);
    assertEquals(PHOTO, shown(selectedImage()).getPixel(30, 20));
    assertEquals(edited, filtered(PHOTO));
    Matrix moved = new Matrix();
    moved.setTranslate(30, 40);
    assertEquals(moved, selectedImage().getImageMatrix());
    assertEquals(FRAME_COLOR, shown((ImageView) editor.findViewById(R.id.frameImage)).getPixel(5, 2));
  }

  @Test
  public void menuOpensTheGalleryAndHelpScreens() {
    // RoboMenu is a menu that onCreateOptionsMenu can fill without a window.
    android.view.Menu menu = new org.robolectric.fakes.RoboMenu(editor);
    editor.onCreateOptionsMenu(menu);
    assertEquals("Gallery", menu.getItem(0).getTitle());
    // Item 0 starts GalleryActivity and item 1 starts HelpActivity, each as a plain start.
    editor.onOptionsItemSelected(menu.getItem(0));
    assertEquals(GalleryActivity.class.getName(),
        shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    assertEquals("Help", menu.getItem(1).getTitle());
    editor.onOptionsItemSelected(menu.getItem(1));
    assertEquals(HelpActivity.class.getName(),
        shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
  }
}
