/*
 * Gives the whole app one lazily created wrapper around the private SharedPreferences file named
 * by PREFERENCE_LOGIN. Callers use get() and then the typed getters and setters with the key
 * constants below. All setters share one editor and commit after each write, so each value is
 * stored before the call returns.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

  public static final String TAG = PreferenceManager.class.getName();

  /**
   * Used as the preferences file name, not as a key.
   */
  public static final String PREFERENCE_LOGIN = "login_preference";
  public static final String PREFERENCE_CERT_TYPE = "certType";
  public static final String PREFERENCE_FAVORITE = "favortie";
  public static final String PREFERENCE_MY_EVENTS = "myEvents";
  public static final String PREFERENCE_LOCK_MAILINGLIST = "lockMailingList";
  public static final String PREFERENCE_POLL = "poll";
  public static final String IS_LOGGEDIN_TWITTER = "isLoggedInTwitter";
  public static final String IS_LOGGEDIN_FOURSQUARE = "isLoggedInFoursquare";
  public static final String IS_LOGGEDIN_FACEBOOK = "isLoggedInFacebook";
  public static final String HAS_ACCEPTED_DISCLAIMER = "hasAcceptedDisclaimer";
  public static final String IS_MORO_CONNECT = "is_moro_connect";
  public static final String MORO_CONNECT_APPID = "moro_connect_appId";
  public static final String MORO_CONNECT_USERNAME = "moro_connect_username";
  public static final String MORO_CONNECT_PASSWORD = "moro_connect_password";
  public static final String USER_ACCEPT_BATCH_DOWNLOAD = "userAcceptedBatch";
  public static final String USER_PROMPTED_FOR_BATCH_DOWNLOAD = "userPromptedForBatchDownload";
  public static final String BATCH_DOWNLOAD_FINISHED = "batchDownloadFinished";
  public static final String IAP_RESTORE_TRANSACTION = "iapRestoreTransactions";

  /**
   * Cached instance: get() creates it on first use and returns the same one afterwards.
   */
  private static PreferenceManager prefMan;
  private SharedPreferences settings;
  private SharedPreferences.Editor editor;

  private PreferenceManager() {
    Context context = App.get();
    // When no context exists yet, settings and editor stay null while the instance is still
    // cached, so later getter and setter calls throw NullPointerException.
    if (context == null) {
      L.e(TAG, "Context from App.get() is null here and should not be");
    }else {
      settings = context.getSharedPreferences(PREFERENCE_LOGIN, Context.MODE_PRIVATE);
      editor = settings.edit();
    }
  }

  public static PreferenceManager get() {
    if(prefMan == null) {
      prefMan = new PreferenceManager();
    }
    return prefMan;
  }

  public void setBoolean(String key, boolean preference) {
    editor.putBoolean(key, preference);
    // commit writes synchronously, and its success result is ignored.
    editor.commit();
  }

  public void setString(String key, String preference) {
    editor.putString(key, preference);
    editor.commit();
  }

  public void setInt(String key, int preference) {
    editor.putInt(key, preference);
    editor.commit();
  }

  /**
   * Absent keys read as false here, as null for strings and as 0 for ints, unless a default is
   * passed.
   */
  public boolean getBoolean(String key) {
    return settings.getBoolean(key, false);
  }

  public boolean getBoolean(String key, boolean defaultVal) {
    return settings.getBoolean(key, defaultVal);
  }

  public String getString(String key) {
    return settings.getString(key, null);
  }

  public String getString(String key, String defaultVal) {
    return settings.getString(key, defaultVal);
  }

  public int getInt(String key) {
    return settings.getInt(key, 0);
  }

  /**
   * Removal also commits at once through the shared editor.
   */
  public void remove(String key){
    editor.remove(key);
    editor.commit();
  }

  /**
   * More stored key names. The string values are what is saved on disk, so changing one leaves
   * earlier data under the old key, unreachable through the new name.
   */
  public interface Preferences {
    String USER_ID = "userId";
    String REGISTERED_GCM = "registered_gcm";
    String FOURSQUARE_TOKEN = "token";
    String TWITTER_PASS = "twitter_pass";
    String TWITTER_USERNAME = "twitter_username";
    String FACEBOOK_SESSION = "fbsession";
    String FACEBOOK_UID = "fbuid";
    String UPDATED_C2DM_ID = "push_updated_33";
    String ACCEPTED_SIGNAL = "accepted_signal";
    String DECLINED_PUSH = "declined_push";
    String GCM_TOKEN = "gcm_token";
    String IS_PLAYER_INCLUDE = "is_player_include";
    String IS_MUSIC_AT_STARTUP = "is_music_at_startup";
    String HAS_MUSIC_SECTION = "has_music_section";
    String GEOFENCING_ENABLED = "geofencing_enabled";
    String MAILING_LIST_PROMPT_SHOWN = "mailingListPromptShown";
    String HOME_RESOURCES_RETRIEVED = "homePhotosRetrieved";
    String CONTENT_MANAGER_LEGACY_UPDATED = "contentManagerLegacyUpdated";
    String FANWALL_AUTO_REFRESH_ENABLED = "fanwallAutoRefreshEnabled";
    //signal enabled prompt shown
    String SIGNAL_PROMPT_SHOWN = "signalPromptShown";
  }
}
