/*
 * Static helpers for text checks, network and login state, dp-to-pixel sizes and intent lookups,
 * most of them reading from the App context.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.zalralor.app_9953.R;

public class Utils {

  private Utils() {}

  public static boolean isEmpty(String s) {
    // Trimmed first, so a string of blanks counts as empty.
    return s == null || s.trim().length() == 0;
  }

  public static boolean isNumeric(String s) {
    // An optional minus and digits only: "-12" passes, "1.5" and "+3" do not; length is not
    // bounded, so a match may not fit an int.
    return !isEmpty(s) && s.matches("-?\\d+");
  }

  public static boolean isNetworkUp() {
    ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  /**
   * Signed in to Facebook or Twitter.
   */
  public static boolean isLoggedIn() {
    PreferenceManager prefMan = PreferenceManager.get();
    return prefMan.getBoolean(PreferenceManager.IS_LOGGEDIN_FACEBOOK) || prefMan.getBoolean(PreferenceManager.IS_LOGGEDIN_TWITTER);
  }

  public static int pix(int dp) {
    // Rounded dp times density: 12dp at density 1.5 gives 18 pixels.
    return Math.round(dp * App.get().getResources().getDisplayMetrics().density);
  }

  public static int getPlaceholderId() {
    return R.drawable.notification_icon;
  }

  public static int getDeviceWidth() {
    return App.get().getResources().getDisplayMetrics().widthPixels;
  }

  public static boolean isIntentAvailable(String action, Uri uri) {
    Intent intent = new Intent(action, uri);
    return !App.get().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
  }
}
