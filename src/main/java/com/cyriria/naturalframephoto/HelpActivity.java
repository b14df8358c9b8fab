/*
 * Shows the help images in a ViewPager with previous and next buttons. The page listener enables
 * the buttons by position: previous is off on the first page, next is off on the last, and both
 * are on in between. Each button moves one page and acts only while enabled.
 */
package com.cyriria.naturalframephoto;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.cyriria.naturalframephoto.gallery.ResourceGalleryAdapter;

public class HelpActivity extends Activity {

  ViewPager helpViewer;
  private ImageButton helpPreBtn;
  private ImageButton helpNextBtn;

  /**
   * Pages follow this array's order, and the listener's last-page test uses its length, so adding
   * an image needs no other change.
   */
  private Integer[] helpImages = {
      R.drawable.help,
      R.drawable.help1,
      R.drawable.help2,
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.help_activity);

    //reference ui variables.
    helpViewer = (ViewPager) findViewById(R.id.helpViewer);
    helpPreBtn = (ImageButton) findViewById(R.id.helpPreBtn);
    helpNextBtn = (ImageButton) findViewById(R.id.helpNextBtn);

    ResourceGalleryAdapter adapter = new ResourceGalleryAdapter(helpImages);
    helpViewer.setAdapter(adapter);
    helpViewer.setCurrentItem(0);
    // setCurrentItem(0) runs before this listener is set, so the buttons keep the layout's enabled
    // state until the first page change.
    helpViewer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        if (position == 0) {
          helpPreBtn.setEnabled(false);
          helpNextBtn.setEnabled(true);
        } else if (position == helpImages.length - 1) {
          helpPreBtn.setEnabled(true);
          helpNextBtn.setEnabled(false);
        } else {
          helpPreBtn.setEnabled(true);
          helpNextBtn.setEnabled(true);
        }
      }

      @Override
      public void onPageScrollStateChanged(int i) {
      }
    });

    //handle onclick event on previous button
    helpPreBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (helpPreBtn.isEnabled()) {
          helpViewer.setCurrentItem(helpViewer.getCurrentItem() - 1);
        }
      }
    });

    //handle onclick event on next button
    helpNextBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (helpNextBtn.isEnabled()) {
          helpViewer.setCurrentItem(helpViewer.getCurrentItem() + 1);
        }
      }
    });
  }
}
