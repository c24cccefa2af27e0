package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lock states of content in unlock groups. An unlocked group is kept per section in the device's
 * preferences, so it stays open for every later ContentManager.
 */
public class ContentManager {

  private static final int STATE_OPEN = 0;
  public static final int STATE_LOCKED = 1;
  private static final int STATE_HIDDEN = 2;

  private static final String PREFS_NAME = "content_unlocks";

  private final SharedPreferences prefs;

  private ContentManager() {
    prefs = App.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  public static ContentManager newInstance() {
    return new ContentManager();
  }

  /**
   * 0 for an item with no unlock group or of an unlocked group; while the group is locked, 2 for a
   * hidden item ("1" or "true") and 1 for any other.
   */
  public int getItemState(String guid, String unlockGroupId, String section, String hidden) {
    if (Utils.isEmpty(unlockGroupId) || prefs.getBoolean(key(unlockGroupId, section), false)) {
      return STATE_OPEN;
    }
    return ("1".equals(hidden) || "true".equalsIgnoreCase(hidden)) ? STATE_HIDDEN : STATE_LOCKED;
  }

  /**
   * Opens the item's whole unlock group in that section.
   */
  public void unlockItem(String guid, String unlockGroupId, String section, String unlockMethod) {
    prefs.edit().putBoolean(key(unlockGroupId, section), true).apply();
  }

  private static String key(String unlockGroupId, String section) {
    return section + ":" + unlockGroupId;
  }
}
