/*
 * Builds colour adjustments into an Android ColorMatrix and rewrites bitmaps pixel by pixel. The
 * ColorMatrix methods only change the matrix they are given. The apply* filters use pixelsOf to
 * read the source into one row-major int array. They replace each ARGB value while copying its
 * alpha, then write the array into a fresh bitmap with bitmapOf, so the source bitmap is only
 * read. Every adjust* call post-concatenates, so adjustments take effect in the order they are
 * called.
 */
package com.cyriria.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;

/**
 * The editor's effects: a colour preset and slider adjustments for ColorMatrix, and four filters
 * that return a new bitmap of the same size with changed pixels. Alpha is always kept.
 */
public class ImageFilters {

  /** Relative luminance weights of red, green and blue. */
  private static final float LUM_R = 0.213f;
  /**
   * The three weights sum to 1.0. This keeps a gray a gray under the hue matrix and lets filter
   * four compare luminance against the middle of 0..255.
   */
  private static final float LUM_G = 0.715f;
  private static final float LUM_B = 0.072f;

  /**
   * Sets a warm, faded colour preset: reds lifted, blues lowered, a little colour mixed across.
   */
  public static void applyColorEffect(ColorMatrix cm) {
    // The rows give new red, green, blue and alpha, and each row's fifth entry is an offset in
    // 0..255 units. A mid gray 128 becomes about (164, 139, 104). Results outside 0..255 are
    // clamped when the filter draws.
    cm.set(new float[] {
        1.1f, 0.1f, 0.0f, 0, 10,
        0.05f, 0.95f, 0.05f, 0, 5,
        0.0f, 0.1f, 0.75f, 0, -5,
        0, 0, 0, 1, 0 });
  }

  /**
   * Filter one: the negative, each colour channel becomes 255 minus itself.
   */
  public static Bitmap applyFilterOne(Bitmap src) {
    int[] pixels = pixelsOf(src);
    for (int i = 0; i < pixels.length; i++) {
      int p = pixels[i];
      // For example, (200, 100, 50) becomes (55, 155, 205), and applying the filter twice gives
      // the original back.
      pixels[i] = Color.argb(Color.alpha(p), 255 - Color.red(p), 255 - Color.green(p),
          255 - Color.blue(p));
    }
    return bitmapOf(src, pixels);
  }

  /**
   * Filter two: posterize, each channel falls to one of four levels (0, 85, 170, 255).
   */
  public static Bitmap applyFilterTwo(Bitmap src) {
    int[] pixels = pixelsOf(src);
    for (int i = 0; i < pixels.length; i++) {
      int p = pixels[i];
      // Integer division picks the band first: 200 / 64 = 3 gives 255, 100 / 64 = 1 gives 85 and
      // 50 / 64 = 0 gives 0. So 0..63, 64..127, 128..191 and 192..255 map to the four levels.
      pixels[i] = Color.argb(Color.alpha(p), Color.red(p) / 64 * 85, Color.green(p) / 64 * 85,
          Color.blue(p) / 64 * 85);
    }
    return bitmapOf(src, pixels);
  }

