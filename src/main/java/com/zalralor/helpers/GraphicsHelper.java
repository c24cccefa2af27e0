package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap work for the detail screens' headers.
 */
public class GraphicsHelper {

  private GraphicsHelper() {}

  /**
   * Crops the region of width x height at (x, y), kept inside the source, and blurs it with a box
   * blur of the given radius, across and then down.
   */
  public static Bitmap blur(Context context, Bitmap source, int radius, int width, int height, int x, int y) {
    x = Math.min(Math.max(x, 0), source.getWidth() - 1);
    y = Math.min(Math.max(y, 0), source.getHeight() - 1);
    int w = Math.max(1, Math.min(width, source.getWidth() - x));
    int h = Math.max(1, Math.min(height, source.getHeight() - y));
    int[] pixels = new int[w * h];
    source.getPixels(pixels, 0, w, x, y, w, h);
    int[] buffer = new int[w * h];
    boxBlur(pixels, buffer, w, h, radius, 1, w);
    boxBlur(buffer, pixels, h, w, radius, w, 1);
    return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
  }

  /**
   * Averages each pixel with its neighbours up to radius away along one direction: lines of
   * length steps apart by step, the lines themselves lineStep apart.
   */
  private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
    for (int line = 0; line < lines; line++) {
      int start = line * lineStep;
      for (int i = 0; i < length; i++) {
        int a = 0, r = 0, g = 0, b = 0, n = 0;
        for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
          int p = in[start + k * step];
          a += p >>> 24;
          r += (p >> 16) & 0xff;
          g += (p >> 8) & 0xff;
          b += p & 0xff;
          n++;
        }
        out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
      }
    }
  }
}
