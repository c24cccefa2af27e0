package com.zalralor.config;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.zalralor.app_9953.R;
import com.zalralor.helpers.App;

import org.json.JSONObject;

/**
 * The theme colours of the config file's "theme" section, by the key names of R.string.K_*.
 */
public class ThemeManager {

  public static final Factory FACTORY = new Factory();

  private static ThemeManager instance;

  private ThemeManager() {}

  public static synchronized ThemeManager get() {
    if (instance == null) {
      instance = new ThemeManager();
    }
    return instance;
  }

  public int getColor(int keyRes) {
    JSONObject theme = ConfigManager.get().getConfig().optJSONObject("theme");
    String value = theme == null ? null : theme.optString(App.get().getString(keyRes), null);
    return value == null ? Color.BLACK : Color.parseColor(value);
  }

  public static class Factory {

    /**
     * The action bar's background in the navigation bar colour.
     */
    public Drawable newActionBarBackground(boolean translucent) {
      return new ColorDrawable(get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
    }
  }
}
