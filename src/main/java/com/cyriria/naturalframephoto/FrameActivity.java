/*
 * Lets the user pick a frame from a grid built from a frame list in an asset XML, and hands the
 * chosen frame's file back to the caller. Each tap either returns at once, when the frame's large
 * image already exists, or shows a progress dialog and starts an AssetLoader task for it. The
 * dialog sits in a static field so the screen that started this one can dismiss it when its result
 * arrives.
 */
package com.cyriria.naturalframephoto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyriria.model.Frame;
import com.cyriria.utils.FrameParser;
import com.cyriria.naturalframephoto.gallery.ThumbnailAdapter;

import java.io.File;
import java.util.ArrayList;

public class FrameActivity extends Activity {

  private GridView frameGrid;
  ArrayList frames = new ArrayList();
  String framesDir;
  /**
   * Static so that EditorActivity's request 3 branch can dismiss it after this screen has
   * finished; it holds the most recent dialog shown here.
   */
  public static ProgressDialog progressDialog;
  private AssetManager assets;
  boolean isLoaded = false;

  Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      progressDialog = ProgressDialog.show(FrameActivity.this, "", "Please wait...");
    }
  };


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.frame_grid_activity);
    assets = getAssets();
    frames = FrameParser.parseFrames(FrameParser.parseXml(FrameParser.readAssetXml(assets)));
    
    framesDir = Frame.framesDir();
    
    frameGrid = (GridView) findViewById(R.id.frame);
    frameGrid.setAdapter(new ThumbnailAdapter(this, assets, frames));
    frameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Frame entry = (Frame) frames.get(position);

        // The large image decides the branch. When it is missing, it is loaded in the background
        // with the dialog up; when it is present, its path goes back at once.
        if (!AssetLoader.isExistFrame(entry.getImageBig())) {
          progressDialog = ProgressDialog.show(FrameActivity.this, "", "Please wait...");

          // Perform the operation here.
          String uriFrame = framesDir + "/" + entry.getImageBig();
          String uriFrameThumb = entry.getThumbnailPath();
          System.out.println("ffff1 =="+uriFrame);
          System.out.println("ffff1 =="+uriFrameThumb);
          executeTask(entry.getImageBig(),uriFrameThumb);

        } else {
          Intent intentback = new Intent();
          String uri = framesDir + "/" + entry.getImageBig();
          Uri frameImageUri = Uri.fromFile(new File(uri));
          System.out.println("ffffff =="+uri);
          intentback.putExtra("URI", frameImageUri );
          // Result code 3 is not RESULT_CANCELED, so EditorActivity lets it through to its request
          // 3 branch, which reads the URI extra.
          setResult(3, intentback);
          finish();
        }
      }
    });
  }

  /**
   * The loader gets the thumbnail path twice: once with the activity, and once among its execute
   * arguments after the frame name.
   */
  final void executeTask(String frameName, String uriFrameThumb) {
    AssetLoader task = new AssetLoader(FrameActivity.this,uriFrameThumb);
    task.execute(frameName, uriFrameThumb);
  }

}
