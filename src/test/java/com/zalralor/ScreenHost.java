/*
 * A single Robolectric test method acts as a launcher. It reads the screen class, preferences and
 * extras from system properties, seeds the preferences and builds the start intent, then either
 * runs the Service or sets up the Activity. After settle() lets background work post back, it
 * prints the visible text of the window, or of each notification's inflated layout. It then prints
 * the latest toast and every activity the run started. play() runs before a Service is built, so
 * the player can supply the intent the service starts with.
 */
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalralor.app_9953.R;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.models.DataRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's host here: starts one screen (an Activity, or the Service) by class name under
 * Robolectric and prints what it shows. Not part of the test suite; run it with
 * mvn -q test -Dtest=ScreenHost -Dscreen=CLASS -Dprefs=key=value,... -Dextras=key=value,...
 * With the Service, -Dplaylist=Title/Artist/audio-url;... first hands the player those tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenHost {

  @Test
  public void start() throws Exception {
    // Without -Dscreen, the user account activity is started.
    Class<?> screen = Class.forName(System.getProperty("screen", "com.zalralor.devpackage.user.UserAccountActivity"));
    for (String[] pref : pairs("prefs")) {
      // Only the exact strings "true" and "false" are stored as booleans; anything else, "TRUE"
      // included, is stored as a string.
      if ("true".equals(pref[1]) || "false".equals(pref[1])) {
        PreferenceManager.get().setBoolean(pref[0], Boolean.parseBoolean(pref[1]));
      } else {
        PreferenceManager.get().setString(pref[0], pref[1]);
      }
    }
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = new Intent(app, screen);
    for (String[] extra : pairs("extras")) {
      // Extras are always strings, since pairs() yields text only.
      intent.putExtra(extra[0], extra[1]);
    }
    System.out.println("== " + screen.getName());
    if (Service.class.isAssignableFrom(screen)) {
      if (System.getProperty("playlist") != null) {
        // The intent the player started replaces the plain one, carrying whatever extras the
        // player put on it.
        intent = play(app, System.getProperty("playlist"), intent);
      }
      // startCommand(0, 1) passes no flags and start id 1.
      Robolectric.buildService(screen.asSubclass(Service.class), intent).create().startCommand(0, 1);
      settle();
      NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
      for (Notification notification : shadowOf(manager).getAllNotifications()) {
        System.out.println("notification: " + notification.tickerText);
        // The RemoteViews are applied into a throwaway parent, so the notification's layout can be
        // walked like an ordinary view tree.
        View player = notification.contentView.apply(app, new FrameLayout(app));
        print(player);
        // Each of the play, pause and next buttons is reported by its resource entry name when it
        // is visible.
        for (int button : new int[]{R.id.play_button, R.id.pause_button, R.id.next_button}) {
          if (player.findViewById(button).getVisibility() == View.VISIBLE) {
            System.out.println("shows: " + app.getResources().getResourceEntryName(button));
          }
        }
      }
    } else {
      Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
      settle();
      print(activity.getWindow().getDecorView());
    }
    // Only the latest toast is printed, even if several were shown.
    if (ShadowToast.shownToastCount() > 0) {
      System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
    // Drains the queue: each call removes one started intent, so the loop ends at null.
    for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity()) {
      System.out.println("started: " + started.getComponent() + " " + started.getExtras());
    }
  }

  /**
   * A music screen's part: hands the player the tracks (Title/Artist/audio-url, split by ";"),
   * after telling Robolectric's media player of each source, and returns the service it asked for.
   */
  private static Intent play(Application app, String playlist, Intent intent) {
    List<DataRow> tracks = new ArrayList<>();
    // The limit of 3 keeps later slashes in the URL, so "Sun/Ann/s/a.mp3" splits into "Sun", "Ann"
    // and "s/a.mp3".
    for (String track : playlist.split(";")) {
      String[] parts = track.split("/", 3);
      // Entries with fewer than three parts, such as an empty one between two ";", are skipped.
      if (parts.length < 3) {
        continue;
      }
      Map<String, String> values = new HashMap<>();
      // The keys are the resource strings, matching how DataRow.getValue looks values up.
      values.put(app.getString(R.string.K_TITLE), parts[0]);
      values.put(app.getString(R.string.K_ARTIST), parts[1]);
      values.put(app.getString(R.string.K_AUDIO_URL), parts[2]);
      // Each source is registered with a 180000 ms (three-minute) duration and no preparation
      // delay, so the shadow player can prepare it.
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(parts[2]), new ShadowMediaPlayer.MediaInfo(180000, 0));
      tracks.add(new DataRow(values));
    }
    // A player error is printed rather than failing the run, and the run goes on with whatever
    // service was asked for.
    try {
      MediaPlayerHelper.getInstance().play(tracks, 0);
    } catch (RuntimeException e) {
      System.out.println("player: " + e);
    }
    Intent asked = shadowOf(app).getNextStartedService();
    return asked != null ? asked : intent;
  }

  /** Lets background requests to the server answer and the main thread run what they post. */
  private static void settle() throws InterruptedException {
    // 100 rounds of idling with 20 ms sleeps give background threads about two seconds to post
    // results, and each following idle runs what they posted.
    for (int i = 0; i < 100; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  private static void print(View view) {
    // Invisible views and their whole subtrees are skipped, as are views exactly 1 pixel high.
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

  /**
   * Each comma-separated item splits at its first "=", so "a=b=c" gives key "a" and value "b=c".
   * An unset or empty property gives no pairs.
   */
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
