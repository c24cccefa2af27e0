package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;

import stubs.twitter.TwitterSignInActivity;

/**
 * Twitter sign-in and sign-out. The sign-in screen answers the activity that started it under
 * request code 140; that activity hands the answer to proceedTwitterOperation, which tells the
 * one waiting for the sign-in.
 */
public class TwitterHelper {

  public static final String TAG = TwitterHelper.class.getName();

  public static final int TWITTER_REQUEST_CODE = 140;

  private static TwitterLoginInterface loginListener;

  private TwitterHelper() {}

  public interface TwitterLoginInterface {
    void onTwitterLoginSuccess();

    void onTwitterLoginFailure();
  }

  public interface TwitterLogoutInterface {
    void onTwitterLogoutSuccess();

    void onTwitterLogoutFailure();
  }

  /**
   * The activity hears the outcome when it is a TwitterLoginInterface.
   */
  public static void loginTwitter(Activity activity) {
    loginTwitter(activity, activity instanceof TwitterLoginInterface ? (TwitterLoginInterface) activity : null);
  }

  /**
   * The given listener hears the outcome; the activity still receives the sign-in's result.
   */
  public static void loginTwitter(Activity activity, TwitterLoginInterface listener) {
    loginListener = listener;
    activity.startActivityForResult(new Intent(activity, TwitterSignInActivity.class), TWITTER_REQUEST_CODE);
  }

  public static void proceedTwitterOperation(int requestCode, int resultCode, Intent data) {
    if (requestCode != TWITTER_REQUEST_CODE) {
      return;
    }
    TwitterLoginInterface listener = loginListener;
    loginListener = null;

    if (resultCode == Activity.RESULT_OK) {
      PreferenceManager prefMan = PreferenceManager.get();
      prefMan.setString(PreferenceManager.Preferences.TWITTER_USERNAME, data.getStringExtra(TwitterSignInActivity.EXTRA_SCREEN_NAME));
      prefMan.setBoolean(PreferenceManager.IS_LOGGEDIN_TWITTER, true);
      if (listener != null) {
        listener.onTwitterLoginSuccess();
      }
    } else if (listener != null) {
      listener.onTwitterLoginFailure();
    }
  }

  public static void logoutTwitter(Activity activity) {
    TwitterLogoutInterface listener = (TwitterLogoutInterface) activity;
    try {
      PreferenceManager prefMan = PreferenceManager.get();
      prefMan.setBoolean(PreferenceManager.IS_LOGGEDIN_TWITTER, false);
      prefMan.remove(PreferenceManager.Preferences.TWITTER_USERNAME);
    } catch (Exception e) {
      L.e(TAG, "Twitter logout failed", e);
      listener.onTwitterLogoutFailure();
      return;
    }
    listener.onTwitterLogoutSuccess();
  }
}
