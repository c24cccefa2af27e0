/*
 * Base of the app's services: it fetches the shared PreferenceManager in onCreate and returns null
 * from onBind, so binding is not supported.
 */
package com.zalralor.framework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalralor.helpers.PreferenceManager;

/**
 * Base of the app's services.
 */
public abstract class AbstractService extends Service {

  protected PreferenceManager prefMan;

  @Override
  public void onCreate() {
    super.onCreate();
    prefMan = PreferenceManager.get();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
