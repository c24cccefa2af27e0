package com.zalralor.helpers;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

/**
 * The application object; static get() hands it out as the app-wide Context.
 */
public class App extends Application {

  private static App instance;

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    initFacebookSdk();
  }

  /**
   * Facebook sign-in needs the SDK initialized, nothing more. The SDK's background work (app
   * settings fetch, token and profile loads) would reach outside hosts, so its executor drops it;
   * logged events wait for an explicit flush, which the app never makes. The event logger starts
   * here so that its first settings re-check runs while no event is queued.
   */
  private void initFacebookSdk() {
    FacebookSdk.setExecutor(command -> { });
    FacebookSdk.sdkInitialize(this);
    FacebookSdk.setCacheDir(getCacheDir());
    AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
    AppEventsLogger.newLogger(this);
  }

  public static App get() {
    return instance;
  }
}
