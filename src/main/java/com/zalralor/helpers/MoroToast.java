package com.zalralor.helpers;

import android.util.SparseArray;
import android.widget.Toast;

/**
 * Shows toasts from anywhere through the application context. A toast given an id replaces the
 * one still showing under the same id.
 */
public class MoroToast {

  private static final SparseArray<Toast> shown = new SparseArray<>();

  private MoroToast() {}

  public static void makeText(int resId, int duration) {
    makeText(App.get().getString(resId), duration);
  }

  public static void makeText(String text, int duration) {
    Toast.makeText(App.get(), text, duration).show();
  }

  public static void makeText(int resId, int duration, int id) {
    Toast previous = shown.get(id);
    if (previous != null) {
      previous.cancel();
    }
    Toast toast = Toast.makeText(App.get(), App.get().getString(resId), duration);
    shown.put(id, toast);
    toast.show();
  }
}
