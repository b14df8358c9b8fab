/*
 * Robolectric tests for saving and browsing framed photos. The save test follows the editor's save
 * button into SaveFrameActivity. It then checks the JPEG written to the app folder, the toast and
 * the MediaStore insert. The gallery tests seed the app folder, start GalleryActivity and press
 * its buttons. Each test sets the gallery field before pager() and click() use it, so those
 * helpers fail if called first.
 */
package com.cyriria.naturalframephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class GalleryActivityTest extends EditorTestBase {

  @Test
  public void saveWritesTheFramedPhotoIntoTheAppFolderAndMediaStore() throws Exception {
    placePhoto(Color.RED);
    editor.findViewById(R.id.saveBtn).performClick();
    // The started intent is passed to buildActivity, so SaveFrameActivity gets the same extras the
    // editor sent.
    Intent started = shadowOf(editor).getNextStartedActivity();
    assertEquals(SaveFrameActivity.class.getName(), started.getComponent().getClassName());
    SaveFrameActivity save = Robolectric.buildActivity(SaveFrameActivity.class, started).setup().get();
    save.findViewById(R.id.saveConfirmBtn).performClick();

    // Only .jpeg files count, so files of other types in the folder don't affect the check.
    File[] saved = appDir().listFiles((dir, name) -> name.endsWith(".jpeg"));
    assertEquals(1, saved.length);
    assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getAbsolutePath()));
    Bitmap image = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
    // JPEG is lossy, so colours are compared loosely: (30, 36) lies inside the photo, (30, 3) near
    // the top edge under the frame.
    assertNear(Color.RED, image.getPixel(30, 36));
    assertNear(FRAME_COLOR, image.getPixel(30, 3));
    ShadowContentResolver.InsertStatement insert =
        shadowOf(save.getContentResolver()).getInsertStatements().get(0);
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
    assertEquals(saved[0].getAbsolutePath(), insert.getContentValues().get(MediaStore.MediaColumns.DATA));
  }

  GalleryActivity gallery;

  ViewPager pager() {
    return (ViewPager) gallery.findViewById(R.id.gallery_viewer);
  }

  void click(int id) {
    ((ImageButton) gallery.findViewById(id)).performClick();
  }

  @Test
  public void galleryPagesThroughSavedImagesAndDeletes() throws Exception {
    // Only a.jpeg and b.png may be listed; the subfolder image and the .txt file must be skipped,
    // giving the count of 2.
    File a = png(new File(appDir(), "a.jpeg"), 10, 10, Color.RED);
    png(new File(appDir(), "b.png"), 10, 10, Color.GREEN);
    png(new File(appDir(), "temp/temp.png"), 10, 10, Color.BLUE);
    png(new File(appDir(), "notes.txt"), 10, 10, Color.BLUE);
    gallery = Robolectric.setupActivity(GalleryActivity.class);
    assertEquals(2, pager().getAdapter().getCount());

    // Previous on the first page keeps it at 0.
    click(R.id.galleryPreBtn);
    assertEquals(0, pager().getCurrentItem());
    click(R.id.galleryNextBtn);
    // The second Next is past the end, so the pager stays on page 1 and Next is disabled.
    click(R.id.galleryNextBtn);
    assertEquals(1, pager().getCurrentItem());
    assertFalse(gallery.findViewById(R.id.galleryNextBtn).isEnabled());
    click(R.id.galleryPreBtn);
    assertEquals(0, pager().getCurrentItem());

    // The test doesn't fix the list order, so the current file is read from the activity and the
    // wallpaper colour is chosen to match it.
    File current = (File) gallery.files.get(0);
    click(R.id.galleryShareBtn);
    // The share intent sits inside EXTRA_INTENT of the started intent, as with a chooser.
    Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals("image/*", share.getType());
    assertEquals(Uri.fromFile(current), share.getParcelableExtra(Intent.EXTRA_STREAM));
    click(R.id.galleryViewBtn);
    Intent view = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(Uri.fromFile(current), view.getData());
    click(R.id.galleryWallpaperBtn);
    Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(gallery))
        .getBitmap(WallpaperManager.FLAG_SYSTEM);
    assertEquals(current.equals(a) ? Color.RED : Color.GREEN, wallpaper.getPixel(5, 5));

    // Delete removes the file from disk and from the pager.
    click(R.id.galleryDeleteBtn);
    assertFalse(current.exists());
    assertEquals(1, pager().getAdapter().getCount());
  }

  @Test
  public void emptyGalleryButtonsSayTheListIsEmpty() {
    gallery = Robolectric.setupActivity(GalleryActivity.class);
    int[] buttons = {R.id.galleryShareBtn, R.id.galleryViewBtn, R.id.galleryWallpaperBtn,
        R.id.galleryDeleteBtn};
    for (int id : buttons) {
      // Cleared each round so a toast from the previous button can't satisfy the assert.
      ShadowToast.reset();
      click(id);
      assertEquals("Gallery list is empty.", ShadowToast.getTextOfLatestToast());
    }
    // No button may start an activity on an empty list.
    assertEquals(null, shadowOf(gallery).getNextStartedActivity());
  }
}
