/*
 * Lists the image files saved in the app's folder on external storage and pages through them in a
 * ViewPager. Buttons move between pages, and share, view, set as wallpaper or delete the page
 * shown. The files list is the shared state: the adapter, the page listener, currentFile and the
 * delete handler all index it by the pager's current item. Delete removes the file from disk and
 * from the list, then sets a new adapter built from the same list. An ad is requested at the end
 * of onCreate.
 */
package com.cyriria.naturalframephoto;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.cyriria.naturalframephoto.gallery.FileGalleryAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class GalleryActivity extends Activity {

  ViewPager galleryViewer;
  private ImageButton galleryPreBtn;
  private ImageButton galleryNextBtn;
  private ImageButton galleryShareBtn;
  private ImageButton galleryViewBtn;
  private ImageButton galleryWallpaperBtn;
  private ImageButton galleryDeleteBtn;
  /**
   * Filled in onCreate and shortened by delete, which then resets the adapter so that pager
   * positions stay indexes into this list.
   */
  ArrayList files = null;

  /***
   * load all images that saved by user.
   * @return list images.
   */
  private ArrayList loadImageFiles() {
    ArrayList imageFiles = new ArrayList();

    String folderPath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/datas/cyriria_natural_frames";
    File filesDir = new File(folderPath);
    
    // mkdir makes only the last folder, so it fails when the datas parent is absent; listFiles
    // then returns null, which is handled below.
    if (!filesDir.exists()) {
    	filesDir.mkdir();
    }

    File[] fileArr=filesDir.listFiles();
    // the folder may be missing, e.g. when it could not be created
    if (fileArr == null) {
      return imageFiles;
    }

    // A name is kept only when it ends in one of the listed extensions in all lower or all upper
    // case, so photo.Jpg is skipped. Entries come in listFiles order, with no sorting.
    for(int i=0;i<fileArr.length;i++){
      // Check if the file is an image
		if (fileArr[i].getName().endsWith(".png")
				|| fileArr[i].getName().endsWith(".PNG")
				|| fileArr[i].getName().endsWith(".jpg")
				|| fileArr[i].getName().endsWith(".JPG")
				|| fileArr[i].getName().endsWith(".jpeg")
				|| fileArr[i].getName().endsWith(".JPEG")
				|| fileArr[i].getName().endsWith(".gif")
				|| fileArr[i].getName().endsWith(".GIF")
				)
        {
        System.out.println("image names =" + fileArr[i].getName());
        imageFiles.add(fileArr[i]);
      }
    }
    return imageFiles;
  }

  /**
   * The file of the page shown, or null with the empty-gallery toast.
   */
  private File currentFile() {
    if (files.isEmpty()) {
      Toast.makeText(getApplicationContext(), "Gallery list is empty." , Toast.LENGTH_SHORT).show();
      return null;
    }
    // The current item is an index into files, because the adapter is built from this same list.
    return (File) files.get(galleryViewer.getCurrentItem());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.gallery_activity);
    
    files = loadImageFiles();
    
    //reference ui variables and load data from storage.
    galleryViewer = (ViewPager) findViewById(R.id.gallery_viewer);
    galleryPreBtn = (ImageButton) findViewById(R.id.galleryPreBtn);
    galleryNextBtn = (ImageButton) findViewById(R.id.galleryNextBtn);
    galleryShareBtn = (ImageButton) findViewById(R.id.galleryShareBtn);
    galleryViewBtn = (ImageButton) findViewById(R.id.galleryViewBtn);
    galleryWallpaperBtn = (ImageButton) findViewById(R.id.galleryWallpaperBtn);
    galleryDeleteBtn = (ImageButton) findViewById(R.id.galleryDeleteBtn);

    FileGalleryAdapter adapter = new FileGalleryAdapter(files);
    galleryViewer.setAdapter(adapter);
    galleryViewer.setCurrentItem(0);
    galleryViewer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // Position 0 is checked first, so on a single page previous is disabled and next is
        // enabled.
        if (position == 0) {
          galleryPreBtn.setEnabled(false);
          galleryNextBtn.setEnabled(true);
        } else if (position == files.size() - 1) {
          galleryPreBtn.setEnabled(true);
          galleryNextBtn.setEnabled(false);
        } else {
          galleryPreBtn.setEnabled(true);
          galleryNextBtn.setEnabled(true);
        }
      }

      @Override
      public void onPageScrollStateChanged(int i) {
      }
    });

    //handle onclick event on previous button
    galleryPreBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (galleryPreBtn.isEnabled()) {
          galleryViewer.setCurrentItem(galleryViewer.getCurrentItem() - 1);
        }
      }
    });

    //handle onclick event on next button
    galleryNextBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (galleryNextBtn.isEnabled()) {
          galleryViewer.setCurrentItem(galleryViewer.getCurrentItem() + 1);
        }
      }
    });

    galleryShareBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        File imageFile = currentFile();
        if (imageFile != null) {
          // The file Uri goes in EXTRA_STREAM, and the chooser lets the user pick the receiving
          // app.
          Intent intent = new Intent(Intent.ACTION_SEND);
          intent.setType("image/*");
          intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
          startActivity(Intent.createChooser(intent, "Share image"));
        }
      }
    });

    galleryViewBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        File imageFile = currentFile();
        if (imageFile != null) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setDataAndType(Uri.fromFile(imageFile), "image/*");
          startActivity(intent);
        }
      }
    });

    galleryWallpaperBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        File imageFile = currentFile();
        if (imageFile != null) {
          try {
            // Only an IOException from setBitmap is caught, and it is only logged; the user sees
            // no message.
            WallpaperManager.getInstance(GalleryActivity.this).setBitmap(
                BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
          } catch (IOException e) {
            Log.e("WALLPAPER", e.getMessage(), e);
          }
        }
      }
    });


    galleryDeleteBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        
        // The index is read before the empty check, and an empty list gets the toast instead. A
        // fresh adapter built from the shortened list makes the pager rebuild its pages.
        int imageIndex = galleryViewer.getCurrentItem();
        if (!files.isEmpty()) {
        
        	if(files.size() !=0){
        		File imageFile =(File) files.get(imageIndex);
        		
        		if (imageFile != null) {
        			imageFile.delete();
        			files.remove(imageIndex);
        			FileGalleryAdapter newAdapter = new FileGalleryAdapter(files);
        			galleryViewer.setAdapter(newAdapter);
        			
        		}
        	}
        	
        } else {
        	Toast.makeText(getApplicationContext(), "Gallery list is empty." , Toast.LENGTH_SHORT).show();
        }
      }
    });
    
    // Look up the AdView as a resource and load a request.
    AdView adView = (AdView)this.findViewById(R.id.adView_gallery);
    // The ad is requested once, after every button has been wired.
    adView.loadAd(new AdRequest());
  }

}