  /**
   * Filter three: a vignette. A pixel is darkened by strength percent times the square of its
   * distance from the centre relative to the corner's, so the centre stays and the corners darken
   * by strength percent.
   */
  public static Bitmap applyFilterThree(Bitmap src, float strength) {
    int width = src.getWidth();
    int height = src.getHeight();
    int[] pixels = pixelsOf(src);
    // For even sizes the centre lies between pixels. On 60 x 40 it is (29.5, 19.5), and maxDist,
    // the squared distance to pixel (0, 0), is 1250.5.
    float cx = (width - 1) / 2f;
    float cy = (height - 1) / 2f;
    float maxDist = cx * cx + cy * cy;
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        // maxDist is zero only for a 1 x 1 bitmap, where the guard avoids 0 / 0. dist runs from 0
        // at the centre to 1 at each corner pixel.
        float dist = maxDist == 0 ? 0 : ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / maxDist;
        // At a corner the factor is 1 - strength / 100, so a strength of 72 turns (200, 100, 50)
        // into (56, 28, 14). The int casts below truncate rather than round.
        float factor = 1 - strength / 100f * dist;
        int p = pixels[y * width + x];
        pixels[y * width + x] = Color.argb(Color.alpha(p), (int) (Color.red(p) * factor),
            (int) (Color.green(p) * factor), (int) (Color.blue(p) * factor));
      }
    }
    return bitmapOf(src, pixels);
  }

  /**
   * Filter four: black and white, a pixel whose luminance is at least 128 turns white, any other
   * black.
   */
  public static Bitmap applyFilterFour(Bitmap src) {
    int[] pixels = pixelsOf(src);
    for (int i = 0; i < pixels.length; i++) {
      int p = pixels[i];
      // For (200, 100, 50) this gives 42.6 + 71.5 + 3.6 = 117.7, which is below 128, so the pixel
      // turns black.
      float lum = LUM_R * Color.red(p) + LUM_G * Color.green(p) + LUM_B * Color.blue(p);
      int level = lum >= 128 ? 255 : 0;
      pixels[i] = Color.argb(Color.alpha(p), level, level, level);
    }
    return bitmapOf(src, pixels);
  }

  /**
   * Rotates the hue by degrees (-180 to 180) about the luminance axis, keeping a gray a gray.
   */
  public static void adjustHue(ColorMatrix cm, float degrees) {
    // The value is clamped first, so 270 acts as 180, and zero leaves the matrix as it is.
    float value = Math.max(-180f, Math.min(180f, degrees));
    if (value == 0) {
      return;
    }
    double radians = Math.toRadians(value);
    float cos = (float) Math.cos(radians);
    float sin = (float) Math.sin(radians);
    // The weights sum to 1 and the sin terms of each row cancel (0.143 + 0.140 - 0.283 = 0), so
    // every row sums to 1 and (v, v, v) maps to itself. At 0 degrees the matrix is the identity.
    cm.postConcat(new ColorMatrix(new float[] {
        LUM_R + cos * (1 - LUM_R) - sin * LUM_R, LUM_G - cos * LUM_G - sin * LUM_G,
        LUM_B - cos * LUM_B + sin * (1 - LUM_B), 0, 0,
        LUM_R - cos * LUM_R + sin * 0.143f, LUM_G + cos * (1 - LUM_G) + sin * 0.140f,
        LUM_B - cos * LUM_B - sin * 0.283f, 0, 0,
        LUM_R - cos * LUM_R - sin * (1 - LUM_R), LUM_G - cos * LUM_G + sin * LUM_G,
        LUM_B + cos * (1 - LUM_B) + sin * LUM_B, 0, 0,
        0, 0, 0, 1, 0 }));
  }

  /**
   * Adds value (-100 to 100) to each colour channel.
   */
  public static void adjustBrightness(ColorMatrix cm, int value) {
    // The offset is in channel units, so a value of 30 moves 200 to 230.
    float offset = clamp(value);
    cm.postConcat(new ColorMatrix(new float[] {
        1, 0, 0, 0, offset,
        0, 1, 0, 0, offset,
        0, 0, 1, 0, offset,
        0, 0, 0, 1, 0 }));
  }

  /**
   * Scales each colour channel about the middle level 128 by 1 + value / 100 (value -100 to 100),
   * so -100 gives flat gray and 100 doubles the contrast.
   */
  public static void adjustContrast(ColorMatrix cm, int value) {
    float scale = 1 + clamp(value) / 100f;
    // The output is 128 + scale × (c - 128), so 128 itself never moves. At value -50, 230 becomes
    // 128 + 0.5 × 102 = 179.
    float offset = 128 * (1 - scale);
    cm.postConcat(new ColorMatrix(new float[] {
        scale, 0, 0, 0, offset,
        0, scale, 0, 0, offset,
        0, 0, scale, 0, offset,
        0, 0, 0, 1, 0 }));
  }

  /**
   * Multiplies the saturation by 1 + value / 100 (value -100 to 100), so -100 gives grays.
   */
  public static void adjustSaturation(ColorMatrix cm, int value) {
    ColorMatrix saturation = new ColorMatrix();
    // setSaturation(0) maps every colour to its gray, 1 leaves colours unchanged and 2 doubles the
    // saturation.
    saturation.setSaturation(1 + clamp(value) / 100f);
    cm.postConcat(saturation);
  }

  private static float clamp(int value) {
    // Returned as a float so callers divide without integer truncation: -30 / 100f is -0.3.
    return Math.max(-100, Math.min(100, value));
  }

  private static int[] pixelsOf(Bitmap src) {
    // The array holds width × height ARGB values row by row. The stride equals the width, so rows
    // do not overlap.
    int[] pixels = new int[src.getWidth() * src.getHeight()];
    src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
    return pixels;
  }

  private static Bitmap bitmapOf(Bitmap src, int[] pixels) {
    // The result is always ARGB_8888 whatever the source's config, and it is mutable, which
    // setPixels needs.
    Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
    result.setPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
    return result;
  }
}
