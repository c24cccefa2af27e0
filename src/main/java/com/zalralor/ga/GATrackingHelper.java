/*
 * Turns each tracked screen, event, comment, share or buy into one debug log line under this
 * class's name; every public method is static and passes a category and a label to hit.
 */
package com.zalralor.ga;

import com.zalralor.helpers.L;

/**
 * Analytics hits. The analytics service itself is not rebuilt here: each hit is written to the
 * log through L.
 */
public class GATrackingHelper {

  public static final String TAG = GATrackingHelper.class.getName();

  private GATrackingHelper() {}

  /**
   * The label is joined by string concatenation, so an enum gives its name:
   * trackScreen(MY_PROFILE) logs "screen: MY_PROFILE".
   */
  private static void hit(String category, Object label) {
    L.d(TAG, category + ": " + label);
  }

  public static void trackScreen(GAScreen screen) {
    hit("screen", screen);
  }

  public static void trackUpdateStatus() {
    hit("event", "update status");
  }

  public static void trackComment(GAScreen screen) {
    hit("comment", screen);
  }

  public static void trackShare(GAScreen screen) {
    hit("share", screen);
  }

  /**
   * Only the exact text MusicViewController maps to MUSIC_DETAIL; any other value, null included,
   * gives DETAIL.
   */
  public static GAScreen getDetailScreenByController(String controller) {
    return "MusicViewController".equals(controller) ? GAScreen.MUSIC_DETAIL : GAScreen.DETAIL;
  }

  public static void trackBuyEvent(GAAction action) {
    hit("buy", action);
  }

  public static void trackPlayTrack() {
    hit("event", "play track");
  }

  public static void trackFacebookLogout() {
    hit("event", "facebook logout");
  }

  public static void trackFoursquareLogout() {
    hit("event", "foursquare logout");
  }
}
