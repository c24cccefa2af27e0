/*
 * String checks that sort links into in-app, map and Play Store kinds; each answers false for
 * null.
 */
package com.zalralor.helpers;

import com.zalralor.app_9953.R;
import com.zalralor.models.DataRow;

public class UrlUtils {

  /** The in-app link scheme; LaunchActionHelper skips its 7 characters. */
  public static final String MORO_SCHEME = "moro://";

  private UrlUtils() {}

  public static boolean isMoroUrl(String url) {
    return url != null && url.startsWith(MORO_SCHEME);
  }

  public static boolean isMapUrl(String url) {
    // geo: must lead, while the map hosts may appear anywhere in the text.
    return url != null && (url.startsWith("geo:") || url.contains("maps.google.") || url.contains("google.com/maps")
        || url.contains("maps.apple.com"));
  }

  public static boolean isPlayStoreUrl(String url) {
    // market: must lead; play.google.com/store may appear anywhere.
    return url != null && (url.startsWith("market:") || url.contains("play.google.com/store"));
  }

  public static String getListImageUrl(DataRow row) {
    return row.getValue(R.string.K_IMAGE_URL);
  }
}
