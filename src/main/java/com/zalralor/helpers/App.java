package com.zalralor.helpers;

import android.app.Application;

import com.facebook.FacebookSdk;

/**
 * The application object; static get() hands it out as the app-wide Context.
 */
public class App extends Application {

  private static App instance;

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    FacebookSdk.sdkInitialize(this);
  }

  public static App get() {
    return instance;
  }
}
