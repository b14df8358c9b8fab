/*
 * Robolectric tests for the frame picker, driven from the editor's frame button. A grid cell is
 * clicked and the result is checked in the editor, on disk or in a dialog. For a frame that is not
 * yet on disk, row 1 of the static ImageUrls.imageTable is pointed at a local HttpServer, and
 * restore() puts the row back after every test. pickFrame runs AsyncTask work inline and then
 * idles the main looper, so downloads and their UI results are done before any assert runs. The
 * last test checks FrameParser on hand-written XML and on the bundled asset.
 */
package com.cyriria.naturalframephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyriria.images.ImageUrls;
import com.cyriria.model.Frame;
import com.cyriria.utils.FrameParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;

public class FrameActivityTest extends EditorTestBase {

  /**
   * A copy of the shared static row, taken per test instance, so restore() can undo the
   * replacement done in the download test.
   */
  private final String[] row2 = ImageUrls.imageTable[1].clone();
  /**
   * Only the download test creates this, so it stays null elsewhere.
   */
  private HttpServer server;

  @After
  public void restore() {
    // imageTable is static and outlives the test, so without this later tests would fetch from a
    // stopped server.
    ImageUrls.imageTable[1] = row2;
    if (server != null) server.stop(0);
  }

  /**
   * Asks the adapter for a fresh view (null convertView), so the cell reflects the adapter's
   * current state rather than a recycled on-screen view.
   */
  static ViewGroup cell(FrameActivity frames, int position) {
    GridView grid = (GridView) frames.findViewById(R.id.frame);
    return (ViewGroup) grid.getAdapter().getView(position, null, grid);
  }

  /** The frame picker from the frame button, with the download task run on the spot. */
  FrameActivity pickFrame(int position) {
    // Background work then runs synchronously on the calling thread; without it the download would
    // still be pending when the asserts run.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    editor.findViewById(R.id.selectFrameBtn).performClick();
    return answer(FrameActivity.class, frames -> {
      clickCell(frames, position);
      // Runs posted main-looper work such as the task's completion and dialog changes.
      shadowOf(Looper.getMainLooper()).idle();
    });
  }

  @Test
  public void storedFrameGoesBackToTheEditorScaled() throws Exception {
    frame("1.png");
    FrameActivity frames = pickFrame(0);

    assertEquals(199, ((GridView) frames.findViewById(R.id.frame)).getAdapter().getCount());
    // A cell for a frame already on disk holds one child, while one still to download holds two;
    // cell 1 drops to one child after its download in the next test.
    assertEquals(1, cell(frames, 0).getChildCount());
    assertEquals(2, cell(frames, 1).getChildCount());
    Bitmap shown = shown((ImageView) editor.findViewById(R.id.frameImage));
    assertEquals(FRAME_COLOR, shown.getPixel(5, 2));
    // The frame is scaled so its height equals the display height.
    assertEquals(editor.getWindowManager().getDefaultDisplay().getHeight(), shown.getHeight());
    assertNull(shown(selectedImage()));
    assertFalse(editor.isPlaceholder);
  }

  @Test
  public void missingFrameIsDownloadedWithItsThumbnail() throws Exception {
    final byte[] image = pngBytes(Color.RED);
    // Port 0 lets the system pick a free port, read back below to build the URLs.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // The exact length is sent so the client reads the whole PNG.
      exchange.sendResponseHeaders(200, image.length);
      exchange.getResponseBody().write(image);
      exchange.close();
    });
    server.start();
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    // The row is a file name and then two URLs, so both the thumbnail and the full image of entry
    // 1 come from the local server.
    ImageUrls.imageTable[1] = new String[] {"2.png", base + "/s144/2.png", base + "/s1024/2.png"};
    NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    // Sets the type name read by getTypeName, so the network reports itself as WIFI.
    ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
    shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);

    FrameActivity frames = pickFrame(1);

    assertTrue(frames.isFinishing());
    // The thumbnail is stored under framesDir/thumbs next to the frame.
    assertTrue(new File(Frame.framesDir(), "thumbs/2.png").exists());
    assertEquals(Color.RED, shown((ImageView) editor.findViewById(R.id.frameImage)).getPixel(5, 5));
    // A second pick of the same cell now finds the thumbnail on disk, so the cell holds one child
    // showing the downloaded image.
    FrameActivity again = pickFrame(1);
    ViewGroup cell = cell(again, 1);
    assertEquals(1, cell.getChildCount());
    assertEquals(Color.RED, shown((ImageView) cell.getChildAt(0)).getPixel(5, 5));
  }

  @Test
  public void withoutNetworkTheFailureDialogShowsAndNothingIsWritten() {
    ConnectivityManager connectivity =
        (ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no network, the download can't start.
    shadowOf(connectivity).clearAllNetworks();

    FrameActivity frames = pickFrame(1);

    assertFalse(frames.isFinishing());
    // The static progress dialog must be dismissed after the failure.
    assertFalse(FrameActivity.progressDialog.isShowing());
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Internet connection fail. Can't download frame",
        dialog.getListView().getAdapter().getItem(0));
    // A failed download must not leave a partial frame file.
    assertFalse(new File(Frame.framesDir(), "2.png").exists());
  }

  static byte[] pngBytes(int color) {
    Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // PNG is lossless, so the quality argument has no effect here.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  @Test
  public void parserMatchesTagsIgnoringCaseAndSkipsWhitespace() {
    // The input mixes tag case, puts whitespace text between elements, adds an unknown <other> tag
    // and gives the second frame only a big image.
    ArrayList frames = FrameParser.parseFrames(FrameParser.parseXml("<frames count=\"2\">\n  "
        + "<frame><ID>7</ID> <Image_Big>7.png</Image_Big>\n<IMAGE_SMALL>thumbs/7.png</IMAGE_SMALL>"
        + "<other>x</other></frame>\n  <frame><image_big>8.png</image_big></frame>\n</frames>"));
    assertEquals(2, frames.size());
    assertEquals(Frame.framesDir() + "/7.png", ((Frame) frames.get(0)).getFramePath());
    assertEquals(Frame.framesDir() + "/thumbs/7.png", ((Frame) frames.get(0)).getThumbnailPath());
    assertEquals(Frame.framesDir() + "/8.png", ((Frame) frames.get(1)).getFramePath());
    // The bundled asset must also parse.
    assertNotNull(FrameParser.parseXml(FrameParser.readAssetXml(editor.getAssets())));
  }
}
