/*
 * Stand-in for the ad service's banner view, which no registry serves. It holds only what
 * GalleryActivity and gallery_activity.xml use, shows nothing and loads no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

  /**
   * Hands attrs only to View, so ad size and unit attributes in the layout are not read, unlike
   * the library's AdView, which takes them from these attributes.
   */
  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void loadAd(AdRequest request) {
  }
}
