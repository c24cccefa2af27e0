package com.zalralor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.helpers.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host here: starts one screen (an Activity, or the Service) by class name under
 * Robolectric and prints what it shows. Not part of the test suite; run it with
 * mvn -q test -Dtest=ScreenHost -Dscreen=CLASS -Dprefs=key=value,... -Dextras=key=value,...
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenHost {

  @Test
  public void start() throws Exception {
    Class<?> screen = Class.forName(System.getProperty("screen", "com.zalralor.devpackage.user.UserAccountActivity"));
    for (String[] pref : pairs("prefs")) {
      if ("true".equals(pref[1]) || "false".equals(pref[1])) {
        PreferenceManager.get().setBoolean(pref[0], Boolean.parseBoolean(pref[1]));
      } else {
        PreferenceManager.get().setString(pref[0], pref[1]);
      }
    }
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = new Intent(app, screen);
    for (String[] extra : pairs("extras")) {
      intent.putExtra(extra[0], extra[1]);
    }
    System.out.println("== " + screen.getName());
    if (Service.class.isAssignableFrom(screen)) {
      Robolectric.buildService(screen.asSubclass(Service.class), intent).create().startCommand(0, 1);
      settle();
      NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
      for (Notification notification : shadowOf(manager).getAllNotifications()) {
        System.out.println("notification: " + notification.tickerText);
      }
    } else {
      Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
      settle();
      print(activity.getWindow().getDecorView());
    }
    if (ShadowToast.shownToastCount() > 0) {
      System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
    for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity()) {
      System.out.println("started: " + started.getComponent() + " " + started.getExtras());
    }
  }

  /** Lets background requests to the server answer and the main thread run what they post. */
  private static void settle() throws InterruptedException {
    for (int i = 0; i < 100; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  private static void print(View view) {
    if (view.getVisibility() != View.VISIBLE || view.getHeight() == 1) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }

  private static String[][] pairs(String property) {
    String value = System.getProperty(property, "");
    if (value.isEmpty()) {
      return new String[0][];
    }
    String[] items = value.split(",");
    String[][] pairs = new String[items.length][];
    for (int i = 0; i < items.length; i++) {
      pairs[i] = items[i].split("=", 2);
    }
    return pairs;
  }
}
