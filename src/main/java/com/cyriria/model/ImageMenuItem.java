/*
 * Pairs a drawable resource id with a label; both are set once in the constructor and only read
 * afterwards.
 */
package com.cyriria.model;

/**
 * One row of the image source dialog: an icon resource and its label.
 */
public class ImageMenuItem {

  private int iconResId;
  private String label;

  public ImageMenuItem(int iconResId, String label) {
    this.iconResId = iconResId;
    this.label = label;
  }

  public int getIconResId() {
    return iconResId;
  }

  public String getLabel() {
    return label;
  }
}
