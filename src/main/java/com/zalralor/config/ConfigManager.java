/*
 * Reads res/raw/config.json once into a lazily made singleton and answers every lookup from that
 * JSON object. Lookups cover string and int values under the key names held in string resources,
 * feature flags, service lists, the controller-to-screen map, and server URLs made by appending a
 * path to "server_url". Several URLs carry this install's device id, which is made once and kept
 * in the preferences. If the file cannot be read, the object stays empty, so each lookup falls
 * back to its default: null, 0, false, an empty list or an empty prefix.
 */
package com.zalralor.config;

import com.zalralor.app_9953.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

/**
 * The app's settings, read once from res/raw/config.json. Values are looked up by the key names
 * that the R.string.K_* resources hold; the server's addresses all start at "server_url".
 */
public class ConfigManager {

  public static final String TAG = ConfigManager.class.getName();

  /**
   * Set on the first get() call; get() is synchronized so two threads cannot each build a separate
   * instance.
   */
  private static ConfigManager instance;
  private JSONObject config;

  private ConfigManager() {
    // The "\\A" delimiter makes the whole stream a single token, so one next() returns the full
    // file; try-with-resources closes both the scanner and the stream.
    try (InputStream in = App.get().getResources().openRawResource(R.raw.config);
         Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
      // An empty file makes next() throw NoSuchElementException, which the catch below handles the
      // same way as malformed JSON.
      config = new JSONObject(scanner.next());
    } catch (Exception e) {
      L.e(TAG, "Config could not be read", e);
      // An empty object rather than null, so the later opt* lookups return defaults instead of
      // throwing.
      config = new JSONObject();
    }
  }

  public static synchronized ConfigManager get() {
    if (instance == null) {
      instance = new ConfigManager();
    }
    return instance;
  }

  /**
   * Package-private so that ThemeManager can read the "theme" section of the same parsed object.
   */
  JSONObject getConfig() {
    return config;
  }

  public String getValue(int keyRes) {
    // The JSON key is the text of the resource keyRes; a missing key yields null because of the
    // explicit fallback.
    return config.optString(App.get().getString(keyRes), null);
  }

  public int getInt(int keyRes) {
    try {
      // parseInt(null) from a missing key and a non-integer such as "1.5" both throw
      // NumberFormatException, and the catch turns either into 0.
      return Integer.parseInt(getValue(keyRes));
    } catch (RuntimeException e) {
      return 0;
    }
  }

  public String getAppId() {
    return config.optString("app_id");
  }

  /**
   * A stable id of this install, made once and kept in the preferences.
   */
  public String getDeviceId() {
    PreferenceManager prefMan = PreferenceManager.get();
    String deviceId = prefMan.getString("deviceId");
    if (deviceId == null) {
      deviceId = UUID.randomUUID().toString();
      prefMan.setString("deviceId", deviceId);
    }
    return deviceId;
  }

  public List<String> getShareServices() {
    return getList("share_services");
  }

  public List<String> getCheckinServices() {
    return getList("checkin_services");
  }

  private List<String> getList(String key) {
    List<String> list = new ArrayList<>();
    JSONArray array = config.optJSONArray(key);
    // A missing or non-array key leaves array null, and the loop condition then yields an empty
    // list.
    for (int i = 0; array != null && i < array.length(); i++) {
      list.add(Strings.capitalize(array.optString(i)));
    }
    return list;
  }

  public boolean isSharingFeatureEnabled() {
    return config.optBoolean("sharing_enabled");
  }

  public boolean isCommentFeatureEnabled() {
    return config.optBoolean("comments_enabled");
  }

  /**
   * The screen that a link's controller name opens, or null for a name the config does not map.
   */
  public Class getActivityClassByController(String controller) {
    JSONObject controllers = config.optJSONObject("controllers");
    // A missing "controllers" section and an unmapped name both give null, which the caller gets
    // back as "no screen".
    String className = controllers == null ? null : controllers.optString(controller, null);
    if (className == null) {
      return null;
    }
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      L.e(TAG, "No screen " + className, e);
      return null;
    }
  }

  String getServerUrl(String path) {
    // Plain concatenation, so the path must begin with "/" and carry its own query; a missing
    // server_url leaves just the path, such as "/comments?guid=…".
    return config.optString("server_url") + path;
  }

  public String getUserAccountUrl() {
    return getServerUrl("/user/account?device_id=" + getDeviceId());
  }

  public String getStatusPostUrl() {
    return getServerUrl("/user/status?device_id=" + getDeviceId());
  }

  public String getFriendsFollowingListUrl(String userId) {
    // These three put the given user id into device_id, not this install's id.
    return getServerUrl("/friends/following?device_id=" + userId);
  }

  public String getFriendsFollowersListUrl(String userId) {
    return getServerUrl("/friends/followers?device_id=" + userId);
  }

  public String getFriendsBlockedListUrl(String userId) {
    return getServerUrl("/friends/blocked?device_id=" + userId);
  }

  public String getLikesUrl(String guid) {
    return getServerUrl("/likes?guid=" + guid + "&device_id=" + getDeviceId());
  }

  public String getCommentsUrl(String guid) {
    return getServerUrl("/comments?guid=" + guid);
  }

  public String getShareUrl(String shareType, String guid) {
    return getServerUrl("/share/" + shareType + "/" + guid);
  }

  public String getFacebookLogoutUrl() {
    return getServerUrl("/facebook/logout");
  }

  public String getFoursquareLoginUrl() {
    return getServerUrl("/foursquare/login");
  }

  public String getTwitterAccountUrl(String screenName) {
    // twitter_account_url is a format pattern whose first %s takes screenName; a missing key
    // formats "" and returns "".
    return String.format(config.optString("twitter_account_url"), screenName);
  }
}
