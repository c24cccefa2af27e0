/*
 * Forwards debug and error logs to android.util.Log; String.valueOf turns a null message into the
 * text null.
 */
package com.zalralor.helpers;

import android.util.Log;

/**
 * Short logging calls over android.util.Log.
 */
public class L {

  private L() {}

  public static void d(String tag, String msg) {
    Log.d(tag, String.valueOf(msg));
  }

  public static void e(String tag, String msg) {
    Log.e(tag, String.valueOf(msg));
  }

  public static void e(String tag, String msg, Throwable t) {
    Log.e(tag, String.valueOf(msg), t);
  }
}
